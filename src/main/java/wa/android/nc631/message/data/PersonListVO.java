/*
 * Turns one list map of a reply into PersonVO objects, one per entry under the given key.
 */
package wa.android.nc631.message.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * One page of persons for the person pickers.
 */
public class PersonListVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PersonVO> personlist;

	/** Reads the persons listed under key (e.g. "person") of the reply's list map. */
	public void setAttributes(Map map, String key) {
		// Each call starts a fresh list, so it replaces the previous page rather than adding to
		// it.
		personlist = new ArrayList<PersonVO>();
		for (Map<?, ?> m : MapReader.maps(map, key)) {
			PersonVO p = new PersonVO();
			// Each person reads its own map through PersonVO.setAttributes, which takes the id and
			// name first.
			p.setAttributes(m);
			personlist.add(p);
		}
	}

	public List<PersonVO> getPersonlist() {
		return personlist;
	}

	public void setPersonlist(List<PersonVO> personlist) {
		this.personlist = personlist;
	}
}
