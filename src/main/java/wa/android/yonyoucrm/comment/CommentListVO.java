/*
 * Holds a comment page read from a server map and joins successive pages into one list without
 * repeating a comment.
 */
package wa.android.yonyoucrm.comment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A record's comments as the server lists them ("comment" rows), newest first. */
public class CommentListVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<CommentVO> commentlist = new ArrayList<CommentVO>();

	public List<CommentVO> getCommentlist() {
		return commentlist;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setAttribute(Map map) {
		// Each call starts a fresh list; a null map, or no "comment" rows, leaves it empty.
		commentlist = new ArrayList<CommentVO>();
		List<Map> rows = map == null ? null : (List<Map>) map.get("comment");
		if (rows != null) {
			for (Map m : rows) {
				CommentVO vo = new CommentVO();
				vo.setAttribute(m);
				commentlist.add(vo);
			}
		}
	}

	/** The comments of a followed by the next page b; a comment already in a is not added twice. */
	public static CommentListVO mergeComments(CommentListVO a, CommentListVO b) {
		// The result is a new object; a's comments are all kept, repeats included.
		CommentListVO merged = new CommentListVO();
		if (a != null) {
			merged.commentlist.addAll(a.commentlist);
		}
		if (b != null) {
			for (CommentVO c : b.commentlist) {
				boolean known = false;
				for (CommentVO m : merged.commentlist) {
					// A comment counts as present when a merged comment has the same non-null id,
					// so a comment in b with a null id is always added, while one repeated within
					// b is added only once.
					known |= m.getId() != null && m.getId().equals(c.getId());
				}
				if (!known) {
					merged.commentlist.add(c);
				}
			}
		}
		return merged;
	}
}
