/*
 * Adds a company type to the id and name of a company found by name.
 */
package wa.android.crm.commonform.data;

import java.util.Map;

import wa.android.libs.commonform.data.IdNameVO;
import wa.android.libs.commonform.data.MapReader;

/**
 * A company found in the company registry by name.
 */
public class CustomerByTYC extends IdNameVO {

	private static final long serialVersionUID = 1L;

	private String companyType;

	@Override
	public void setAttributes(Map map) {
		// The base fields are read first, then companyType from the same map.
		super.setAttributes(map);
		companyType = MapReader.str(map, "companyType");
	}

	public String getCompanyType() {
		return companyType;
	}
}
