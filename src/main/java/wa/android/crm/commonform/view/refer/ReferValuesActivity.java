package wa.android.crm.commonform.view.refer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.common.utils.Base64;
import wa.android.crm.commonform.activity.SerarchListActivity;
import wa.android.libs.commonform.data.ArchiveListVO;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.RelateFomula;
import wa.android.libs.commonform.dataprovider.ReferValuesRequester;
import wa.android.libs.commonform.view.CheckRowView;
import wa.android.libs.listview.WALoadListView;
import wa.android.yonyoucrm.R;

/**
 * The refer picker of a form field: the records of the field's refer ("referto"), searched by a
 * condition, 25 a page, restricted by the form's relate filters. It opens on the records picked
 * before for this refer; a tap picks a record and returns result 3 with "refervalue" (ArchiveVO).
 */
public class ReferValuesActivity extends SerarchListActivity {

	public static final int RESULT_PICKED = 3;
	/** Records picked before, per refer, at most this many. */
	public static final int HISTORY_SIZE = 20;
	/** The preferences file (under getKey) of the records picked before. */
	public static final String HISTORY_KEY = "histryrefer";

	private String referto;
	private String orgid;
	private String itemname;
	private boolean hasRelateFilter;
	private List<RelateFomula> relateFilter;
	private final List<ArchiveVO> referList = new ArrayList<ArchiveVO>();
	private ArchiveAdapter adapter;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(wa.android.libs.commonform.R.layout.cf_activity_referlist);
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					updateList((Map<String, Object>) msg.obj);
					break;
				case 4: {
					ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) ((Map<String, Object>) msg.obj)
							.get("exception");
					if (ex != null && !ex.getMessageList().isEmpty()) {
						toastMsg(ex.getMessageList().get(0));
					}
					listFailed();
					break;
				}
				case 5: {
					ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) ((Map<String, Object>) msg.obj)
							.get("flagexception");
					if (ex != null && !ex.getFlagmessageList().isEmpty()) {
						toastMsg(ex.getFlagmessageList().get(0));
					}
					listFailed();
					break;
				}
				case -10:
					toastMsg(R.string.net_error);
					listFailed();
					break;
				default:
					break;
				}
				progress.dismiss();
				staffListView.onRefreshComplete();
			}
		};
		initView();
		initData();
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		Intent intent = getIntent();
		referto = intent.getStringExtra("referto");
		orgid = intent.getStringExtra("orgid");
		itemname = intent.getStringExtra("itemname");
		hasRelateFilter = intent.getBooleanExtra("hasRelateFilter", false);
		Object filter = intent.getSerializableExtra("relatefilter");
		if (filter instanceof List) {
			relateFilter = (List<RelateFomula>) filter;
		}
		titleview.setText(getString(R.string.choose) + (itemname == null ? "" : itemname));
		searchEditText.setHint(R.string.searchHint);
		storyKey = "refer" + (referto == null ? "" : referto).hashCode();
		histryListView.initData(storyKey);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		adapter = new ArchiveAdapter(this, referList);
		staffListView.setAdapter(adapter);
		staffListView.setOnRefreshListener(new WALoadListView.OnRefreshListener() {
			@Override
			public void onUpRefresh() {
				up = false;
				pageCount = 1;
				requestPage(1);
			}

			@Override
			public void onDownRefresh() {
				up = true;
				requestPage(pageCount * ReferValuesRequester.PAGE_SIZE + 1);
				pageCount++;
			}
		});
		staffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (id >= 0 && id < referList.size()) {
					pick(referList.get((int) id));
				}
			}
		});

		List<ArchiveVO> history = getSavedHistory();
		if (history != null && !history.isEmpty()) {
			referList.addAll(history);
			adapter.notifyDataSetChanged();
			staffListView.setCanLoad(false);
			showStaffListview();
			noDataPanel.setVisibility(View.GONE);
		} else {
			up = false;
			pageCount = 1;
			progress.show();
			requestPage(1);
		}
	}

	/** Sends the request for the page starting at startline, with the current condition. */
	private void requestPage(int startline) {
		ReferValuesRequester requester = new ReferValuesRequester(this, "WA00053", handler, hasRelateFilter);
		requester.setRelateFilter(relateFilter);
		Intent intent = getIntent();
		requester.addParam("itemkey", intent.getStringExtra("itemkey"));
		requester.addParam("subbnstype", intent.getStringExtra("subbnstype"));
		requester.addParam("pk_value", intent.getStringExtra("pk_value"));
		requester.addParam("customerid", intent.getStringExtra("customerid"));
		requester.getReferValues(orgid, referto, condition, String.valueOf(startline));
	}

	@Override
	protected void searchOnKeyListener() {
		super.searchOnKeyListener();
		up = false;
		pageCount = 1;
		progress.show();
		requestPage(1);
	}

	private void updateList(Map<String, Object> map) {
		ArchiveListVO list = map == null ? null : (ArchiveListVO) map.get("referlist");
		List<ArchiveVO> page = list == null ? null : list.getArchivelist();
		if (page == null || page.isEmpty()) {
			if (up) {
				toastMsg(R.string.no_more_data);
				staffListView.setCanLoad(false);
			} else {
				referList.clear();
				adapter.notifyDataSetChanged();
				showNoDataView();
			}
			return;
		}
		if (!up) {
			referList.clear();
		}
		referList.addAll(page);
		adapter.notifyDataSetChanged();
		staffListView.setCanLoad(page.size() >= ReferValuesRequester.PAGE_SIZE);
		staffListView.setVisibility(View.VISIBLE);
		noDataPanel.setVisibility(View.GONE);
	}

	private void listFailed() {
		if (!up && referList.isEmpty()) {
			showNoDataView();
		}
		if (up) {
			// The page that failed is asked for again by the next load.
			pageCount = Math.max(1, pageCount - 1);
		}
	}

	/** Returns the record (result 3, "refervalue") and keeps it first in this refer's history. */
	private void pick(ArchiveVO archive) {
		archive.setIsSelected(true);
		if (TextUtils.isEmpty(archive.getReferto())) {
			archive.setReferto(referto);
		}
		saveHistory(archive);
		Intent intent = getIntent();
		intent.putExtra("refervalue", archive);
		setResult(RESULT_PICKED, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@SuppressWarnings("unchecked")
	private List<ArchiveVO> getSavedHistory() {
		List<ArchiveVO> list = null;
		try {
			SharedPreferences pre = getSharedPreferences(getKey(HISTORY_KEY), Context.MODE_PRIVATE);
			String base64 = pre.getString(referto == null ? "" : referto, "");
			if (!TextUtils.isEmpty(base64)) {
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decodeBase64(base64
						.getBytes())));
				list = (List<ArchiveVO>) ois.readObject();
				ois.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list != null) {
			for (ArchiveVO a : list) {
				a.setIsSelected(false);
			}
		}
		return list;
	}

	private void saveHistory(ArchiveVO picked) {
		List<ArchiveVO> list = getSavedHistory();
		if (list == null) {
			list = new ArrayList<ArchiveVO>();
		}
		for (int i = list.size() - 1; i >= 0; i--) {
			if (picked.getId() != null && picked.getId().equals(list.get(i).getId())) {
				list.remove(i);
			}
		}
		list.add(0, picked);
		while (list.size() > HISTORY_SIZE) {
			list.remove(list.size() - 1);
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(new ArrayList<ArchiveVO>(list));
			oos.close();
			String base64 = new String(Base64.encodeBase64(bos.toByteArray()));
			getSharedPreferences(getKey(HISTORY_KEY), Context.MODE_PRIVATE).edit()
					.putString(referto == null ? "" : referto, base64).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The picker's rows: the record's name. */
	private static class ArchiveAdapter extends BaseAdapter {
		private final Context context;
		private final List<ArchiveVO> list;

		ArchiveAdapter(Context context, List<ArchiveVO> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckRowView row = convertView instanceof CheckRowView ? (CheckRowView) convertView : new CheckRowView(
					context);
			row.setCheckVisible(false);
			row.setTexts(list.get(position).getName(), null);
			return row;
		}
	}
}
