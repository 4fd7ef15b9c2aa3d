/*
 * Built from a reply map by setAttributes. The index letter is not part of the reply: it is set
 * afterwards with setSortLetters and read by PersonPinyinComparator and PhoneBookListAdapter to
 * order and group the list. The class is Serializable so it can travel in intents, and
 * ReadAndWritePerson saves it as JSON.
 */
package wa.android.Contacts.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A person of the address book: id, shown fields (the name first) and the index letter the list
 * sorts and groups by.
 */
public class PersonVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String psnid;
	private List<ItemVO> itemlist = new ArrayList<ItemVO>();
	private String sortLetters;

	/** {psnid, item: [{itemkey, itemname, displayvalue}]}. */
	public void setAttributes(Map map) {
		psnid = (String) map.get("psnid");
		// The list is replaced, not cleared, so a missing or non-list item value leaves the person
		// with no fields.
		itemlist = new ArrayList<ItemVO>();
		Object items = map.get("item");
		if (items instanceof List) {
			for (Object o : (List) items) {
				ItemVO item = new ItemVO();
				item.setAttributes((Map) o);
				itemlist.add(item);
			}
		}
	}

	public String getPsnid() {
		return psnid;
	}

	public List<ItemVO> getItemlist() {
		return itemlist;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	@Override
	public String toString() {
		// Gives the name when there are fields, otherwise the id; a null id gives the text "null".
		return itemlist.isEmpty() ? String.valueOf(psnid) : itemlist.get(0).getDisplayvalue();
	}
}
