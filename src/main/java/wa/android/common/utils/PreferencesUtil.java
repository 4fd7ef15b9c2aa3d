/*
 * Reads and writes string settings in one private SharedPreferences file, always reached through
 * the application context, so every caller shares the same store. Writes and deletes commit
 * synchronously, and reads default to "". The overloads without a context go through
 * App.getContext() and so need the App to be running.
 */
package wa.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import wa.android.common.App;

/**
 * The app's key-value preferences, one private store. A key never written reads as "".
 */
public class PreferencesUtil {

	private static final String NAME = "wa_preferences";

	private static SharedPreferences store(Context context) {
		// The store is looked up by name on every call; nothing is cached in this class.
		return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String readPreference(Context context, String key) {
		return store(context).getString(key, "");
	}

	public static void writePreference(Context context, String key, String value) {
		store(context).edit().putString(key, value).commit();
	}

	public static void delPreference(Context context, String key) {
		store(context).edit().remove(key).commit();
	}

	/** Reads through the running App. */
	public static String readPreference(String key) {
		return readPreference(App.getContext(), key);
	}

	/** Writes through the running App. */
	public static void writePreference(String key, String value) {
		writePreference(App.getContext(), key, value);
	}
}
