/*
 * Adds code, department and contact fields to the id and name of IdNameVO, plus a selection flag
 * the pickers toggle. equals and hashCode use only the id, so list lookups and removals find a
 * person even through a different object.
 */
package wa.android.nc631.message.data;

import java.util.Map;

import wa.android.libs.commonform.data.IdNameVO;

/**
 * A person offered by the person pickers: id, name, department and contact details, and whether
 * it is ticked. Two persons are the same person when their ids match.
 */
public class PersonVO extends IdNameVO {

	private static final long serialVersionUID = 1L;

	private String code;
	private String deptname;
	private String mobile;
	private String email;
	private boolean isSelected = false;

	@Override
	public void setAttributes(Map map) {
		// The id and name are read by the superclass first. If the map is null, the fields below
		// keep their previous values.
		super.setAttributes(map);
		if (map == null) {
			return;
		}
		code = (String) map.get("code");
		deptname = (String) map.get("deptname");
		mobile = (String) map.get("mobile");
		email = (String) map.get("email");
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// A person with a null id equals only itself; two different objects with null ids are
		// never equal.
		if (!(o instanceof PersonVO) || getId() == null) {
			return false;
		}
		return getId().equals(((PersonVO) o).getId());
	}

	@Override
	public int hashCode() {
		// Matches equals: equal ids give equal hashes, and every null-id person hashes to 0.
		return getId() == null ? 0 : getId().hashCode();
	}
}
