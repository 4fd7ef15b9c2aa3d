/*
 * A lazily made singleton that writes the version string under the WASVersion preference. The
 * instance holds no state, so every call goes straight to the preferences.
 */
package wa.android.common.network.prelogin;

import android.content.Context;

import wa.android.common.utils.PreferencesUtil;

/**
 * What the pre-login saves for later requests: the server's WA version.
 */
public class PreLoginSavedDataObject {

	private static PreLoginSavedDataObject instance;

	public static synchronized PreLoginSavedDataObject getInstance(Context context) {
		if (instance == null) {
			instance = new PreLoginSavedDataObject();
		}
		return instance;
	}

	public void setWASVersion(Context context, String version) {
		PreferencesUtil.writePreference(context, "WASVersion", version);
	}
}
