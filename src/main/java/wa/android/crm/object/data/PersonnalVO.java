/*
 * Parses the people list of a reply into User entries, in reply order. The screening panel uses
 * them as the options of its user filter, matching them by id and showing them by name.
 */
package wa.android.crm.object.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.IdNameVO;
import wa.android.libs.commonform.data.MapReader;

/**
 * The people a screening may filter by, from a reply's "userlist": {"user": [{id, name}, ...]}.
 */
public class PersonnalVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<User> userlist = new ArrayList<User>();

	public List<User> getUserlist() {
		return userlist;
	}

	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		// The list is replaced rather than appended to, so parsing a second reply never duplicates
		// people.
		userlist = new ArrayList<User>();
		for (Map m : MapReader.maps(map, "user")) {
			User user = new User();
			user.setAttributes(m);
			userlist.add(user);
		}
	}

	/** One person: id and name. */
	public static class User extends IdNameVO {
		private static final long serialVersionUID = 1L;
	}
}
