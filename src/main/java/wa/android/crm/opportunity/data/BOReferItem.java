/*
 * Adds nothing to IdNameVO except its own serialVersionUID, so it is serialized under a version of
 * its own.
 */
package wa.android.crm.opportunity.data;

import wa.android.libs.commonform.data.IdNameVO;

/**
 * A value picked for an opportunity action (stage, success type, drop reason or drop object): id
 * and name.
 */
public class BOReferItem extends IdNameVO {

	private static final long serialVersionUID = 1L;
}
