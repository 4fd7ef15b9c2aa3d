/*
 * A lazily built singleton whose only job is to log the focus modes a camera reports. getInstance
 * is synchronized, so concurrent first calls still create only one instance.
 */
package wa.android.libs.cardscan;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

/** Camera parameter helpers: logs what the camera supports. */
public class CamParaUtil {

	private static final String TAG = "CamParaUtil";

	private static CamParaUtil instance;

	private CamParaUtil() {
	}

	public static synchronized CamParaUtil getInstance() {
		if (instance == null) {
			instance = new CamParaUtil();
		}
		return instance;
	}

	/** Logs the focus modes the camera supports. */
	public void printSupportFocusMode(Camera.Parameters params) {
		List<String> modes = params == null ? null : params.getSupportedFocusModes();
		StringBuilder sb = new StringBuilder();
		if (modes != null) {
			for (String mode : modes) {
				sb.append(mode).append('|');
			}
		}
		// Each mode is followed by '|', for example "auto|macro|"; a null params object or mode
		// list logs an empty list instead of failing.
		Log.i(TAG, "focusModes--" + sb);
	}
}
