package wa.android.crm.commonform.data;

import java.util.Map;

import wa.android.libs.commonform.data.IdNameVO;

/**
 * A user offered by the user picker: id, name and whether it is ticked.
 */
public class UserVO extends IdNameVO {

	private static final long serialVersionUID = 1L;

	private String code;
	private String deptname;
	private boolean isSelected = false;

	@Override
	public void setAttributes(Map map) {
		super.setAttributes(map);
		if (map == null) {
			return;
		}
		code = (String) map.get("code");
		deptname = (String) map.get("deptname");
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

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/** Two users are the same user when their ids match. */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof UserVO) || getId() == null) {
			return false;
		}
		return getId().equals(((UserVO) o).getId());
	}

	@Override
	public int hashCode() {
		return getId() == null ? 0 : getId().hashCode();
	}
}
