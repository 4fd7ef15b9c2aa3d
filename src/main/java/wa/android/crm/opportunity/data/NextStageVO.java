/*
 * Holds one promotion target read from a reply map. With getters only, promoteid and promotename
 * are set solely by setAttributes.
 */
package wa.android.crm.opportunity.data;

import java.io.Serializable;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * A sales stage an opportunity can be promoted to: id and name.
 */
public class NextStageVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String promoteid;
	private String promotename;

	public String getPromoteid() {
		return promoteid;
	}

	public String getPromotename() {
		return promotename;
	}

	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		// On a null map both fields keep their previous values, which is null on a new object.
		if (map != null) {
			promoteid = MapReader.str(map, "promoteid");
			promotename = MapReader.str(map, "promotename");
		}
	}
}
