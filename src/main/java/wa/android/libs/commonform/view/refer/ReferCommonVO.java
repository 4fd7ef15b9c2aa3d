/*
 * Holds one refer choice as an id, a name and a selection flag that starts false. Being
 * Serializable, it can be written whole, for example into an Intent extra.
 */
package wa.android.libs.commonform.view.refer;

import java.io.Serializable;

/**
 * The value a refer field holds: the chosen record's id and name.
 */
public class ReferCommonVO implements Serializable {

	/**
	 * Kept fixed so a serialized copy still reads back while the fields keep their shape.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private boolean isSelected = false;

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

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
