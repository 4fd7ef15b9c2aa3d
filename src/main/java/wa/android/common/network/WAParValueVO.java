/*
 * Holds named fields in insertion order and converts any parameter value to its wire form,
 * recursively. A WAParValueVO becomes a JSON object, and a WAParValueList or a List becomes a JSON
 * array. A JSONObject passes through, and any other value becomes its text.
 */
package wa.android.common.network;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named fields of a parameter group; a field holds a String, a WAParValueVO or a list.
 */
public class WAParValueVO {

	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	/**
	 * A repeated name replaces the earlier value but keeps the position of the first.
	 */
	public void addField(String name, Object value) {
		fields.put(name, value);
	}

	/** Turns a field value into what goes on the wire: strings stay, groups and lists nest. */
	static Object toJSONValue(Object value) {
		try {
			if (value instanceof JSONObject) {
				return value;
			}
			if (value instanceof WAParValueVO) {
				JSONObject object = new JSONObject();
				for (Map.Entry<String, Object> field : ((WAParValueVO) value).fields.entrySet()) {
					object.put(field.getKey(), toJSONValue(field.getValue()));
				}
				return object;
			}
			if (value instanceof WAParValueList) {
				return toJSONValue(((WAParValueList) value).items);
			}
			if (value instanceof List) {
				JSONArray array = new JSONArray();
				for (Object item : (List<?>) value) {
					array.put(toJSONValue(item));
				}
				return array;
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		// null becomes "", and any other leaf becomes its text, so the Integer 5 becomes "5".
		return value == null ? "" : value.toString();
	}
}
