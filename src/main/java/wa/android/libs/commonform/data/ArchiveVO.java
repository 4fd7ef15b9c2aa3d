/*
 * A record picked from a refer, kept as plain fields. The list-column and configure-item lists
 * start empty and have getters only, so callers fill them in place. equals and hashCode use only
 * id and referto, so name, type and selection make no difference to list or set lookups.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A record picked from a refer (its id and name, what it refers to, its type), with the list
 * columns and configure items a picker row shows. Two are equal when id and referto match.
 */
public class ArchiveVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String referto;
	private String type;
	/**
	 * A Boolean that starts false and can be set to null.
	 */
	private Boolean isSelected = false;
	private List<ObjectListItem> objectListItemList = new ArrayList<ObjectListItem>();
	private List<ConfigureItem> configureitemlist = new ArrayList<ConfigureItem>();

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

	public String getReferto() {
		return referto;
	}

	public void setReferto(String referto) {
		this.referto = referto;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setIsSelected(Boolean isSelected) {
		this.isSelected = isSelected;
	}

	public List<ObjectListItem> getObjectListItemList() {
		return objectListItemList;
	}

	public List<ConfigureItem> getConfigureitemlist() {
		return configureitemlist;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ArchiveVO)) {
			return false;
		}
		ArchiveVO other = (ArchiveVO) o;
		// Two records with the same id but different refers are not equal, and two null ids match
		// each other.
		return same(id, other.id) && same(referto, other.referto);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// This matches equals: records equal by id and referto hash the same, and one with a null
		// id and a null referto hashes to 0.
		return (id == null ? 0 : id.hashCode()) * 31 + (referto == null ? 0 : referto.hashCode());
	}
}
