/*
 * Contract for code that receives a notification's intent together with the screen that should
 * open the target.
 */
package wa.android.common;

import android.content.Intent;

import wa.android.common.activity.BaseActivity;

/**
 * Opens the screen a push notification's intent points at.
 */
public interface NotificationProcessor {

	void processNotificationIntent(Intent intent, BaseActivity context);
}
