/*
 * Adds getActionname, which returns the inherited name, for callers that ask for an action's
 * display name.
 */
package wa.android.crm.agentorder.data;

import wa.android.crm.opportunity.data.BOAction;

/**
 * An action the server allows on an order, a customer or a visit; the same shape as the
 * opportunity actions, with the display name read as getActionname().
 */
public class ActionVO extends BOAction {

	private static final long serialVersionUID = 1L;

	public String getActionname() {
		return getName();
	}
}
