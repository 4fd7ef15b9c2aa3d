/*
 * Shows the sales-order list as an expandable list with one group per OrderObjectVO and one child
 * row per OrderItem. It reads the shared list on every call, so a list changed in place shows on
 * the next redraw. A group's heading joins its non-empty heading values. A child row uses its
 * first item as the title and adds one text line for each further item, rebuilding those lines
 * every time the row view is reused.
 */
package wa.android.crm.agentorder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import wa.android.crm.agentorder.data.GroupItemVO;
import wa.android.crm.agentorder.data.OrderItem;
import wa.android.crm.agentorder.data.OrderObjectVO;
import wa.android.yonyoucrm.R;

/**
 * The sales-order list: one group per OrderObjectVO (its heading items), its orders as children (the
 * first item as the row's title, the others as name and value lines).
 */
public class AgentOrderListAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final List<OrderObjectVO> groups;

	public AgentOrderListAdapter(Context context, List<OrderObjectVO> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Treats a group with no order list as empty instead of failing, so the list can still be
		// drawn for it.
		List<OrderItem> orders = groups.get(groupPosition).getOrderitemlist();
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getOrderitemlist().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so ids do not follow a record when
		// the list changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a TextView, so the group layout's root must be
		// a TextView for the cast to hold.
		TextView view = convertView instanceof TextView ? (TextView) convertView
				: (TextView) View.inflate(context, R.layout.agentorder_list_group, null);
		StringBuilder text = new StringBuilder();
		for (GroupItemVO item : groups.get(groupPosition).getGroupitem()) {
			// Skips null and empty values, so the heading has no doubled separators; for example,
			// values "A", "" and "B" give "A  B".
			if (item.getValue() != null && item.getValue().length() > 0) {
				text.append(text.length() > 0 ? "  " : "").append(item.getValue());
			}
		}
		view.setText(text);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// A reused row keeps the lines it drew for an earlier order, so they are cleared below
		// before new ones are added.
		View view = convertView != null ? convertView : View.inflate(context, R.layout.agentorder_list_item, null);
		TextView title = (TextView) view.findViewById(R.id.agentorder_item_title);
		LinearLayout lines = (LinearLayout) view.findViewById(R.id.agentorder_item_lines);
		lines.removeAllViews();
		List<GroupItemVO> items = ((OrderItem) getChild(groupPosition, childPosition)).getItemlist();
		// An order with no items gets an empty title and no lines.
		title.setText(items.isEmpty() ? "" : value(items.get(0)));
		// The loop starts at 1 because item 0 is already the title.
		for (int i = 1; i < items.size(); i++) {
			TextView line = new TextView(context);
			line.setTextColor(0xff666666);
			String name = items.get(i).getName();
			// An item without a name shows its value alone; otherwise the name and value are
			// formatted through agentorder_item_line.
			line.setText(name == null || name.length() == 0 ? value(items.get(i))
					: context.getString(R.string.agentorder_item_line, name, value(items.get(i))));
			lines.addView(line);
		}
		return view;
	}

	/**
	 * Turns a null value into "" so it can be passed straight to setText or the format string.
	 */
	private static String value(GroupItemVO item) {
		return item.getValue() == null ? "" : item.getValue();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
