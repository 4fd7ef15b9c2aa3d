package wa.android.crm.object.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the list of maps a reply holds under a list key: either {"inner": [ {...}, ... ]} (a single
 * map instead of the array counts as one entry) or the array itself.
 */
public final class MapLists {

	private MapLists() {
	}

	@SuppressWarnings("rawtypes")
	public static List<Map> listOf(Object value, String innerKey) {
		List<Map> result = new ArrayList<Map>();
		Object list = value;
		if (value instanceof Map && innerKey != null) {
			list = ((Map) value).get(innerKey);
		}
		if (list instanceof Map) {
			result.add((Map) list);
		} else if (list instanceof List) {
			for (Object o : (List) list) {
				if (o instanceof Map) {
					result.add((Map) o);
				}
			}
		}
		return result;
	}

	/** A leaf as a String: null stays null, anything else is its text. */
	@SuppressWarnings("rawtypes")
	public static String str(Map map, String key) {
		if (map == null) {
			return null;
		}
		Object o = map.get(key);
		return o == null ? null : o.toString();
	}

	/** The first of keys that the map holds. */
	@SuppressWarnings("rawtypes")
	public static String str(Map map, String key, String otherKey) {
		String s = str(map, key);
		return s != null ? s : str(map, otherKey);
	}
}
