/*
 * Builds one list group from a reply map: the "groupitem" entries become heading items and the
 * "orderitem" entries become OrderItems. The adapter reads both lists through the getters each
 * time it draws.
 */
package wa.android.crm.agentorder.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * A group of the sales-order list: its heading items ("groupitem") and its orders ("orderitem").
 */
public class OrderObjectVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<GroupItemVO> groupitem = new ArrayList<GroupItemVO>();
	private List<OrderItem> orderitemlist = new ArrayList<OrderItem>();

	public List<GroupItemVO> getGroupitem() {
		return groupitem;
	}

	public List<OrderItem> getOrderitemlist() {
		return orderitemlist;
	}

	/**
	 * Swaps in another order list. The adapter picks it up on its next call, because it never
	 * caches the list.
	 */
	public void setOrderitemlist(List<OrderItem> orderitemlist) {
		this.orderitemlist = orderitemlist;
	}

	@SuppressWarnings("rawtypes")
	public void setAttribute(HashMap map) {
		// Both lists are rebuilt from scratch, so a second setAttribute call replaces the group
		// rather than merging into it.
		groupitem = new ArrayList<GroupItemVO>();
		for (Map m : MapReader.maps(map, "groupitem")) {
			GroupItemVO item = new GroupItemVO();
			item.setAttributes(m);
			groupitem.add(item);
		}
		orderitemlist = new ArrayList<OrderItem>();
		for (Map m : MapReader.maps(map, "orderitem")) {
			OrderItem order = new OrderItem();
			order.setAttributes(m);
			orderitemlist.add(order);
		}
	}
}
