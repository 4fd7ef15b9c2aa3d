/*
 * Static helpers that read typed values out of parsed reply maps and never throw on a missing key
 * or a null map. list and maps handle the case where a single element arrives as the object
 * itself. str, map and bool return null or a fallback instead.
 */
package wa.android.libs.commonform.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reading helpers for reply maps: nested objects arrive as Map, arrays as List (a one-element
 * array may also arrive as the element itself), leaves as String.
 */
public final class MapReader {

	private MapReader() {
	}

	/** The text under key, or null. */
	public static String str(Map<?, ?> map, String key) {
		if (map == null) {
			return null;
		}
		Object v = map.get(key);
		return v == null ? null : v.toString();
	}

	/** The map under key, or null. */
	public static Map<?, ?> map(Map<?, ?> map, String key) {
		if (map == null) {
			return null;
		}
		Object v = map.get(key);
		if (v instanceof Map) {
			return (Map<?, ?>) v;
		}
		// A list whose first entry is a map counts as that map, and later entries are ignored. A
		// list that starts with anything else gives null.
		if (v instanceof List && !((List<?>) v).isEmpty() && ((List<?>) v).get(0) instanceof Map) {
			return (Map<?, ?>) ((List<?>) v).get(0);
		}
		return null;
	}

	/** The items under key as a list: a list as it is, a single item as a list of one, else empty. */
	public static List<Object> list(Map<?, ?> map, String key) {
		List<Object> out = new ArrayList<Object>();
		if (map == null) {
			return out;
		}
		Object v = map.get(key);
		if (v instanceof List) {
			out.addAll((List<?>) v);
		} else if (v != null && !"".equals(v)) {
			out.add(v);
		}
		return out;
	}

	/** The map items under key. */
	public static List<Map<?, ?>> maps(Map<?, ?> map, String key) {
		List<Map<?, ?>> out = new ArrayList<Map<?, ?>>();
		for (Object o : list(map, key)) {
			// Entries that are not maps, such as bare strings, are skipped.
			if (o instanceof Map) {
				out.add((Map<?, ?>) o);
			}
		}
		return out;
	}

	/** "Y"/"true"/"1" as true, anything else (or absent) as the fallback when absent. */
	public static boolean bool(Map<?, ?> map, String key, boolean absent) {
		String v = str(map, key);
		// Absent or empty text gives the fallback. Any other text that is not "Y", "true" (both
		// ignoring case) or exactly "1" gives false, so "N" and "0" are false whatever the
		// fallback.
		if (v == null || v.length() == 0) {
			return absent;
		}
		return "Y".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v) || "1".equals(v);
	}
}
