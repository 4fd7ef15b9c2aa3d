package wa.android.libs.commonform.util;

import android.content.Context;

import wa.android.common.utils.PreferencesUtil;
import wa.android.constants.CommonServers;

/**
 * The organisation the user works in, kept in preferences, and the server's address.
 */
public class Constants {

	private static final String ORG_ID = "ORG_ID";

	private static final String ORG_NAME = "ORG_NAME";

	/** The chosen organisation's id; "" before one is chosen, never null. */
	public static String getOrgId(Context context) {
		return PreferencesUtil.readPreference(context, ORG_ID);
	}

	public static void setOrgId(Context context, String orgId) {
		PreferencesUtil.writePreference(context, ORG_ID, orgId);
	}

	public static void setOrgName(Context context, String orgName) {
		PreferencesUtil.writePreference(context, ORG_NAME, orgName);
	}

	public static String getServerAddress(Context context) {
		return CommonServers.getServerAddress(context);
	}
}
