/*
 * An immutable serializable value, set once through its constructor. There are no setters, so a
 * changed group needs a new instance.
 */
package wa.android.yonyoucrm.vo;

import java.io.Serializable;

/**
 * A row of the message centre's group list: the group's name and type, its latest message and
 * when it came, and how many of its messages are unread.
 */
public class MessageGroupVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String groupname;
	private String grouptype;
	private String latestmsg;
	private String latestmsgtime;
	/**
	 * The unread count is kept as text exactly as given, so a caller must parse it before
	 * comparing or adding.
	 */
	private String count;

	/**
	 * Arguments come in the order name, type, latest message, its time, count; all are stored as
	 * given, nulls included.
	 */
	public MessageGroupVO(String groupname, String grouptype, String latestmsg, String latestmsgtime, String count) {
		this.groupname = groupname;
		this.grouptype = grouptype;
		this.latestmsg = latestmsg;
		this.latestmsgtime = latestmsgtime;
		this.count = count;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getGrouptype() {
		return grouptype;
	}

	public String getLatestmsg() {
		return latestmsg;
	}

	public String getLatestmsgtime() {
		return latestmsgtime;
	}

	public String getCount() {
		return count;
	}
}
