/*
 * Builds the server's base address from the SERVER_IP and SERVER_PORT preferences each time it is
 * asked, so a changed connection setting applies to the next call. A setting that was never
 * written reads as "", which leaves the address incomplete rather than null.
 */
package wa.android.constants;

import android.content.Context;

import wa.android.common.utils.PreferencesUtil;

/**
 * The server's address, as the connection setting holds it, and its servlet paths.
 */
public class CommonServers {

	public static final String SERVER_SERVLET_WA = "/servlet/waservlet";

	/** http://ip:port from the SERVER_IP and SERVER_PORT preferences. */
	public static String getServerAddress(Context context) {
		return "http://" + PreferencesUtil.readPreference(context, "SERVER_IP") + ":"
				+ PreferencesUtil.readPreference(context, "SERVER_PORT");
	}
}
