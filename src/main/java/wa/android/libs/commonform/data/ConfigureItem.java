/*
 * Holds one display setting, a name and its value, read from a reply map.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.Map;

/**
 * A display setting sent with a list row or detail, e.g. configurename "bostatus" with value
 * "lessthan", "equal" or "greaterthan" colouring an opportunity's probability.
 */
public class ConfigureItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String configurename;
	private String configurevalue;

	public String getConfigurename() {
		return configurename;
	}

	public void setConfigurename(String configurename) {
		this.configurename = configurename;
	}

	public String getConfigurevalue() {
		return configurevalue;
	}

	public void setConfigurevalue(String configurevalue) {
		this.configurevalue = configurevalue;
	}

	/** Keys configurename and configurevalue. */
	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		// A null map leaves the previous values in place. An absent key sets its field to null,
		// and a value that is not a string is stored through its toString.
		if (map != null) {
			configurename = map.get("configurename") == null ? null : map.get("configurename").toString();
			configurevalue = map.get("configurevalue") == null ? null : map.get("configurevalue").toString();
		}
	}
}
