/*
 * A plain holder of one key, value and position triple, filled through setters. toWAParameter
 * sends it as a single parameter item with the keys rfkey, rfvalue and position.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;

import wa.android.common.network.WAParValueVO;

/**
 * A value sent with a filter or a formula: the field's key (rfkey), its value (rfvalue) and the
 * position it was read at.
 */
public class RelateFomula implements Serializable {

	private static final long serialVersionUID = 1L;

	private String rfkey;
	private String rfvalue;
	private String position;

	public String getRfkey() {
		return rfkey;
	}

	public void setRfkey(String rfkey) {
		this.rfkey = rfkey;
	}

	public String getRfvalue() {
		return rfvalue;
	}

	public void setRfvalue(String rfvalue) {
		this.rfvalue = rfvalue;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	/** {rfkey, rfvalue, position} as a request parameter item. */
	public WAParValueVO toWAParameter() {
		WAParValueVO vo = new WAParValueVO();
		// Null fields go out as empty strings, so the item always carries all three keys. A
		// position left unset is therefore sent as "" rather than left out.
		vo.addField("rfkey", rfkey == null ? "" : rfkey);
		vo.addField("rfvalue", rfvalue == null ? "" : rfvalue);
		vo.addField("position", position == null ? "" : position);
		return vo;
	}
}
