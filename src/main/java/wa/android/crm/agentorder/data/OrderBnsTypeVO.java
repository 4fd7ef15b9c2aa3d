package wa.android.crm.agentorder.data;

import java.io.Serializable;
import java.util.Map;

/**
 * A sales order type the user picks before a new order: id and name.
 */
public class OrderBnsTypeVO implements Serializable {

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

	/** Keys id and name. */
	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		if (map != null) {
			id = map.get("id") == null ? null : map.get("id").toString();
			name = map.get("name") == null ? null : map.get("name").toString();
		}
	}
}
