/*
 * A serializable pair of strings filled from a reply map.
 */
package wa.android.yonyoucrm.vo;

import java.io.Serializable;
import java.util.Map;

/**
 * An action a message offers ({type, name} of its msgactions).
 */
public class MsgActionVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String name;

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setAttributes(Map map) {
		if (map != null) {
			// A null map changes nothing; both entries must be strings, or the cast throws.
			type = (String) map.get("type");
			name = (String) map.get("name");
		}
	}
}
