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
		key = MapReader.str(map, "key");
		value = MapReader.str(map, "value");
		realvalue = MapReader.str(map, "realvalue");
		position = MapReader.str(map, "position");
		if (realvalue == null) {
			realvalue = value;
		}
		if (position == null) {
			position = "1";
		}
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

	public String getRealvalue() {
		return realvalue;
	}

	public void setRealvalue(String realvalue) {
		this.realvalue = realvalue;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
