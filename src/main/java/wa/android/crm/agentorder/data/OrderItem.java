/*
 * Builds one order from a reply map by reading "id" and turning each "item" entry into a
 * GroupItemVO. The adapter then uses item 0 as the title.
 */
package wa.android.crm.agentorder.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * One order of the sales-order list: its id and the items its row shows ({id, item[{key,name,value}]}).
 */
public class OrderItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private List<GroupItemVO> itemlist = new ArrayList<GroupItemVO>();

	public String getId() {
		return id;
	}

	public List<GroupItemVO> getItemlist() {
		return itemlist;
	}

	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		id = MapReader.str(map, "id");
		// The item list is replaced, so parsing a map a second time does not keep the earlier
		// items.
		itemlist = new ArrayList<GroupItemVO>();
		for (Map m : MapReader.maps(map, "item")) {
			GroupItemVO item = new GroupItemVO();
			item.setAttributes(m);
			itemlist.add(item);
		}
	}
}
