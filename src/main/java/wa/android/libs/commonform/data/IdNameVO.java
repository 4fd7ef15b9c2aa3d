/*
 * Holds the id and name shared by reply items, read by setAttributes. Subclasses add their own
 * fields.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.Map;

/**
 * A reply item with an id and a name; each kind the screens pick or list extends it, adding what
 * else it holds.
 */
public abstract class IdNameVO implements Serializable {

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
	public void setAttributes(Map<?, ?> map) {
		// A null map leaves both fields unchanged, and absent keys set them to null. Values that
		// are not strings are stored through toString.
		if (map != null) {
			id = MapReader.str(map, "id");
			name = MapReader.str(map, "name");
		}
	}
}
