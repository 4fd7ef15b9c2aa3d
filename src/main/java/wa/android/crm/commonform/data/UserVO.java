/*
 * Adds nothing to PersonVO; it only gives the user picker its own type for persons.
 */
package wa.android.crm.commonform.data;

import wa.android.nc631.message.data.PersonVO;

/**
 * A user offered by the user picker: the person pickers' person (id, name, code, department,
 * whether it is ticked; the same user when the ids match).
 */
public class UserVO extends PersonVO {

	private static final long serialVersionUID = 1L;
}
