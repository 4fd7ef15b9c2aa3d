/*
 * Holds one displayed field of a list row as four strings plus a boolean. They are filled either
 * through the setters or in one call from a reply map by setAttributes. The map path converts each
 * value with toString, so a non-string value such as a number is stored as its text. setAttributes
 * never touches the flag, which keeps whatever the caller set.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.Map;

/**
 * One shown field of a list row: key, display name, value and an optional style. The flag is
 * client-side state the row adapters use while handing items to views.
 */
public class ObjectListItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String key;
	private String name;
	private String value;
	private String style;
	private boolean flag;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/** Keys key, name, value and style; absent keys stay null. */
	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		// A null map leaves every field as it was. A non-null map overwrites all four, so a key
		// missing from it resets a value set earlier back to null.
		if (map != null) {
			key = text(map.get("key"));
			name = text(map.get("name"));
			value = text(map.get("value"));
			style = text(map.get("style"));
		}
	}

	private static String text(Object o) {
		return o == null ? null : o.toString();
	}
}
