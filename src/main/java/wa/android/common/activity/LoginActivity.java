/*
 * Login runs in two steps. login() checks the inputs and starts a PreLoginManager. On success,
 * onPreLoginOK sends one request holding the login action and every module's actions. onRequested
 * then saves the session and user data in preferences, lets each module read the same request, and
 * closes the screen. Both failure paths end in onRequestFailed, which hides the dialog and toasts.
 */
package wa.android.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import wa.android.common.App;
import wa.android.common.AppConfig;
import wa.android.common.Module;
import wa.android.common.network.RequestListener;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.network.login.SavedLoginConfig;
import wa.android.common.network.prelogin.PreLoginManager;
import wa.android.common.utils.PreferencesUtil;
import wa.android.constants.CommonServers;
import wa.android.yonyoucrm.R;

/**
 * The launcher: server address, user and password. Login runs the pre-login, then one request
 * with the login action and every module's actions; on success each module takes the reply.
 */
public class LoginActivity extends BaseActivity implements RequestListener,
		PreLoginManager.PreLoginResultListener {

	private TextView server;

	private EditText user;

	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		server = (TextView) findViewById(R.id.login_server);
		user = (EditText) findViewById(R.id.login_user);
		password = (EditText) findViewById(R.id.login_password);
		// The user field is prefilled from the last saved login.
		user.setText(SavedLoginConfig.getInstance(this).getUserName());
		server.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, SetConnectionActivity.class));
			}
		});
		findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (PreferencesUtil.readPreference(this, "SERVER_IP").equals("")) {
			server.setText(R.string.login_noserver);
		} else {
			server.setText(CommonServers.getServerAddress(this));
		}
	}

	private void login() {
		// An empty saved server stops login before any request is made.
		if (PreferencesUtil.readPreference(this, "SERVER_IP").equals("")) {
			toastMsg(R.string.login_noserver);
			return;
		}
		// The user name is trimmed, but the password is taken as typed, here and in the request.
		if (user.getText().toString().trim().equals("") || password.getText().toString().equals("")) {
			toastMsg(R.string.login_empty);
			return;
		}
		// The dialog is not cancelable, so a second login cannot be started while one is running.
		showProgress(false);
		// The pre-login runs first; its listener calls onPreLoginOK or onPreLoginFailed.
		PreLoginManager preLogin = new PreLoginManager(this, "6", AppConfig.getAppId(), "3", "");
		preLogin.setResultListener(this);
		preLogin.preLogin(CommonServers.getServerAddress(this));
	}

	@Override
	public void onPreLoginOK(String wasversion) {
		// One request carries the login action under WA00001 plus every module's actions, so the
		// modules get their data in the same round trip.
		WARequestVO request = new WARequestVO(this);
		WAReqActionVO login = WAReqActionVO.createCommonActionVO("login");
		login.addPar("usercode", user.getText().toString().trim());
		login.addPar("password", password.getText().toString());
		request.addWAActionVO("WA00001", login);
		for (Module module : ((App) getApplication()).getModules()) {
			module.appendRequestVO(request);
		}
		request(CommonServers.getServerAddress(this) + CommonServers.SERVER_SERVLET_WA, request);
	}

	@Override
	public void onPreLoginFailed(int errCode) {
		// A pre-login failure is reported like an unreachable server.
		onRequestFailed(errCode);
	}

	@Override
	public void onRequested(WARequestVO request) {
		hideProgress();
		// Only the first action of the login component is checked, and flag 0 means success.
		WAResActionVO res = request.getReqComponentVO("WA00001").actionList.get(0).resActionVO;
		if (res == null || res.flag != 0) {
			toastMsg(res == null || res.desc == null ? getString(R.string.login_failed) : res.desc);
			return;
		}
		// The first return value holds login (usrid, sessionid, username) and sessionlist. This
		// parsing has no guard, so it assumes a successful reply has that shape.
		Map<?, ?> reply = (Map<?, ?>) res.responseList.get(0).returnValue.get(0);
		Map<?, ?> login = (Map<?, ?>) reply.get("login");
		String userId = (String) login.get("usrid");
		// Saves the server, the credentials as entered, the user id, the session id and the
		// session list for later requests.
		SavedLoginConfig.save(this, PreferencesUtil.readPreference(this, "SERVER_IP"),
				PreferencesUtil.readPreference(this, "SERVER_PORT"), user.getText().toString().trim(),
				password.getText().toString(), userId, (String) login.get("sessionid"),
				sessions(reply.get("sessionlist")));
		PreferencesUtil.writePreference(this, "USER_ID", userId);
		PreferencesUtil.writePreference(this, "USER_NAME", (String) login.get("username"));
		// The user's real name, as comments show their authors (the comment list knows one's own by it).
		PreferencesUtil.writePreference(this, "username_real", (String) login.get("username"));
		// Modules run after the login data is saved, so they can read it; each one may open its
		// main screen.
		for (Module module : ((App) getApplication()).getModules()) {
			module.onLoginSuccessfully(request, this);
		}
		// The login screen closes itself once the modules have run.
		finish();
	}

	/** The reply's session list {session: [{servicecode, usrid}]} as a JSON array. */
	private static String sessions(Object sessionList) {
		JSONArray array = new JSONArray();
		// For example, {session: [{servicecode: a, usrid: u}]} gives
		// [{"servicecode":"a","usrid":"u"}]; any other shape gives [].
		if (sessionList instanceof Map) {
			Object sessions = ((Map<?, ?>) sessionList).get("session");
			if (sessions instanceof List) {
				for (Object session : (List<?>) sessions) {
					array.put(new JSONObject((Map<?, ?>) session));
				}
			}
		}
		return array.toString();
	}

	@Override
	public void onRequestFailed(int errCode) {
		// The error code is not shown, only the unreachable text.
		hideProgress();
		toastMsg(R.string.login_unreachable);
	}
}
