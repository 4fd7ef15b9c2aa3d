/*
 * Carries one comment's fields as the server sends them, all as strings, filled only by
 * setAttribute.
 */
package wa.android.yonyoucrm.comment;

import java.io.Serializable;
import java.util.Map;

/**
 * One comment on a record: its author, the author it answers (null when it answers nobody), the
 * text, the time, the star score ("" when none) and whether the caller may delete it ("1").
 */
public class CommentVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String replyname;
	private String comment;
	private String time;
	private String score;
	private String candel;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getReplyname() {
		return replyname;
	}

	public String getComment() {
		return comment;
	}

	public String getTime() {
		return time;
	}

	public String getScore() {
		return score;
	}

	public String getCandel() {
		return candel;
	}

	@SuppressWarnings("rawtypes")
	public void setAttribute(Map map) {
		// A null map leaves the fields as they were.
		if (map == null) {
			return;
		}
		// Otherwise every field is overwritten, and a missing key becomes null; each value must be
		// a String for its cast.
		id = (String) map.get("id");
		name = (String) map.get("name");
		replyname = (String) map.get("replyname");
		comment = (String) map.get("comment");
		time = (String) map.get("time");
		score = (String) map.get("score");
		candel = (String) map.get("candel");
	}
}
