/*
 * Shows every draft LocalStorageUtil holds, flattened from all its groups into one list. The
 * adapter and the click listener both read that list directly, so a list position is always a
 * draft index. onCreate only wires the views, while onResume refills the list each time the screen
 * becomes visible.
 */
package wa.android.libs.cache.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wa.android.common.activity.BaseActivity;
import wa.android.localstorage.DataItem;
import wa.android.localstorage.LocalStorageUtil;
import wa.android.yonyoucrm.R;

/**
 * 本地暂存: the drafts kept on the device, each with the time it was kept and its description; a
 * tap opens the draft in its screen. Says so when there are none.
 */
public class CacheDataActivity extends BaseActivity {

	/**
	 * Shared by the adapter and the click listener; it is only changed in onResume, followed by
	 * notifyDataSetChanged.
	 */
	private final List<DataItem> drafts = new ArrayList<DataItem>();

	private DraftAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cachedata);
		((TextView) findViewById(R.id.common_title_crm_title)).setText(R.string.settings_cache_title);
		findViewById(R.id.common_title_crm_bkbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.cache_list);
		// The ListView swaps in this view whenever getCount returns 0.
		list.setEmptyView(findViewById(R.id.cache_empty));
		adapter = new DraftAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header rows, so position indexes drafts as it is.
				LocalStorageUtil.sendData(CacheDataActivity.this, drafts.get(position));
			}
		});
	}

	/** Read again each time, since a draft opened and sent is gone when this screen comes back. */
	@Override
	protected void onResume() {
		super.onResume();
		drafts.clear();
		// The map's keys are ignored and its groups are concatenated in the map's iteration order.
		for (List<DataItem> items : LocalStorageUtil.getDataFromCache(this).values()) {
			drafts.addAll(items);
		}
		// Without this notification the ListView would keep showing the count and rows it had
		// before the refill.
		adapter.notifyDataSetChanged();
	}

	private class DraftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return drafts.size();
		}

		@Override
		public DataItem getItem(int position) {
			return drafts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they do not stay with a draft across refills.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Passing parent with attach false gives the row its layout params from the list
				// without adding it to the list.
				convertView = LayoutInflater.from(CacheDataActivity.this).inflate(R.layout.layout_cachedata_item, parent, false);
			}
			// The first description row is the time the draft was kept, the others describe it.
			List<String> desc = getItem(position).getDescData();
			String time = "";
			StringBuilder text = new StringBuilder();
			if (desc != null) {
				// Example: rows ["10:00", "Visit", "", null, "Call"] give the time "10:00" and the
				// text "Visit\nCall", since empty and null rows after the first are dropped.
				for (int i = 0; i < desc.size(); i++) {
					String row = desc.get(i);
					if (i == 0) {
						time = row == null ? "" : row;
					} else if (row != null && row.length() > 0) {
						text.append(text.length() > 0 ? "\n" : "").append(row);
					}
				}
			}
			((TextView) convertView.findViewById(R.id.cache_time)).setText(time);
			((TextView) convertView.findViewById(R.id.cache_desc)).setText(text);
			return convertView;
		}
	}
}
