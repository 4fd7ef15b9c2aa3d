/*
 * A lazily created singleton that records a push registration as seven string preferences and
 * erases them again. registerApp writes through PushUtil, and the getters read the package,
 * activity and processor class back the same way. unRegisterApp deletes each key through
 * PreferencesUtil, which is the same store. The getters return only what the last registerApp
 * stored, so they have values only between registering and unregistering.
 */
package wa.android.libs.push;

import android.content.Context;

import org.json.JSONArray;

import java.util.List;

import wa.android.common.utils.PreferencesUtil;

/**
 * Registration with the XMPP push server. That server can't be had, so this keeps only the
 * app-side state: what was registered (app id, user ids, host, port) is kept in the preferences
 * and cleared on unregistering. No connection is made and no message arrives.
 */
public class PushManager {

	public static final String KEY_APPID = "push_appid";

	public static final String KEY_USERIDS = "push_userids";

	public static final String KEY_HOST = "push_host";

	public static final String KEY_PORT = "push_port";

	public static final String KEY_PACKAGE = "push_package";

	public static final String KEY_ACTIVITY = "push_activity";

	public static final String KEY_PROCESSOR = "push_processor";

	/**
	 * Once created, the instance is held for the life of the process.
	 */
	private static PushManager instance;

	/**
	 * Synchronized so that two threads calling at once cannot each build their own instance.
	 */
	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/** Records the registration; the user ids are kept as a JSON array. */
	public void registerApp(Context context, List<String> userIds, String userName,
			List<String> serviceCodes, String appId, String host, int port, String packageName,
			String pushActivityClass, String icon, String processorClass) {
		PushUtil.writePreference(context, KEY_APPID, appId);
		// The list is kept as one JSON array string, e.g. ["u1","u2"], because a preference holds
		// a single string.
		PushUtil.writePreference(context, KEY_USERIDS, new JSONArray(userIds).toString());
		PushUtil.writePreference(context, KEY_HOST, host);
		// The port is stored as decimal text, e.g. 80 becomes "80".
		PushUtil.writePreference(context, KEY_PORT, String.valueOf(port));
		PushUtil.writePreference(context, KEY_PACKAGE, packageName);
		PushUtil.writePreference(context, KEY_ACTIVITY, pushActivityClass);
		PushUtil.writePreference(context, KEY_PROCESSOR, processorClass);
	}

	/** The package of the registered app, "" when none is registered. */
	public String getPackageName(Context context) {
		return PushUtil.readPreference(context, KEY_PACKAGE);
	}

	/** The activity a tapped message is sent to, "" when none is registered. */
	public String getPushActivityClass(Context context) {
		return PushUtil.readPreference(context, KEY_ACTIVITY);
	}

	/** The class the push activity hands a tapped message to, "" when none is registered. */
	public String getProcessorClass(Context context) {
		return PushUtil.readPreference(context, KEY_PROCESSOR);
	}

	/** Clears the recorded registration. */
	public void unRegisterApp(Context context) {
		// Deletes every key that registerApp writes, so a later getter finds no registration.
		PreferencesUtil.delPreference(context, KEY_APPID);
		PreferencesUtil.delPreference(context, KEY_USERIDS);
		PreferencesUtil.delPreference(context, KEY_HOST);
		PreferencesUtil.delPreference(context, KEY_PORT);
		PreferencesUtil.delPreference(context, KEY_PACKAGE);
		PreferencesUtil.delPreference(context, KEY_ACTIVITY);
		PreferencesUtil.delPreference(context, KEY_PROCESSOR);
	}

	/** Clears the recorded registration, as unRegisterApp(context). */
	public void unRegisterApp(Context context, String userId, String userName,
			List<String> serviceCodes, String appId) {
		unRegisterApp(context);
	}
}
