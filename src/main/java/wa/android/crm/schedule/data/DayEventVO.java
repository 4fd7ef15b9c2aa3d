/*
 * A plain serializable pair of strings, filled through the constructor or the setters; the
 * no-argument constructor leaves both null.
 */
package wa.android.crm.schedule.data;

import java.io.Serializable;

/**
 * A schedule event that a form field can refer to: its id and theme.
 */
public class DayEventVO implements Serializable {

	/**
	 * Fixed so that an object serialized by one build still reads back in another while the two
	 * fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String eventid;
	private String theme;

	public DayEventVO() {
	}

	public DayEventVO(String eventid, String theme) {
		this.eventid = eventid;
		this.theme = theme;
	}

	public String getEventid() {
		return eventid;
	}

	public void setEventid(String eventid) {
		this.eventid = eventid;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}
}
