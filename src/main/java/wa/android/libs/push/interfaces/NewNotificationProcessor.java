/*
 * Callers hand over the notification's Intent together with a running Activity from which to start
 * the target screen.
 */
package wa.android.libs.push.interfaces;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the screen a push notification's intent points at, from any Activity.
 */
public interface NewNotificationProcessor {

	void processNotificationIntent(Intent intent, Activity context);
}
