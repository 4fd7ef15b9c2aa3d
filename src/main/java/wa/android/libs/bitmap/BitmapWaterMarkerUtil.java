/*
 * Draws text, and optionally a second bitmap, onto a fresh copy of a photo. Text size, margin and
 * shadow all scale with one factor. The lines are laid out upwards from the bottom edge, so the
 * number of lines sets where the first one starts.
 */
package wa.android.libs.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Marks photos with lines of text (and optionally a picture).
 */
public class BitmapWaterMarkerUtil {

	/** Text size and margin before scaling, in pixels of a screen at density 1. */
	private static final float TEXT_SIZE = 14;
	private static final float MARGIN = 8;

	/**
	 * A copy of src with the lines of text drawn in white at its bottom left, one under the other,
	 * and watermark (when not null) at its top left. scale multiplies the text size and margin, so
	 * the text keeps its size on screen however large the picture is. Null lines are skipped.
	 */
	public static Bitmap watermarkBitmap(Bitmap src, Bitmap watermark, String[] lines, float scale) {
		if (src == null) {
			return null;
		}
		int width = src.getWidth();
		int height = src.getHeight();
		// Drawing into a new mutable bitmap leaves src unchanged; the caller owns both bitmaps
		// afterwards.
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		float margin = MARGIN * scale;
		if (watermark != null) {
			canvas.drawBitmap(watermark, margin, margin, null);
		}
		if (lines != null && lines.length > 0) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextSize(TEXT_SIZE * scale);
			// A shadow radius of at least 1 keeps the white text readable where the photo is
			// light, even at scales below 1.
			paint.setShadowLayer(Math.max(1f, scale), 0, 0, Color.BLACK);
			float lineHeight = paint.getFontSpacing();
			// Baseline of the first line, so that the last one ends a margin above the bottom.
			float y = height - margin - paint.getFontMetrics().descent - lineHeight * (lines.length - 1);
			// Example: height 1000, margin 8, descent 4, lineHeight 20 and three lines give y =
			// 1000 - 8 - 4 - 40 = 948, so the baselines fall at 948, 968 and 988, and the last
			// descent ends at 992.
			for (String line : lines) {
				if (line != null) {
					canvas.drawText(line, margin, y, paint);
				}
				// y moves on even for a null line, so a null leaves a blank gap and the lines
				// after it keep their places.
				y += lineHeight;
			}
		}
		return result;
	}
}
