package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.Map;

/**
 * A company found in the company registry by name.
 */
public class CustomerByTYC implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String companyType;

	public void setAttributes(Map map) {
		if (map == null) {
			return;
		}
		name = (String) map.get("name");
		id = (String) map.get("id");
		companyType = (String) map.get("companyType");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCompanyType() {
		return companyType;
	}
}
