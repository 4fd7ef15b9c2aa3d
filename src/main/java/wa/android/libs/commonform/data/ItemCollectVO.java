/*
 * Holds one key/value pair of a saved record, read from a reply map.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.Map;

/**
 * One field of a saved record as the save reply gives it back: key and value.
 */
public class ItemCollectVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String value;

	/** Reads {key, value}. */
	public void setAttributes(Map<?, ?> map) {
		// A null map or an absent key sets the field to null. Other values are stored through
		// toString.
		key = MapReader.str(map, "key");
		value = MapReader.str(map, "value");
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
