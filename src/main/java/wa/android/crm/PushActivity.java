/*
 * Handles a tapped push message and shows no screen of its own. It asks the PushManager for the
 * name of the registered processor class and creates it through reflection with its no-argument
 * constructor. It then hands the processor the launching intent and finishes on every path.
 */
package wa.android.crm;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import wa.android.libs.push.PushManager;
import wa.android.libs.push.interfaces.NewNotificationProcessor;

/**
 * The push activity the CRM module registers: a tapped push message (extras mnc and servicecode)
 * arrives here and is handed to the processor class registered with it, which opens the message's
 * screen. It shows nothing itself and closes at once.
 */
public class PushActivity extends Activity {

	private static final String TAG = "PushActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String processorClass = PushManager.getInstance().getProcessorClass(this);
		if (TextUtils.isEmpty(processorClass)) {
			// With no processor registered, the tap is only logged and the activity closes.
			Log.w(TAG, "no push processor registered");
		} else {
			try {
				// A missing class, a class without a usable no-argument constructor, and a class
				// that is not a NewNotificationProcessor are all caught below and logged, so a bad
				// registration never crashes the tap.
				NewNotificationProcessor processor = (NewNotificationProcessor) Class
						.forName(processorClass).getDeclaredConstructor().newInstance();
				processor.processNotificationIntent(getIntent(), this);
			} catch (ReflectiveOperationException | ClassCastException e) {
				Log.w(TAG, "push processor " + processorClass + " unusable", e);
			}
		}
		// finish runs whatever the outcome above, so this activity never stays in the back stack.
		finish();
	}
}
