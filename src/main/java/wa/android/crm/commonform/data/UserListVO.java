/*
 * Parses one page of users from a reply map into UserVO objects, each filled by PersonVO's
 * setAttributes.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * One page of users for the user picker.
 */
public class UserListVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until setAttributes or setReferlist runs.
	 */
	private List<UserVO> referlist;

	/** Reads the users under key (the reply's "person" list). */
	public void setAttributes(Map map, String key) {
		// Replaced on each call, so a second page does not append to the first; a caller that
		// wants every page must merge the pages itself.
		referlist = new ArrayList<UserVO>();
		for (Map<?, ?> m : MapReader.maps(map, key)) {
			UserVO user = new UserVO();
			user.setAttributes(m);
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
