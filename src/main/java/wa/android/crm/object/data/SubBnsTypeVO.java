package wa.android.crm.object.data;

import java.io.Serializable;
import java.util.Map;

/**
 * One sub business type (a record subtype the user picks before a new form): id and name.
 */
public class SubBnsTypeVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		if (map != null) {
			id = MapLists.str(map, "id");
			name = MapLists.str(map, "name");
		}
	}
}
