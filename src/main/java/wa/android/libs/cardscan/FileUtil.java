/*
 * Holds one process-wide folder for scan pictures, which the camera screen sets, and writes
 * bitmaps into it as JPEGs named by the current time in milliseconds. The folder is checked, and
 * created if missing, on every save.
 */
package wa.android.libs.cardscan;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where the card scan keeps its pictures: the folder the camera screen sets (its app folder),
 * else "PelroFen_Bcr_Image" on the external storage.
 */
public class FileUtil {

	private static final String TAG = "FileUtil";

	private static File folder;

	/** Sets the folder pictures are saved in. */
	public static void setFolder(File dir) {
		folder = dir;
	}

	private static File folder() {
		// The external-storage folder is only used when setFolder was never called in this
		// process.
		File dir = folder != null ? folder
				: new File(Environment.getExternalStorageDirectory(), "PelroFen_Bcr_Image");
		if (!dir.isDirectory()) {
			// If the folder cannot be created, the FileOutputStream below fails and saveBitmap
			// returns null.
			dir.mkdirs();
		}
		return dir;
	}

	/** Saves the bitmap as a JPEG of the given quality; its path, or null if it could not be written. */
	public static String saveBitmap(Bitmap b, int quality) {
		File file = new File(folder(), "card_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality is clamped to 0..100, so 120 becomes 100 and -5 becomes 0.
			b.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "saveBitmap: " + e.getMessage());
			return null;
		} finally {
			if (out != null) {
				try {
					// Closed in finally, so the stream is released whether the write worked or
					// not.
					out.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}
}
