package wa.android.crm.commonform.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.crm.schedule.data.DayEventVO;
import wa.android.libs.commonform.data.ArchiveListVO;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.dataprovider.ReferValuesRequester;
import wa.android.libs.commonform.util.Constants;
import wa.android.libs.commonform.view.CheckRowView;
import wa.android.libs.listview.WALoadListView;
import wa.android.yonyoucrm.R;

/**
 * The picker of a schedule event for a form's schedule field: the events of the refer
 * "日程", searched by theme, 25 a page. A tap returns result 8 with "refervalue"
 * (DayEventVO).
 */
public class ReferEventListActivity extends SerarchListActivity {

	public static final int RESULT_EVENT = 8;
	public static final String REFERTO = "日程";

	private final List<ArchiveVO> events = new ArrayList<ArchiveVO>();
	private EventAdapter adapter;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(wa.android.libs.commonform.R.layout.cf_activity_referlist);
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				Map<String, Object> map = msg.obj instanceof Map ? (Map<String, Object>) msg.obj : null;
				switch (msg.what) {
				case 0:
					updateList(map);
					break;
				case 4: {
					ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) map.get("exception");
					if (ex != null && !ex.getMessageList().isEmpty()) {
						toastMsg(ex.getMessageList().get(0));
					}
					break;
				}
				case 5: {
					ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) map.get("flagexception");
					if (ex != null && !ex.getFlagmessageList().isEmpty()) {
						toastMsg(ex.getFlagmessageList().get(0));
					}
					break;
				}
				case -10:
					toastMsg(R.string.net_error);
					if (events.isEmpty()) {
						showNoDataView();
					}
					break;
				default:
					break;
				}
				progress.dismiss();
				staffListView.onRefreshComplete();
			}
		};
		initView();
		titleview.setText(R.string.refer_event_title);
		searchEditText.setHint(R.string.searchHint);
		storyKey = "referevent";
		histryListView.initData(storyKey);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		adapter = new EventAdapter(this, events);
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
				if (id >= 0 && id < events.size()) {
					ArchiveVO a = events.get((int) id);
					Intent intent = getIntent();
					intent.putExtra("refervalue", new DayEventVO(a.getId(), a.getName()));
					setResult(RESULT_EVENT, intent);
					finish();
				}
			}
		});
		progress.show();
		requestPage(1);
	}

	private void requestPage(int startline) {
		new ReferValuesRequester(this, handler).getReferValues(Constants.getOrgId(this), REFERTO, condition,
				String.valueOf(startline));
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
				events.clear();
				adapter.notifyDataSetChanged();
				showNoDataView();
			}
			return;
		}
		if (!up) {
			events.clear();
		}
		events.addAll(page);
		adapter.notifyDataSetChanged();
		staffListView.setCanLoad(page.size() >= ReferValuesRequester.PAGE_SIZE);
		staffListView.setVisibility(View.VISIBLE);
		noDataPanel.setVisibility(View.GONE);
	}

	private static class EventAdapter extends BaseAdapter {
		private final Context context;
		private final List<ArchiveVO> list;

		EventAdapter(Context context, List<ArchiveVO> list) {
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
