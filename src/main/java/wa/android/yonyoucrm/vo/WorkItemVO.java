/*
 * Holds one work item, filled by setAttributes from a server map: the four string fields are read
 * directly, and each entry of the paramitemlist array becomes a ParamItem. The setters let a
 * caller change single fields afterwards. Because the object is Serializable, a whole item can be
 * passed on together with its params.
 */
package wa.android.yonyoucrm.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;
import wa.android.libs.commonform.data.ParamItem;

/**
 * One work item of a visit (sign-in, visit result, equipment, ...): its type, name, code, status ("1"
 * done, "0"/"2" greyed) and params (e.g. "iscollect" = "1" puts it behind the "more" toggle).
 */
public class WorkItemVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemtype;
	private String itemname;
	private String itemcode;
	private String status;
	private List<ParamItem> paramitemlist;

	/** Reads {itemtype, itemname, itemcode, status, paramitemlist[{paramid, paramvalue}]}. */
	public void setAttributes(Map<?, ?> map) {
		itemtype = MapReader.str(map, "itemtype");
		itemname = MapReader.str(map, "itemname");
		itemcode = MapReader.str(map, "itemcode");
		status = MapReader.str(map, "status");
		List<Map<?, ?>> params = MapReader.maps(map, "paramitemlist");
		// paramitemlist is only assigned when the map has at least one param, so with none it
		// keeps its earlier value (null on a new object), and readers of getParamitemlist must
		// allow for null.
		if (!params.isEmpty()) {
			paramitemlist = new ArrayList<ParamItem>();
			for (Map<?, ?> p : params) {
				ParamItem item = new ParamItem();
				// Each param map is read by ParamItem's own setAttributes and kept in the order
				// the server sent it.
				item.setAttributes(p);
				paramitemlist.add(item);
			}
		}
	}

	public String getItemtype() {
		return itemtype;
	}

	public void setItemtype(String itemtype) {
		this.itemtype = itemtype;
	}

	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public String getItemcode() {
		return itemcode;
	}

	public void setItemcode(String itemcode) {
		this.itemcode = itemcode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<ParamItem> getParamitemlist() {
		return paramitemlist;
	}

	public void setParamitemlist(List<ParamItem> paramitemlist) {
		this.paramitemlist = paramitemlist;
	}
}
