/*
 * Shows up to ten recent strings followed by a fixed "all" entry, and keeps them in the hosting
 * Activity's private SharedPreferences. Each entry is stored under a key made of a prefix plus its
 * index from 0 to 9; the prefix is the hash of a fixed name, joined with a store key if one is
 * set. The list is loaded on attach or when the store key is set, changed in memory by addHistory
 * and by the adapter's delete icon, and written back on detach. The same LinkedList is passed to
 * the adapter, so both edit one list.
 */
package wa.android.libs.historylist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.LinkedList;

import wa.android.common.libs.R;

public class HistoryListView extends ListView implements
		AdapterView.OnItemClickListener {

	private static final String PREFERENCE_PRE_KEY = "history_list";
	/**
	 * This is the maximum number of stored entries; the list in memory can hold one more, the
	 * trailing "all" label.
	 */
	private static final int HISTORY_LENGTH = 10;

	private Activity mActivity;
	private HistoryListViewAdapter adapter;
	private LinkedList<String> history;
	private SharedPreferences preferences;
	private OnHistoryItemClickListener listener;
	private String pre_key;
	private String strStoreKey;

	public HistoryListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HistoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HistoryListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

		// getPreferences needs an Activity, so any other context throws during construction.
		if (context instanceof Activity) {
			mActivity = (Activity) context;
			preferences = mActivity.getPreferences(Context.MODE_PRIVATE);
			history = new LinkedList<String>();
			adapter = new HistoryListViewAdapter(mActivity, history,
					preferences);
			pre_key = "" + PREFERENCE_PRE_KEY.hashCode();

		} else {
			throw new RuntimeException("historylistview只能在activity下使用");
		}
		// These call super because this class's own setAdapter and setOnItemClickListener throw.
		super.setAdapter(adapter);
		super.setOnItemClickListener(this);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// initHistoryData always appends the "all" entry, so a list already loaded by setStoreKey
		// before attach is not loaded again here.
		if (history.size() == 0)
			initHistoryData();

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		storeHistory();
	}
	
	public void setStoreKey(String key)
	{
		strStoreKey = key;
		// The prefix becomes the hash of the fixed name plus the key, and the adapter gets it too
		// so that its deletions hit the same preference keys.
		pre_key = "" + (PREFERENCE_PRE_KEY + strStoreKey).hashCode(); 
		adapter.setPreKey(pre_key);
		initHistoryData();
		
	}

	public void setOnHistoryItemClick(OnHistoryItemClickListener listener) {
		this.listener = listener;
	}

	private void initHistoryData() {
		history.clear();
		for (int i = 0; i < HISTORY_LENGTH; i++) {
			String strHistory = preferences.getString(pre_key + i, null);
			// Loading stops at the first missing index, so entries stored after a gap are not
			// read.
			if (strHistory == null)
				break;
			history.add(strHistory);
		}
		history.add(getContext().getString(R.string.all));
		adapter.notifyDataSetChanged();
	}

	private void storeHistory() {
		SharedPreferences.Editor edit = preferences.edit();
		// The loop skips the last element, the "all" label; for example, a list of size 5 writes
		// keys 0 to 3.
		for (int i = 0; i < history.size() - 1; i++) {
			edit.putString(pre_key + i, history.get(i));
		}
		// Drop stale entries left behind by deleted items
		for (int i = Math.max(history.size() - 1, 0); i < HISTORY_LENGTH; i++) {
			// Continuing that example, keys 4 to 9 are removed; Math.max keeps the start at 0 when
			// the list is empty.
			edit.remove(pre_key + i);
		}
		edit.commit();
	}

	public void addHistory(String strHistory) {
		if (strHistory == null
				|| "".equals(strHistory)
				|| getResources().getString(R.string.all).equals(strHistory))
			return;
		// The stored entries are loaded first so that the new entry goes on top of them.
		if (history.size() == 0)
			initHistoryData();
		int indexOf = history.indexOf(strHistory);
		if (indexOf >= 0) {
			String remove = history.remove(indexOf);
			history.addFirst(remove);
		} else {
			history.addFirst(strHistory);
			// More than 11 elements means 10 real entries plus "all" were exceeded; removing index
			// size-2 drops the oldest real entry and keeps "all" last.
			if (history.size() > HISTORY_LENGTH + 1)
				history.remove(history.size() - 2);
		}
		adapter.notifyDataSetChanged();
	}

	@Deprecated
	public void setAdapter(ListAdapter adapter) {
		throw new RuntimeException("不要在HistoryListView中调用setAdapter");
	}

	@Deprecated
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		throw new RuntimeException(
				"不要在HistoryListView中调用setOnItemClickListener");
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (listener != null) {
			String itemAtPosition = (String) parent
					.getItemAtPosition(position);
			// Choosing the "all" row passes an empty string to the listener.
			if (getResources().getString(R.string.all).equals(itemAtPosition))
				itemAtPosition = "";
			listener.onHistoryItemClick(itemAtPosition);
		}
	}
}
