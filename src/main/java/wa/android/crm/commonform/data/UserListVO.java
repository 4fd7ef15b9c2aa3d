package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of users for the user picker.
 */
public class UserListVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<UserVO> referlist;

	/** Reads the users under key (the reply's "person" list). */
	public void setAttributes(Map map, String key) {
		referlist = new ArrayList<UserVO>();
		if (map == null) {
			return;
		}
		Object list = map.get(key);
		if (list instanceof List) {
			for (Object o : (List) list) {
				if (o instanceof Map) {
					UserVO user = new UserVO();
					user.setAttributes((Map) o);
					referlist.add(user);
				}
			}
		} else if (list instanceof Map) {
			// A single entry may arrive as a map rather than a one-element list.
			UserVO user = new UserVO();
			user.setAttributes((Map) list);
			referlist.add(user);
		}
	}

	public List<UserVO> getReferlist() {
		return referlist;
	}

	public void setReferlist(List<UserVO> referlist) {
		this.referlist = referlist;
	}
}
