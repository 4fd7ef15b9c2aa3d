/*
 * Holds one key/value figure of a stock reply.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.Map;

/**
 * One figure of a material's stock reply: a key ("natpnum" quantity, "salesunit" unit) and its
 * value.
 */
public class InvCntItemVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String value;

	public void setAttributes(Map map) {
		// A null map leaves both fields unchanged.
		if (map == null) {
			return;
		}
		// The values are cast, not converted, so both must arrive as strings. An absent key sets
		// its field to null.
		key = (String) map.get("key");
		value = (String) map.get("value");
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
