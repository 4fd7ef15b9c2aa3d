/*
 * Keeps Java-serialized objects as Base64 text in a SharedPreferences file named after the user
 * id, so a key written under one user id is read back only under that id. Every failure to
 * serialize or read is printed and swallowed. Callers therefore see a missing object (null) or an
 * unsaved one, never an exception.
 */
package wa.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable objects kept in the preferences of one user (e.g. a week's work-plan draft under
 * its Monday), so one user's drafts are not offered to another.
 */
public class PreferencesObjectUtil {

	private final SharedPreferences preferences;

	public PreferencesObjectUtil(Context context, String userId) {
		// A null user id is treated like an empty one, so both use the same store.
		preferences = context.getSharedPreferences("objects_" + (userId == null ? "" : userId), Context.MODE_PRIVATE);
	}

	/** Keeps the object under key; an object that cannot be serialized is not kept. */
	public void saveObject(Object object, String key) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// An object that does not implement Serializable fails this cast with a
			// ClassCastException. A serializable object holding unserializable fields fails inside
			// writeObject with an IOException. Both are caught below, and nothing is written.
			out.writeObject((Serializable) object);
			out.close();
			// commit writes the change synchronously before returning.
			preferences.edit().putString(key, new String(Base64.encodeBase64(bytes.toByteArray()), "US-ASCII")).commit();
		} catch (IOException | ClassCastException e) {
			e.printStackTrace();
		}
	}

	/** The object kept under key, or null. */
	public Object readObject(String key) {
		String text = preferences.getString(key, null);
		if (text == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decodeBase64(text)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			// Unreadable text, or bytes whose class can no longer be loaded, give null, the same
			// as a key that was never saved.
			return null;
		}
	}

	public void removeObject(String key) {
		preferences.edit().remove(key).commit();
	}
}
