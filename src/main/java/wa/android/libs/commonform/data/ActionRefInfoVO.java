/*
 * One choice of the related-object chain, read from a reply map. IdNameVO.setAttributes supplies
 * the id and name, and this class reads bnstype, funcode and orgid from the same map. isSelected
 * is local state that a picker sets; it is not read from the reply.
 */
package wa.android.libs.commonform.data;

import java.util.Map;

/**
 * One choice of the related-object chain (related object, its stage, its action): id, name and
 * the function it belongs to.
 */
public class ActionRefInfoVO extends IdNameVO {

	private static final long serialVersionUID = 1L;

	private String bnstype;
	private String funcode;
	private String orgid;
	private boolean isSelected = false;

	@Override
	public void setAttributes(Map map) {
		super.setAttributes(map);
		// A null map leaves this class's fields as they were.
		if (map == null) {
			return;
		}
		// Each of these values must be a String or absent; any other type fails the cast.
		bnstype = (String) map.get("bnstype");
		funcode = (String) map.get("funcode");
		orgid = (String) map.get("orgid");
	}

	public String getBnstype() {
		return bnstype;
	}

	public void setBnstype(String bnstype) {
		this.bnstype = bnstype;
	}

	public String getFuncode() {
		return funcode;
	}

	public void setFuncode(String funcode) {
		this.funcode = funcode;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
