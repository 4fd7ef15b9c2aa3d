/*
 * Shrinks a picture file in place and keeps its orientation tag. It first reads only the picture's
 * size, then decodes it at the coarsest power-of-two subsample that is still at least the target
 * width, and scales the rest of the way to exactly that width. The result is written back over the
 * same path as a JPEG. Writing the file again drops its EXIF tags, so the orientation is read
 * before the output stream opens and written back after it closes.
 */
package wa.android.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes photos smaller before they are kept or sent.
 */
public class PicCompressUtil {

	private static final int QUALITY = 80;

	/**
	 * Scales the picture at path down to at most width pixels wide (keeping its proportions) and
	 * rewrites it there as a JPEG. The EXIF orientation is kept, so the picture can still be turned
	 * upright. name is the file's name, used in the error when path holds no picture.
	 */
	public static void CompressBitmap(String path, String name, int width) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and decodes no
		// pixels; an unreadable or non-image file leaves them at zero or below.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			throw new IOException("not a picture: " + name);
		}
		// Decode at the largest power-of-two step that stays at least width wide.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Example: outWidth 4000 and width 800 gives 4000/2=2000≥800 (sample 2), then
		// 4000/4=1000≥800 (sample 4), then 4000/8=500<800, which stops. The picture is decoded
		// 1000 wide and scaled to 800 below. A width of zero or less keeps sample 1 and skips all
		// scaling.
		while (width > 0 && bounds.outWidth / (options.inSampleSize * 2) >= width) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("not a picture: " + name);
		}
		if (width > 0 && bitmap.getWidth() > width) {
			// The height keeps the proportions, rounded and never below 1; for example, 1000×750
			// scaled to a width of 800 gives 750*800/1000 = 600.
			int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			// createScaledBitmap can hand back the same bitmap, and recycling it in that case
			// would free the picture that is about to be written.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		// This must happen before the FileOutputStream below empties the file.
		String orientation = new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION);
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			out.flush();
		} finally {
			out.close();
			// The bitmap is recycled even when compress or flush throws.
			bitmap.recycle();
		}
		if (orientation != null) {
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
			exif.saveAttributes();
		}
	}
}
