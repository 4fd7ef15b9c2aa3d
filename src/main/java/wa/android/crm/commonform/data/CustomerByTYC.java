package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A company found in the company registry by name.
 */
public class CustomerByTYC implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String companyType;
	private HashMap<String, Object> values = new HashMap<String, Object>();

	public void setAttributes(Map map) {
		if (map == null) {
			return;
		}
		values.putAll(map);
		name = (String) map.get("name");
		id = map.get("id") != null ? (String) map.get("id") : (String) map.get("pk_company");
		companyType = map.get("companyType") != null ? (String) map.get("companyType") : (String) map.get("type");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompanyType() {
		return companyType;
	}

	public void setCompanyType(String companyType) {
		this.companyType = companyType;
	}

	/** Every field the registry sent for this company. */
	public Map<String, Object> getValues() {
		return values;
	}
}
