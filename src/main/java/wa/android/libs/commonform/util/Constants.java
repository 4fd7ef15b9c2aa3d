/*
 * Static helpers over stored preferences. The organisation id and name are written and read under
 * fixed keys, and the user id is read under a key that is written elsewhere. getInfoInstance
 * builds a FunInfoVO from the function lists in FuncVO, and the named getters below only pass
 * fixed function codes to it.
 */
package wa.android.libs.commonform.util;

import android.content.Context;

import wa.android.common.utils.PreferencesUtil;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.FuncVO;

/**
 * The organisation the user works in, kept in preferences, the server's address, and the function
 * info of a function code from the saved function lists.
 */
public class Constants {

	private static final String ORG_ID = "ORG_ID";

	private static final String ORG_NAME = "ORG_NAME";

	/** The chosen organisation's id; "" before one is chosen, never null. */
	public static String getOrgId(Context context) {
		return PreferencesUtil.readPreference(context, ORG_ID);
	}

	/** The logged-in user's id (saved by the login as USER_ID); "" before a login. */
	public static String getUserId(Context context) {
		return PreferencesUtil.readPreference(context, "USER_ID");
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

	/** The function info of a code: from the function lists the login saved, in the chosen organisation. */
	public static FunInfoVO getInfoInstance(Context context, String code) {
		// The result always holds the code and the organisation id; the function fields are filled
		// only when a list holds the code.
		FunInfoVO info = new FunInfoVO();
		info.setFuncode(code);
		info.setOrgid(getOrgId(context));
		// The lists are searched in this order and the first function with the code wins. A code
		// found in both the main list and the bottom bar takes its data from the main list.
		String[] types = { FuncVO.TYPE_MAIN_LIST, FuncVO.TYPE_BOTTOM_BAR, FuncVO.TYPE_SHOW_LIST, FuncVO.TYPE_HEADER_LIST };
		for (String type : types) {
			for (FuncVO func : FuncVO.getFuncList(type, context)) {
				// code must not be null once any list has entries, since equals is called on it.
				if (code.equals(func.getCode())) {
					info.setBnstype(func.getBnstype());
					info.setWinid(func.getwInid());
					info.setName(func.getName());
					return info;
				}
			}
		}
		// With no match, bnstype, winid and name stay as a new FunInfoVO leaves them.
		return info;
	}

	public static FunInfoVO getOpportunityInfo(Context context) {
		return getInfoInstance(context, "CA211010");
	}

	public static FunInfoVO getReceiptInfo(Context context) {
		return getInfoInstance(context, "CA213000");
	}

	public static FunInfoVO getServiceOrderInfo(Context context) {
		return getInfoInstance(context, "CA402000");
	}
}
