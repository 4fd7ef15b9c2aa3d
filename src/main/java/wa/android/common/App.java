/*
 * Set up once in onCreate. It stores itself for getContext, creates the shared Network client,
 * registers the CRM module that LoginActivity runs through the login, and fills AppConfig's
 * settings rows. Screens reach all of this through getApplication(), and
 * BaseActivity.putGlobalVariable stores hand-off values in the global map.
 */
package wa.android.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galnovex.emm.core.YYApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.SetConnectionActivity;
import wa.android.common.activity.SettingOption;
import wa.android.common.activity.SettingOptionNormal;
import wa.android.common.network.Network;
import wa.android.crm.activity.ChangeOrgActivity;
import wa.android.crm.activity.ChangePwdActivity;
import wa.android.wamodulecrm.ModuleCRM;
import wa.android.wamodulecrm.SettingOptionHtml;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;
import wa.android.yonyoucrm.h5.activity.Html5Activity;

/**
 * The Application: holds the modules that join the login (the CRM module, opening the main
 * board), the app's settings rows, the network client and values screens share.
 */
public class App extends YYApplication {

	private static App instance;

	private final AppConfig config = new AppConfig();

	private final List<Module> modules = new ArrayList<Module>();

	/**
	 * Values live as long as the process and stay until their key is overwritten; the map is not
	 * synchronized.
	 */
	private final Map<String, Object> globalVariables = new HashMap<String, Object>();

	private Network network;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so that getContext works for code run during the rest of setup;
		// it is null before onCreate.
		instance = this;
		network = new Network(this);
		modules.add(new ModuleCRM("crm", MainBoardActivity.class, this));
		// The rows are appended in this order: organisation, password, connection, score. The last
		// row is HTML-backed and opens Html5Activity.
		config.getSetOptions().add(option(new SettingOptionNormal(), R.string.settings_changeOrg,
				R.drawable.set_ic_org, ChangeOrgActivity.class));
		config.getSetOptions().add(option(new SettingOptionNormal(), R.string.settings_changePassword,
				R.drawable.set_ic_pwd, ChangePwdActivity.class));
		config.getSetOptions().add(option(new SettingOptionNormal(), R.string.settings_connection,
				R.drawable.set_ic_connection, SetConnectionActivity.class));
		config.getSetOptions().add(option(new SettingOptionHtml(), R.string.settings_score,
				R.drawable.set_ic_score, Html5Activity.class));
	}

	private SettingOption option(SettingOption option, int des, int icon, Class<?> trigger) {
		option.setDes(getString(des));
		option.setImageResID(icon);
		option.setTriggerClazz(trigger);
		return option;
	}

	/** The running App's context, for code that is given none. */
	public static Context getContext() {
		return instance;
	}

	public AppConfig getConfig() {
		return config;
	}

	public List<Module> getModules() {
		return modules;
	}

	public Network getNetworkController() {
		return network;
	}

	/**
	 * Returns the same object as getNetworkController.
	 */
	public Network getNetworkInstance() {
		return network;
	}

	/** The version name's numbers, e.g. {6, 3, 1} for "6.3.1". */
	public int[] getAppVersion() {
		String name;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			name = info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			name = "";
		}
		// Each dot-separated part is parsed on its own, and a part that is not a number becomes 0.
		// So "1.2.3-beta" gives {1, 2, 0}, and a missing name gives {0}, because splitting the
		// empty string yields one empty part.
		String[] parts = name.split("\\.");
		int[] version = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				version[i] = Integer.parseInt(parts[i].trim());
			} catch (NumberFormatException e) {
				version[i] = 0;
			}
		}
		return version;
	}

	public void addGlobalVariable(String key, Object value) {
		globalVariables.put(key, value);
	}

	public Object getGlobalVariable(String key) {
		return globalVariables.get(key);
	}
}
