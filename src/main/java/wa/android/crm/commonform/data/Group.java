/*
 * Holds a titled group of header rows, identified by groupid.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.List;

/**
 * A titled group of header rows of a read-only form.
 */
public class Group implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Plain holder; the form's reader fills it through the setters.
	 */
	private String groupid;
	private String groupname;
	private List<RowVO> row;

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public List<RowVO> getRow() {
		return row;
	}

	public void setRow(List<RowVO> row) {
		this.row = row;
	}
}
