package wa.android.nc631.message.data;

import java.io.Serializable;
import java.util.Map;

/**
 * A person offered by the person pickers: id, name, department and contact details, and whether
 * it is ticked. Two persons are the same person when their ids match.
 */
public class PersonVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String code;
	private String deptname;
	private String mobile;
	private String email;
	private boolean isSelected = false;

	public void setAttributes(Map map) {
		if (map == null) {
			return;
		}
		id = (String) map.get("id");
		name = (String) map.get("name");
		code = (String) map.get("code");
		deptname = (String) map.get("deptname");
		mobile = (String) map.get("mobile");
		email = (String) map.get("email");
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
		if (!(o instanceof PersonVO) || id == null) {
			return false;
		}
		return id.equals(((PersonVO) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
