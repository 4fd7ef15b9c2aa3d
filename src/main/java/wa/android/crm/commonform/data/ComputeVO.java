/*
 * Holds one formula result read from a reply map. For example, a position of "2" fills the field
 * on every body line, while "2" followed by n fills only body line n.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * One formula result: the field filled (key), the text shown (value), the real value (an id for
 * refers) and the position it applies to ("1" header, "2" all body lines, "2n" body line n).
 */
public class ComputeVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String value;
	private String realvalue;
	private String position;

	/** Reads {key, value, realvalue, position}. */
	public void setAttributes(Map<?, ?> map) {
		// Each field is read independently by MapReader.str, so missing keys leave their fields as
		// MapReader returns them.
		key = MapReader.str(map, "key");
		value = MapReader.str(map, "value");
		realvalue = MapReader.str(map, "realvalue");
		position = MapReader.str(map, "position");
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String getRealvalue() {
		return realvalue;
	}

	public String getPosition() {
		return position;
	}
}
