/*
 * Gives the message and person screens the server address by passing it through to CommonServers.
 */
package wa.android.nc631.message.constants;

import android.content.Context;

import wa.android.constants.CommonServers;

/**
 * Constants of the message and person screens.
 */
public class Constants {

	/**
	 * The private constructor means the class is never instantiated; only its static method is
	 * used.
	 */
	private Constants() {
	}

	/** The server's address from the connection setting, without the servlet path. */
	public static String getServerAddress(Context context) {
		return CommonServers.getServerAddress(context);
	}
}
