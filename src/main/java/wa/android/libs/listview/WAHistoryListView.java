/*
 * Adapts HistoryListView to the names its screens call. initData chooses the stored history by
 * key, and savedHistoryRecordData adds an entry, then copies the adapter's entries into the
 * Activity's private preferences. Item clicks reach both a listener the caller set and the
 * parent's own handling.
 */
package wa.android.libs.listview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import wa.android.libs.historylist.HistoryListView;

/**
 * The search-history overlay of a searchable list: the in-tree HistoryListView (last ten searches
 * per key, newest first, the "all" entry last) with the list API its screens use: initData(key),
 * savedHistoryRecordData(text), getItem(position) and a plain item click listener. A saved search
 * is written to the preferences at once.
 */
public class WAHistoryListView extends HistoryListView {

	private static final String PREFERENCE_PRE_KEY = "history_list";
	private static final int HISTORY_LENGTH = 10;

	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Until initData runs, the prefix includes no key, so entries saved before then share one set
	 * of keys.
	 */
	private String preKey = "" + PREFERENCE_PRE_KEY.hashCode();

	public WAHistoryListView(Context context) {
		super(context);
	}

	public WAHistoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WAHistoryListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows the history kept under key (one history per screen and key). */
	public void initData(String key) {
		// For the key "orders" the prefix is the hash of "history_listorders", and entries are
		// stored under that prefix followed by 0, 1, 2 and so on.
		preKey = "" + (PREFERENCE_PRE_KEY + key).hashCode();
		setStoreKey(key);
	}

	/** Puts text first in the history (moving it up if already there) and stores the history. */
	public void savedHistoryRecordData(String text) {
		addHistory(text);
		store();
	}

	/** The text of the row at position; the last row is the "all" entry. */
	public String getItem(int position) {
		return (String) getItemAtPosition(position);
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// The listener is only kept; onItemClick below calls it.
		itemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (itemClickListener != null) {
			itemClickListener.onItemClick(parent, view, position, id);
		}
		// The caller's listener runs first, then the parent's handling of the same click.
		super.onItemClick(parent, view, position, id);
	}

	private void store() {
		ListAdapter adapter = getAdapter();
		// getPreferences exists only on Activity, so nothing is stored from any other context.
		if (adapter == null || !(getContext() instanceof Activity)) {
			return;
		}
		SharedPreferences preferences = ((Activity) getContext()).getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		// The last adapter row is the "all" entry and is not stored: with 4 rows, 3 entries go to
		// keys 0 to 2, and an empty adapter stores none.
		int stored = Math.max(adapter.getCount() - 1, 0);
		for (int i = 0; i < stored; i++) {
			edit.putString(preKey + i, (String) adapter.getItem(i));
		}
		// Keys from the stored count up to 10 are removed, so entries left from a longer history
		// do not come back.
		for (int i = stored; i < HISTORY_LENGTH; i++) {
			edit.remove(preKey + i);
		}
		// commit writes synchronously, so the history is saved before the method returns.
		edit.commit();
	}
}
