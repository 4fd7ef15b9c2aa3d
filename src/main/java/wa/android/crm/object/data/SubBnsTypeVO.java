/*
 * Adds nothing to IdNameVO except its own serialVersionUID.
 */
package wa.android.crm.object.data;

import wa.android.libs.commonform.data.IdNameVO;

/**
 * One sub business type (a record subtype the user picks before a new form): id and name.
 */
public class SubBnsTypeVO extends IdNameVO {

	private static final long serialVersionUID = 1L;
}
