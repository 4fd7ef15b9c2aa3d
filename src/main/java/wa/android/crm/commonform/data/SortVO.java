/*
 * Adds nothing to IdNameVO; the id is the value the list request sends back.
 */
package wa.android.crm.commonform.data;

import wa.android.libs.commonform.data.IdNameVO;

/**
 * A sort order an object list offers: id (sent back as the "sort" parameter) and name.
 */
public class SortVO extends IdNameVO {

	private static final long serialVersionUID = 1L;
}
