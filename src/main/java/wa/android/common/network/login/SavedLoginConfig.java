/*
 * Wraps a private SharedPreferences file. save writes a whole login at once, the getters read
 * single values with "" for anything unsaved, and clearSession removes only the session id.
 * getInstance makes a new wrapper on each call, but all wrappers read the same file, so a value
 * committed through one is seen by the others. Changing the password takes three calls on the same
 * wrapper, in order: prepair2Modify, setPassword, commitModify.
 */
package wa.android.common.network.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the last successful login saved: server, user, password, session and the session list
 * for push and polling.
 */
public class SavedLoginConfig {

	private static final String NAME = "SavedLoginConfig";

	private final SharedPreferences store;

	/**
	 * This is null except between prepair2Modify and commitModify, and setPassword needs it set.
	 */
	private SharedPreferences.Editor editor;

	private SavedLoginConfig(Context context) {
		store = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static SavedLoginConfig getInstance(Context context) {
		return new SavedLoginConfig(context);
	}

	/** Saves one login; the login screen calls it once the server has accepted the user. */
	public static void save(Context context, String ip, String port, String userName, String password,
			String userId, String sessionId, String session4Poll) {
		// commit writes synchronously, so the login is stored before the caller goes on.
		new SavedLoginConfig(context).store.edit().putString("ip", ip).putString("port", port)
				.putString("username", userName).putString("password", password)
				.putString("userid", userId).putString("sessionid", sessionId)
				.putString("session4poll", session4Poll).commit();
	}

	public String getIp() {
		return store.getString("ip", "");
	}

	public String getPort() {
		return store.getString("port", "");
	}

	/** The server's root address, http://ip:port. */
	public String getUrl() {
		return "http://" + getIp() + ":" + getPort();
	}

	/** The server the login went to, as getUrl. */
	public String getServerUrl() {
		return getUrl();
	}

	public String getUserName() {
		return store.getString("username", "");
	}

	public String getUserId() {
		return store.getString("userid", "");
	}

	public String getPassword() {
		return store.getString("password", "");
	}

	public String getSessionId() {
		return store.getString("sessionid", "");
	}

	/** Forgets the session id; logging out calls it. */
	public void clearSession() {
		store.edit().remove("sessionid").commit();
	}

	/** JSON [{servicecode, usrid}] of the services the login opened. */
	public String getLoginSession4Poll() {
		// Defaults to an empty JSON array, which ServiceInfo.fromJSONArray reads as no services.
		return store.getString("session4poll", "[]");
	}

	public void prepair2Modify(Context context) {
		editor = store.edit();
	}

	public void setPassword(String password) {
		editor.putString("password", password);
	}

	public void commitModify() {
		// The editor is dropped after committing, so another change needs prepair2Modify again.
		editor.commit();
		editor = null;
	}
}
