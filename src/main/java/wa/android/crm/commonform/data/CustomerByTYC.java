package wa.android.crm.commonform.data;

import java.util.HashMap;
import java.util.Map;

import wa.android.libs.commonform.data.IdNameVO;

/**
 * A company found in the company registry by name.
 */
public class CustomerByTYC extends IdNameVO {

	private static final long serialVersionUID = 1L;

	private String companyType;
	private HashMap<String, Object> values = new HashMap<String, Object>();

	@Override
	public void setAttributes(Map map) {
		if (map == null) {
			return;
		}
		values.putAll(map);
		setName((String) map.get("name"));
		setId(map.get("id") != null ? (String) map.get("id") : (String) map.get("pk_company"));
		companyType = map.get("companyType") != null ? (String) map.get("companyType") : (String) map.get("type");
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
