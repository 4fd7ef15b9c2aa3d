// Stand-in for the business-card recognition engine of the card-recognition SDK: a cloud service that
// signs in with an account that can't be had here. This stand-in recognizes nothing: RecognizeCard
// answers no result (null), so the app takes its "recognition failed" path. Only the members the
// app calls are here, and one for tests: a test may hand it the result of the next call
// (answerNextCallWith); it never makes one up.
package com.pelrofen.BCR_Service_SDK;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BCR_Service {

    /** The result a test handed over for the next call, or null. */
    private static ResultCard handed;

    private BCR_Service() {
    }

    /** For tests only: the next RecognizeCard answers this result (once), as the service would. */
    public static synchronized void answerNextCallWith(ResultCard result) {
        handed = result;
    }

    /**
     * Recognizes the card image at path, signing in as user/password/company, in the given language.
     * The stand-in has no service to ask: it answers null (no result), or what a test handed over.
     */
    public static synchronized ResultCard RecognizeCard(Context context, String user, String password,
            String company, String path, int language, boolean enhance) {
        ResultCard result = handed;
        handed = null;
        return result;
    }

    /** A recognition result: the fields found on the card, the enhanced image and its angle. */
    public static class ResultCard {

        private final List<CardItem> cardItems;

        private final String enhancedBitmapPath;

        private final int imageAngle;

        public ResultCard(List<CardItem> cardItems, String enhancedBitmapPath, int imageAngle) {
            this.cardItems = cardItems == null ? new ArrayList<CardItem>() : cardItems;
            this.enhancedBitmapPath = enhancedBitmapPath;
            this.imageAngle = imageAngle;
        }

        public List<CardItem> getCardItems() {
            return cardItems;
        }

        public String getEnhancedBitmapPath() {
            return enhancedBitmapPath;
        }

        public int getImageAngle() {
            return imageAngle;
        }

        @Override
        public String toString() {
            return "ResultCard" + cardItems;
        }
    }

    /**
     * One field of a card: its type (0 name, 1 given name, 2 family name, 3-6 phones, 7 email,
     * 8 website, 9 job title, 10 company, 11 address, 14 IM, 16 department), label and text.
     */
    public static class CardItem {

        private final int type;

        private final String label;

        private final String data;

        public CardItem(int type, String label, String data) {
            this.type = type;
            this.label = label;
            this.data = data;
        }

        public int getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }

        public String getData() {
            return data;
        }

        @Override
        public String toString() {
            return type + " " + label + ": " + data;
        }
    }
}
