/*
 * Turns a photo's EXIF orientation into a clockwise angle and decodes the file rotated by a given
 * angle. Callers normally pass the result of getBitmapDegree to getLastBitmapFormPath.
 */
package wa.android.libs.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads photos the right way up.
 */
public class ImageUtil {

	/** The clockwise turn (0, 90, 180 or 270) the picture's EXIF orientation asks for; 0 when it has none. */
	public static int getBitmapDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations are mapped; the mirrored orientations and any unknown
			// value fall to the default of 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// A file ExifInterface cannot read is treated as needing no turn.
			e.printStackTrace();
			return 0;
		}
	}

	/** The picture at path turned clockwise by degree; null when path holds no picture. */
	public static Bitmap getLastBitmapFormPath(String path, int degree) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// Any multiple of 360, including 0 and -360, returns the decoded bitmap as it is, with no
		// second copy.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				matrix, true);
		// createBitmap can hand back the same object when the matrix changes nothing; recycling
		// only a distinct source keeps the returned bitmap usable.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
