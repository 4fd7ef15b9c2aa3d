/*
 * Holds one action parsed from a reply map. setAttributes reads its type and name, then turns each
 * map under "paramitem" into a ParamItem, which fills itself through its own setAttributes.
 */
package wa.android.crm.opportunity.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;
import wa.android.libs.commonform.data.ParamItem;

/**
 * An action the server allows on a record or a list: its type (edit, delete, doPromote, add,
 * duplicatecheck, ...), its display name and its parameters.
 */
public class BOAction implements Serializable {

	private static final long serialVersionUID = 1L;
	private String type;
	private String name;
	/**
	 * Starts empty, so getParamitemlist never returns null. setAttributes replaces the list, so a
	 * list fetched earlier keeps its old items.
	 */
	private List<ParamItem> paramitemlist = new ArrayList<ParamItem>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ParamItem> getParamitemlist() {
		return paramitemlist;
	}

	/**
	 * Keys type, name and paramitem: [{paramid, paramvalue}].
	 */
	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		// A null map leaves type, name and the parameters as they were.
		if (map == null) {
			return;
		}
		type = MapReader.str(map, "type");
		name = MapReader.str(map, "name");
		paramitemlist = new ArrayList<ParamItem>();
		for (Map m : MapReader.maps(map, "paramitem")) {
			ParamItem item = new ParamItem();
			item.setAttributes(m);
			paramitemlist.add(item);
		}
	}
}
