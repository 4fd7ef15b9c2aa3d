/*
 * Wraps LocalStorageUtil.saveData with a toast for success or failure. The draft is filed under
 * the screen class that reopens it.
 */
package wa.android.localstorage;

import android.content.Context;
import android.widget.Toast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import wa.android.yonyoucrm.R;

/**
 * Keeps a form as a draft ("暂存") without asking, through {@link LocalStorageUtil}, and tells the
 * user whether it was kept.
 */
public class CacheUtils {

	/** Date and time on two lines, e.g. "03/07\n14:05", as the drafts list shows it. */
	private static final String TIME_PATTERN = "MM/dd\nHH:mm";

	public static String getCurTime() {
		// A new formatter is made on each call, since one SimpleDateFormat may not be shared
		// between threads.
		return new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).format(new Date());
	}

	/**
	 * Keeps vo under key (replacing a draft kept under the same key), listed with the description
	 * rows descData (time, title, …) and reopened by the screen cls.
	 */
	public static boolean storeDataWithoutCertain(Context context, Serializable vo, List<String> descData,
			Class<?> cls, String key) {
		// No app version is recorded for a form draft.
		boolean kept = LocalStorageUtil.saveData(context, vo, descData, cls, key, null);
		Toast.makeText(context, kept ? R.string.cfb_draft_saved : R.string.cfb_draft_failed, Toast.LENGTH_SHORT)
				.show();
		return kept;
	}

	/** As above, reopened by the screen that keeps it (the context's class). */
	public static boolean storeDataWithoutCertain(Context context, Serializable vo, List<String> descData,
			String key) {
		// context must be the screen itself, because its class names both the folder and the
		// Activity that sendData later starts.
		return storeDataWithoutCertain(context, vo, descData, context.getClass(), key);
	}
}
