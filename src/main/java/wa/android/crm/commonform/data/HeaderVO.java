/*
 * Holds the header groups of a read-only form.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.List;

/**
 * The header of a read-only form: its groups of rows.
 */
public class HeaderVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Group> listgroup;

	public List<Group> getListgroup() {
		return listgroup;
	}

	public void setListgroup(List<Group> listgroup) {
		this.listgroup = listgroup;
	}
}
