/*
 * Holds one base customer type read from a reply map, plus a selection flag that only the client
 * sets; setAttributes never touches it, so the flag survives a re-read of id and name.
 */
package wa.android.crm.customer.data;

import java.io.Serializable;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * A base customer type (customer class) a potential customer may be made official with: {id, name};
 * isclick marks the row chosen in the type list.
 */
public class BaseCustomTypeVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/**
	 * Starts false; only setIsclick changes it.
	 */
	private boolean isclick;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isIsclick() {
		return isclick;
	}

	public void setIsclick(boolean isclick) {
		this.isclick = isclick;
	}

	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		id = MapReader.str(map, "id");
		name = MapReader.str(map, "name");
	}
}
