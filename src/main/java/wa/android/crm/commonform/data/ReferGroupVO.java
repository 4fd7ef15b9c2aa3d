/*
 * Holds a refer's name and the archive records picked for it, as a list that other code fills.
 */
package wa.android.crm.commonform.data;

import java.util.ArrayList;
import java.util.List;

import wa.android.libs.commonform.data.ArchiveVO;

/**
 * The records picked in a form for one refer (groupname = the referto), kept as the refer's
 * history after a save.
 */
public class ReferGroupVO {

	private String groupname;
	private List<ArchiveVO> referlist = new ArrayList<ArchiveVO>();

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	/**
	 * The list is created empty and there is no setter for it, so callers add to the list this
	 * getter returns.
	 */
	public List<ArchiveVO> getReferlist() {
		return referlist;
	}
}
