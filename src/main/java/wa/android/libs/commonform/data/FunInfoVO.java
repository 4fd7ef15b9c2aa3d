package wa.android.libs.commonform.data;

import java.io.Serializable;

/**
 * The function a screen works for, sent with its requests as the "funinfo" group.
 */
public class FunInfoVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bnstype;

	private String funcode;

	private String orgid;

	private String winid;

	private String subbnstype;

	private String name;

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

	public String getWinid() {
		return winid;
	}

	public void setWinid(String winid) {
		this.winid = winid;
	}

	public String getSubbnstype() {
		return subbnstype;
	}

	public void setSubbnstype(String subbnstype) {
		this.subbnstype = subbnstype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
