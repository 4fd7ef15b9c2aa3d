/*
 * Binds each string of the shared history list to an inflated row with a delete icon. Tapping the
 * icon removes that element from the list and its preference key, then refreshes the list.
 */
package wa.android.libs.historylist;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import wa.android.common.libs.R;

public class HistoryListViewAdapter extends BaseAdapter {
	private List<String> his;
	private List<String> data;
	private LayoutInflater mInflater;
	private SharedPreferences preferences;
	/**
	 * This is the same default prefix that HistoryListView uses before a store key is set.
	 */
	private String preKey = "" + "history_list".hashCode();

	public HistoryListViewAdapter(Context context, List<String> data, SharedPreferences preferences) {
		this.preferences = preferences;
		this.data = data;

		mInflater = LayoutInflater.from(context);
	}

	/** The prefix of the history's preference keys, which HistoryListView changes with its store key. */
	void setPreKey(String preKey) {
		this.preKey = preKey;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = mInflater.inflate(R.layout.search_list_item_1, null);
		TextView tv = (TextView) view.findViewById(R.id.search_list_item_text);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.delete_history);
		tv.setText(data.get(position));
		// The last row is the "all" entry and cannot be deleted
		if (position != data.size() - 1) {
			imageView.setVisibility(View.VISIBLE);
		}

		imageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// position was captured when the row was bound, and notifyDataSetChanged makes the
				// list bind its rows again, so later taps use the current indices.
				data.remove(position);
				// This removes the key with the same index as the row; storeHistory in
				// HistoryListView rewrites the keys from the list on detach.
				preferences.edit()
						.remove(preKey + position)
						.commit();
				notifyDataSetChanged();
			}
		});

		return view;
	}
}
