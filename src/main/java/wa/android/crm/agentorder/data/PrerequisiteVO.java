/*
 * A plain key and value pair with getters and setters, serializable so it can travel in an Intent
 * extra.
 */
package wa.android.crm.agentorder.data;

import java.io.Serializable;

/**
 * A value a new order starts with, as item key and value (e.g. "ordertypeid", "boid").
 */
public class PrerequisiteVO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The key names the field the value goes to. Both fields are null until they are set.
	 */
	private String strItemKey;
	private String strItemValue;

	public String getStrItemKey() {
		return strItemKey;
	}

	public void setStrItemKey(String strItemKey) {
		this.strItemKey = strItemKey;
	}

	public String getStrItemValue() {
		return strItemValue;
	}

	public void setStrItemValue(String strItemValue) {
		this.strItemValue = strItemValue;
	}
}
