package wa.android.libs.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Stand-in for the push library's client, which receives messages from the XMPP push server (a
 * host that can't be had here) and shows them as notifications. This keeps only what a tap on such
 * a notification does: the message (its JSON, mnc, and the service code it was sent for) goes in an
 * intent to the push activity the app registered with PushManager.registerApp.
 */
public final class PushClient {

	private PushClient() {
	}

	/**
	 * Delivers a message as a tap on its notification would. Returns false, sending nothing, when
	 * no app is registered for push.
	 */
	public static boolean deliver(Context context, String mnc, String servicecode) {
		PushManager manager = PushManager.getInstance();
		String packageName = manager.getPackageName(context);
		String activity = manager.getPushActivityClass(context);
		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(activity)) {
			return false;
		}
		Intent intent = new Intent();
		intent.setClassName(packageName, activity);
		intent.putExtra("mnc", mnc);
		intent.putExtra("servicecode", servicecode);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
