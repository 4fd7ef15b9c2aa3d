/*
 * Holds one drop object read from a reply map. With getters only, id and objectname change only
 * when setAttributes runs.
 */
package wa.android.crm.opportunity.data;

import java.io.Serializable;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * An object an opportunity was lost to (e.g. a competitor): id and name.
 */
public class DropObjectVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String objectname;

	public String getId() {
		return id;
	}

	public String getObjectname() {
		return objectname;
	}

	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		// A null map leaves both fields as they were, which is null on a new object.
		if (map != null) {
			id = MapReader.str(map, "id");
			objectname = MapReader.str(map, "objectname");
		}
	}
}
