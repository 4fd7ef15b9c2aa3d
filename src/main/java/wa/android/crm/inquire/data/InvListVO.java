/*
 * Turns the invlist part of a reply into InvItemVO objects, one per map in the invitem array, in
 * the reply's order.
 */
package wa.android.crm.inquire.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One page of the available-quantity inquiry: the "invitem" rows of the "invlist" reply. */
public class InvListVO {

	private List<InvItemVO> invList;

	public void setAttributes(Map<?, ?> map) {
		List<?> items = map == null ? null : (List<?>) map.get("invitem");
		// A null map or a missing array returns early and leaves any earlier list in place.
		if (items == null) {
			return;
		}
		invList = new ArrayList<InvItemVO>();
		for (Object o : items) {
			InvItemVO item = new InvItemVO();
			item.setAttributes((Map<?, ?>) o);
			invList.add(item);
		}
	}

	/** The rows, or null when the reply held none. */
	public List<InvItemVO> getInvList() {
		return invList;
	}
}
