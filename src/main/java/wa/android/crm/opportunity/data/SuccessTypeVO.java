package wa.android.crm.opportunity.data;

import java.io.Serializable;
import java.util.Map;

import wa.android.crm.object.data.MapLists;

/**
 * A way an opportunity was won: id and name.
 */
public class SuccessTypeVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		if (map != null) {
			id = MapLists.str(map, "id");
			name = MapLists.str(map, "name");
		}
	}
}
