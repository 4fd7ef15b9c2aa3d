/*
 * Rotates a bitmap about its centre with a matrix and returns what createBitmap produces; the
 * input is never recycled here.
 */
package wa.android.libs.cardscan;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Image helpers of the card scan. */
public class ImageUtil {

	/** The bitmap turned clockwise by degrees. */
	public static Bitmap getRotateBitmap(Bitmap b, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
	}
}
