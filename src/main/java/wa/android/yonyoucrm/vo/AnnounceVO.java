/*
 * A serializable bean of five string fields, each with a plain getter and setter. Nothing is
 * checked or derived, and a field that was never set reads as null.
 */
package wa.android.yonyoucrm.vo;

import java.io.Serializable;

/**
 * One announcement of the list: id, title, time, the link it may open instead of its detail, and
 * its introduction (the detail screen keeps the body text there).
 */
public class AnnounceVO implements Serializable {

	/**
	 * A fixed serial version keeps stored instances readable after a recompile, as long as the
	 * fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String mtitle;
	private String time;
	private String hypelink;
	private String introduction;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMtitle() {
		return mtitle;
	}

	public void setMtitle(String mtitle) {
		this.mtitle = mtitle;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getHypelink() {
		return hypelink;
	}

	public void setHypelink(String hypelink) {
		this.hypelink = hypelink;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
}
