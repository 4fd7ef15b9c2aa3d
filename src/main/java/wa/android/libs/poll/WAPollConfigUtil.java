/*
 * Writes the poll service's running flag as a string preference under KEY_RUNNING;
 * PollServiceSettingOption calls it on each tap.
 */
package wa.android.libs.poll;

import android.content.Context;

import wa.android.common.utils.PreferencesUtil;

/**
 * Whether the message polling service should run. The real service polls a push server that
 * can't be had, so this keeps only the app-side state: the running flag, in the preferences.
 */
public class WAPollConfigUtil {

	public static final String KEY_RUNNING = "poll_service_running";

	/** Stores "true" or "false". */
	public static void setServiceRunning(Context context, boolean running) {
		// The flag is stored as text, so readers compare it against "true" rather than read a
		// boolean.
		PreferencesUtil.writePreference(context, KEY_RUNNING, String.valueOf(running));
	}
}
