/*
 * Tests handlerPhoto on a photo written before each test into the activity's files directory. The
 * returned file is read back with ImageIO to check its size and proportions. The shadow canvas
 * collects any text drawn, so the watermark can be checked without reading pixels. The
 * channel-name preference is set in every setup, so only the watermarker flag decides whether text
 * is drawn.
 */
package wa.android.libs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

import wa.android.common.utils.PreferencesUtil;

/**
 * A photo handed to PhotoHandler (its own call; nothing in the tree calls it) is shrunk to the screen's
 * width, and carries the channel's name when the preference "watermarker" is "y". Robolectric's
 * graphics here draw no text into pixels, so the canvas records what is written on the photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoHandlerTest.TextRecordingCanvas.class)
public class PhotoHandlerTest {

    private Activity activity;
    private String dir;

    @Before
    public void photo() throws Exception {
        // drawn is static and shared by every test, so it is emptied first, or a watermark from
        // one test would show up in the next.
        TextRecordingCanvas.drawn.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The trailing slash matters because handlerPhoto takes the directory and the file name
        // separately.
        dir = activity.getFilesDir().getPath() + "/";
        // A 4:3 source wider than the screen, in one colour, so scaling it to width w should give
        // height w*3/4.
        BufferedImage image = new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(20, 40, 160));
        g.fillRect(0, 0, 1280, 960);
        ImageIO.write(image, "jpg", new File(dir + "photo.jpg"));
        // The channel name is stored even when no watermark is wanted, so the first test shows
        // that the flag, not a missing name, keeps the text off.
        PreferencesUtil.writePreference(activity, "watermarker_channelname", "华东渠道");
    }

    @Test
    public void photoIsCompressedToTheScreenWidth() throws Exception {
        long before = new File(dir + "photo.jpg").length();
        File file = new PhotoHandler().handlerPhoto(activity, dir, "photo.jpg");

        BufferedImage kept = ImageIO.read(file);
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), kept.getWidth());
        // The aspect ratio is kept: with the 960/1280 ratio the height is three quarters of the
        // width, computed with integer division as the check expects.
        assertEquals(kept.getWidth() * 3 / 4, kept.getHeight());
        // The rewritten photo must be smaller on disk than the source.
        assertTrue(file.length() < before);
        // No text is drawn, because the watermarker preference is not set to y in this test.
        assertEquals(Collections.emptyList(), TextRecordingCanvas.drawn);
    }

    @Test
    public void photoIsWatermarkedWithTheChannelWhenThePreferenceSaysY() throws Exception {
        PreferencesUtil.writePreference(activity, "watermarker", "y");
        File file = new PhotoHandler().handlerPhoto(activity, dir, "photo.jpg");

        assertEquals(Collections.singletonList("华东渠道"), TextRecordingCanvas.drawn);
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), ImageIO.read(file).getWidth());
    }

    /** Robolectric's canvas, keeping the texts drawn. */
    @Implements(Canvas.class)
    public static class TextRecordingCanvas extends ShadowLegacyCanvas {

        /**
         * The list is static because Robolectric creates the shadow instances itself, so the tests
         * read it through the class.
         */
        static final List<String> drawn = new ArrayList<String>();

        @Implementation
        @Override
        protected void drawText(String text, float x, float y, Paint paint) {
            drawn.add(text);
            // Calls through to the base shadow so the canvas still behaves as it would without the
            // recording.
            super.drawText(text, x, y, paint);
        }
    }
}
