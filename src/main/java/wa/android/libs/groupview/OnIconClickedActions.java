/*
 * Static helpers that turn a mail address or a phone number into an Intent and start it. Values
 * are trimmed first, and a null, empty or blank value does nothing. The private constructor keeps
 * the class from being instantiated.
 */
package wa.android.libs.groupview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import wa.android.yonyoucrm.R;

/**
 * What the mail and phone values of a detail row do when tapped: write a mail, dial the number.
 */
public class OnIconClickedActions {

	private OnIconClickedActions() {
	}

	/** Opens a mail to the address in the user's mail app. */
	public static void onMailIconClicked(Context context, String address) {
		if (address == null || address.trim().length() == 0) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address.trim()));
		// ACTION_SENDTO with a mailto URI reaches apps that handle mailto, and the chooser lets
		// the user pick one each time.
		start(context, Intent.createChooser(intent, context.getString(R.string.mail_chooser)));
	}

	/** Opens the dialer with the number filled in; the user places the call. */
	public static void onMobileIconClicked(Context context, String number) {
		if (number == null || number.trim().length() == 0) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No app on the device handles it: nothing to open.
			e.printStackTrace();
		}
	}
}
