/*
 * Holds the app id that LoginActivity passes to the pre-login, and the settings rows that
 * App.onCreate adds.
 */
package wa.android.common;

import java.util.ArrayList;
import java.util.List;

import wa.android.common.activity.SettingOption;

/**
 * The app's id and the rows it puts on the settings screen.
 */
public class AppConfig {

	private static final String APP_ID = "NSMYYCRM161109DSM";

	/**
	 * The list is handed out as is, and App adds its rows to it directly.
	 */
	private final List<SettingOption> setOptions = new ArrayList<SettingOption>();

	public static String getAppId() {
		return APP_ID;
	}

	public List<SettingOption> getSetOptions() {
		return setOptions;
	}
}
