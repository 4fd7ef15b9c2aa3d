/*
 * Turns the screen's list of PersonVO into rows. The letter index is computed by linear scans over
 * that same list, so the list must already be sorted by letter (PersonPinyinComparator) for the
 * headers to fall on the first row of each group. Taps on a row's locate button leave the adapter
 * only as a handler message carrying the person's id.
 */
package wa.android.Contacts.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wa.android.Contacts.data.ItemVO;
import wa.android.Contacts.data.PersonVO;
import wa.android.libs.contacts.R;

/**
 * The address book's rows, in the list's order (sorted by index letter): the letter over the first
 * person of each letter, the name (first item) and the other items on one line. A row's 定位
 * button sends the handler what 11 with the person's id (find the person by push).
 */
public class PhoneBookListAdapter extends BaseAdapter implements SectionIndexer {

	/** What a row's 定位 button sends, with the person's id. */
	public static final int WHAT_SEARCH_PERSON = 11;

	private final Context context;
	private final List<PersonVO> list;
	private final Handler handler;

	/** list is the screen's own list, which it refills; listview is the list the rows are shown in. */
	public PhoneBookListAdapter(Context context, List<PersonVO> list, Handler handler, ListView listview) {
		this.context = context;
		// The list is held by reference, so refills by the screen appear after
		// notifyDataSetChanged.
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PersonVO getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so every view below is set again on each call.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.contacts_phonebook_item, parent, false);
		final PersonVO person = list.get(position);
		TextView catalog = (TextView) view.findViewById(R.id.phonebook_catalog);
		String letter = person.getSortLetters();
		// The letter header shows only on the first row of its letter. For example, with letters
		// A, A, B the headers appear at positions 0 and 2.
		if (letter != null && position == getPositionForSection(letter.charAt(0))) {
			catalog.setText(letter);
			catalog.setVisibility(View.VISIBLE);
		} else {
			catalog.setVisibility(View.GONE);
		}
		List<ItemVO> items = person.getItemlist();
		((TextView) view.findViewById(R.id.phonebook_name)).setText(items.isEmpty() ? "" : items.get(0).getDisplayvalue());
		// Joins the non-empty values after the name with two spaces. For example, items Li, empty,
		// Sales, 138 give "Sales  138".
		StringBuilder info = new StringBuilder();
		for (int i = 1; i < items.size(); i++) {
			String value = items.get(i).getDisplayvalue();
			if (value == null || value.length() == 0) {
				continue;
			}
			if (info.length() > 0) {
				info.append("  ");
			}
			info.append(value);
		}
		((TextView) view.findViewById(R.id.phonebook_info)).setText(info);
		// The listener is set on every call; otherwise a recycled row would keep the previous
		// person's id.
		view.findViewById(R.id.phonebook_locate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(WHAT_SEARCH_PERSON, person.getPsnid()));
			}
		});
		return view;
	}

	/** The letters of the people shown, in order. */
	@Override
	public Object[] getSections() {
		// Each letter is kept once, in first-seen order, and null letters are left out. The
		// contains check makes this quadratic in the list size.
		List<String> sections = new ArrayList<String>();
		for (PersonVO person : list) {
			if (person.getSortLetters() != null && !sections.contains(person.getSortLetters())) {
				sections.add(person.getSortLetters());
			}
		}
		return sections.toArray();
	}

	/** The position of the first person whose letter is the char section, or -1 when none has it. */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			String letter = list.get(i).getSortLetters();
			// Only the first char of the upper-cased letter is compared, and the scan runs from
			// the top, so the first match wins.
			if (letter != null && letter.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	/** The letter (as a char) of the person at position. */
	@Override
	public int getSectionForPosition(int position) {
		String letter = list.get(position).getSortLetters();
		// A person without a letter reports '#'.
		return letter == null ? '#' : letter.charAt(0);
	}
}
