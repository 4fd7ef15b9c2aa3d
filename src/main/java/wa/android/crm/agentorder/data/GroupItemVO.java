/*
 * Adds nothing of its own; the key, name, value and setAttributes all come from ObjectListItem.
 */
package wa.android.crm.agentorder.data;

import wa.android.libs.commonform.data.ObjectListItem;

/**
 * An item of an order list group's heading or of an order row: key, name and value; the list's groups
 * are told apart by the value of their first heading item.
 */
public class GroupItemVO extends ObjectListItem {

	private static final long serialVersionUID = 1L;
}
