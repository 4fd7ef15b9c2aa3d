/*
 * Null-guarded wrappers around Toast.makeText with the short duration. A null Context, or a null
 * text, skips the toast silently instead of throwing.
 */
package wa.android.yonyoucrm.utils;

import android.content.Context;
import android.widget.Toast;

/** Short toasts from anywhere a Context is at hand; nothing when there is none. */
public class ToastUtil {

	public static void toast(Context context, String text) {
		if (context != null && text != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	public static void toast(Context context, int resId) {
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}
}
