/*
 * Adds no fields to IdNameVO; the type only sets query schemes apart from other id–name pairs.
 */
package wa.android.crm.commonform.data;

import wa.android.libs.commonform.data.IdNameVO;

/**
 * A saved query scheme of an object list (a shortcut button above the list): id and name.
 */
public class SchemeVO extends IdNameVO {

	private static final long serialVersionUID = 1L;
}
