/*
 * Comparator for sorting the address book before PhoneBookListAdapter shows it, so that people
 * with the same letter sit together.
 */
package wa.android.Contacts.utils;

import java.util.Comparator;

import wa.android.Contacts.data.PersonVO;
import wa.android.libs.commonform.util.pinyin4jUtils;

/**
 * Orders people by their index letter, "#" after Z, then by the pinyin of the name (the first
 * item's value).
 */
public class PersonPinyinComparator implements Comparator<PersonVO> {

	@Override
	public int compare(PersonVO o1, PersonVO o2) {
		String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		// Letters are compared as whole strings. Null and "#" both count as "#", so two such
		// people fall through to the name comparison. For example, B against "#" returns -1, so B
		// comes first.
		if (!l1.equals(l2)) {
			if ("#".equals(l1)) {
				return 1;
			}
			if ("#".equals(l2)) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		return pinyin(o1).compareTo(pinyin(o2));
	}

	private static String pinyin(PersonVO person) {
		// A person with no fields sorts as the empty string, ahead of any name with the same
		// letter.
		if (person.getItemlist().isEmpty()) {
			return "";
		}
		return pinyin4jUtils.hanziToPinyin(person.getItemlist().get(0).getDisplayvalue(), "");
	}
}
