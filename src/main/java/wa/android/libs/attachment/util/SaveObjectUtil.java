/*
 * Stores one object per key with Java serialization, in a private app file whose name is a fixed
 * prefix followed by the key. saveObject deletes the old file before it writes, so an old object
 * never outlives a new save. readObject returns null for any missing or unreadable file.
 */
package wa.android.libs.attachment.util;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one serializable object per key in a private file of the app.
 */
public class SaveObjectUtil {

	private final Context context;

	public SaveObjectUtil(Context context) {
		this.context = context;
	}

	/** A null object, or one that can't be serialized, leaves nothing under the key. */
	public void saveObject(Object object, String key) {
		context.deleteFile(fileName(key));
		if (object == null) {
			return;
		}
		try (ObjectOutputStream out = new ObjectOutputStream(
				context.openFileOutput(fileName(key), Context.MODE_PRIVATE))) {
			out.writeObject(object);
		} catch (Exception e) {
			// A write that failed partway may leave a truncated file, and removing it means the
			// key holds nothing at all.
			context.deleteFile(fileName(key));
		}
	}

	/** The object kept under key, or null when there is none. */
	public Object readObject(String key) {
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName(key)))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	private static String fileName(String key) {
		return "SaveObjectUtil_" + key;
	}
}
