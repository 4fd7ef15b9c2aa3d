/*
 * Turns a reply map into PersonVO objects, one per element of its person list, in the reply's
 * order.
 */
package wa.android.Contacts.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The people of one reply: {person: [person maps]}. */
public class PersonListVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PersonVO> personList = new ArrayList<PersonVO>();

	public void setAttributes(Map map) {
		// Each call makes a new list, so a second call replaces rather than appends. A null map,
		// or a missing or non-list person value, leaves the list empty; an element that is not a
		// map throws ClassCastException.
		personList = new ArrayList<PersonVO>();
		Object persons = map == null ? null : map.get("person");
		if (persons instanceof List) {
			for (Object o : (List) persons) {
				PersonVO person = new PersonVO();
				person.setAttributes((Map) o);
				personList.add(person);
			}
		}
	}

	public List<PersonVO> getPersonList() {
		return personList;
	}
}
