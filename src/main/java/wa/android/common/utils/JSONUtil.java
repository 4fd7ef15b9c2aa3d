/*
 * A null object, a missing key and a JSON null all give null, never the text "null". Any other
 * value becomes text, so 12 becomes "12".
 */
package wa.android.common.utils;

import org.json.JSONObject;

public class JSONUtil {

	/** The value of key as text, or null when the object lacks it. */
	public static String getJSONString(JSONObject object, String key) {
		if (object == null || !object.has(key) || object.isNull(key)) {
			return null;
		}
		return object.optString(key);
	}
}
