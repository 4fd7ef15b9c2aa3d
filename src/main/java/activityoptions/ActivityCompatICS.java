/*
 * Static helper that passes an intent and its options Bundle to the support library's
 * ActivityCompat, which applies the options on platforms that support them and starts the screen
 * without them elsewhere.
 */
package activityoptions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/** Starts a screen with the options of ActivityOptionsCompatICS. */
public class ActivityCompatICS {

	private ActivityCompatICS() {
	}

	public static void startActivity(Activity activity, Intent intent, Bundle options) {
		ActivityCompat.startActivity(activity, intent, options);
	}
}
