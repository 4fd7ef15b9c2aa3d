/*
 * Passes the push library's preference reads and writes straight to PreferencesUtil, so whatever
 * PushManager writes here can also be read or deleted through PreferencesUtil.
 */
package wa.android.libs.push;

import android.content.Context;

import wa.android.common.utils.PreferencesUtil;

/**
 * The push library's preferences. The real XMPP push service talks to a push server that can't be
 * had, so this keeps only the app-side state; it uses the same store as PreferencesUtil.
 */
public class PushUtil {

	public static String readPreference(Context context, String key) {
		return PreferencesUtil.readPreference(context, key);
	}

	public static void writePreference(Context context, String key, String value) {
		PreferencesUtil.writePreference(context, key, value);
	}
}
