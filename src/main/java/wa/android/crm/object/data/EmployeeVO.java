/*
 * Holds one employee's name, read from a parsed reply map by setAttributes. A null map leaves the
 * name as it was.
 */
package wa.android.crm.object.data;

import java.io.Serializable;
import java.util.Map;

/** A person working on a record (the customer detail's employee buttons). */
public class EmployeeVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;

	public String getName() {
		return name;
	}

	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		if (map != null) {
			name = (String) map.get("name");
		}
	}
}
