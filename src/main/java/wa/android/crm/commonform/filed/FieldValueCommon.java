/*
 * Holds one field's value and an optional shown text, and writes them as the field's request item.
 * The shown text is left out when it adds nothing.
 */
package wa.android.crm.commonform.filed;

import wa.android.common.network.WAParValueVO;

/**
 * A plain field value: the item key and its value as text (an id for refers and enums), with the
 * text shown when it differs.
 */
public class FieldValueCommon extends AbsFieldValue {

	private String value;
	/**
	 * Null unless setShowValue is called.
	 */
	private String showValue;

	public FieldValueCommon(String key, String value) {
		super(key);
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setShowValue(String showValue) {
		this.showValue = showValue;
	}

	/** {itemkey, value[, showvalue]} as a request parameter item. */
	@Override
	public WAParValueVO toWAParameter() {
		WAParValueVO vo = new WAParValueVO();
		vo.addField("itemkey", key == null ? "" : key);
		vo.addField("value", value == null ? "" : value);
		// showvalue is sent only when it is set and differs from the value. Value "3" with shown
		// text "North" adds it; value and shown text both "abc" leave it out.
		if (showValue != null && !showValue.equals(value)) {
			vo.addField("showvalue", showValue);
		}
		return vo;
	}

	/** True when there is no value or only blanks. */
	@Override
	public boolean getRealValueEmpty() {
		// A value made only of spaces counts as empty here, although toWAParameter would still
		// send it unchanged.
		return value == null || value.trim().length() == 0;
	}
}
