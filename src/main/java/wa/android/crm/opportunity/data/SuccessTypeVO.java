/*
 * Adds only a serialVersionUID; its id, its name and their parsing all come from IdNameVO.
 */
package wa.android.crm.opportunity.data;

import wa.android.libs.commonform.data.IdNameVO;

/**
 * A way an opportunity was won: id and name.
 */
public class SuccessTypeVO extends IdNameVO {

	private static final long serialVersionUID = 1L;
}
