/*
 * Adds nothing of its own; the id and name come from IdNameVO.
 */
package wa.android.crm.agentorder.data;

import wa.android.libs.commonform.data.IdNameVO;

/**
 * A sales order type the user picks before a new order: id and name.
 */
public class OrderBnsTypeVO extends IdNameVO {

	private static final long serialVersionUID = 1L;
}
