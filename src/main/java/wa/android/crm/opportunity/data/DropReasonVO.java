/*
 * Holds one drop reason. It has no setters, so its fields are set only by setAttributes from a
 * reply map.
 */
package wa.android.crm.opportunity.data;

import java.io.Serializable;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * A reason an opportunity was lost: id and name.
 */
public class DropReasonVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String reasonname;

	public String getId() {
		return id;
	}

	public String getReasonname() {
		return reasonname;
	}

	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		// A null map leaves id and reasonname unchanged.
		if (map != null) {
			id = MapReader.str(map, "id");
			reasonname = MapReader.str(map, "reasonname");
		}
	}
}
