/*
 * Holds one enum choice, built either from a reply map or directly from a value and its text.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.Map;

/**
 * One choice of an enum field: the stored value and the text shown.
 */
public class EnumValueVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;
	private String text;

	public EnumValueVO() {
	}

	public EnumValueVO(String value, String text) {
		this.value = value;
		this.text = text;
	}

	/** Reads {value, text}. */
	public void setAttributes(Map<?, ?> map) {
		value = MapReader.str(map, "value");
		text = MapReader.str(map, "text");
	}

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	/**
	 * Returns the text, or an empty string when the text is null, so anything that shows the
	 * object through toString shows the choice's text.
	 */
	@Override
	public String toString() {
		return text == null ? "" : text;
	}
}
