/*
 * Clears the saved session id, then opens the login screen as the root of a fresh task and
 * finishes itself, so the back key cannot return to any screen of the ended session.
 */
package wa.android.common.activity;

import android.content.Intent;
import android.os.Bundle;

import wa.android.common.network.login.SavedLoginConfig;

/**
 * Logout, opened by the settings screen's logout row once the user has confirmed: ends the session
 * and goes back to the login screen with every other screen closed. It shows nothing itself.
 */
public class LogoutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs first so that the login screen, and any request sent later, already reads an
		// empty session id.
		SavedLoginConfig.getInstance(this).clearSession();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean isSystemActivity() {
		return true;
	}
}
