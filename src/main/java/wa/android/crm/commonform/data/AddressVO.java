/*
 * Adds no fields to IdNameVO; the address pickers return it in the "address" extra.
 */
package wa.android.crm.commonform.data;

import wa.android.libs.commonform.data.IdNameVO;

/**
 * One address (a country, province, city or district): id and name.
 */
public class AddressVO extends IdNameVO {

	private static final long serialVersionUID = 1L;
}
