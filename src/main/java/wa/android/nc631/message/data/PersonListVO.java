package wa.android.nc631.message.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of persons for the person pickers.
 */
public class PersonListVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PersonVO> personlist;

	/** Reads the persons listed under key (e.g. "person") of the reply's list map. */
	public void setAttributes(Map map, String key) {
		personlist = new ArrayList<PersonVO>();
		if (map == null) {
			return;
		}
		Object items = map.get(key);
		if (items instanceof Map) {
			add((Map) items);
		} else if (items instanceof List) {
			for (Object o : (List) items) {
				if (o instanceof Map) {
					add((Map) o);
				}
			}
		}
	}

	private void add(Map m) {
		PersonVO p = new PersonVO();
		p.setAttributes(m);
		personlist.add(p);
	}

	public List<PersonVO> getPersonlist() {
		return personlist;
	}

	public void setPersonlist(List<PersonVO> personlist) {
		this.personlist = personlist;
	}
}
