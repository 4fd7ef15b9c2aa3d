package wa.android.crm.commonform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.crm.schedule.data.DayEventVO;
import wa.android.libs.commonform.data.ArchiveListVO;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.dataprovider.ReferValuesRequester;
import wa.android.libs.commonform.util.Constants;
import wa.android.yonyoucrm.R;

/**
 * The picker of a schedule event for a form's schedule field: the events of the refer
 * "日程", searched by theme, 25 a page. A tap returns result 8 with "refervalue"
 * (DayEventVO).
 */
public class ReferEventListActivity extends PickerListActivity {

	public static final int RESULT_EVENT = 8;
	public static final String REFERTO = "日程";

	/**
	 * The adapter and showPage share this one list and change it in place, so it is never
	 * reassigned.
	 */
	private final List<ArchiveVO> events = new ArrayList<ArchiveVO>();
	private NameRowAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp(getString(R.string.refer_event_title), R.string.searchHint, "referevent");
		adapter = new NameRowAdapter(this, events);
		staffListView.setAdapter(adapter);
		pageByStartline(ReferValuesRequester.PAGE_SIZE);
		staffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ids outside the rows, such as a negative one, are ignored and nothing is
				// returned.
				if (id >= 0 && id < events.size()) {
					ArchiveVO a = events.get((int) id);
					Intent intent = getIntent();
					// Only the id and name of the picked row reach the caller.
					intent.putExtra("refervalue", new DayEventVO(a.getId(), a.getName()));
					setResult(RESULT_EVENT, intent);
					finish();
				}
			}
		});
		// The first load goes straight to requestPage, not firstPage, so it keeps the handler made
		// in onCreate.
		progress.show();
		requestPage(1);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onReply(Message msg) {
		// Only what 0 carries a page; any other non-failure reply is ignored.
		if (msg.what == 0) {
			Map<String, Object> map = msg.obj instanceof Map ? (Map<String, Object>) msg.obj : null;
			ArchiveListVO list = map == null ? null : (ArchiveListVO) map.get("referlist");
			List<ArchiveVO> page = list == null ? null : list.getArchivelist();
			// A full page means another may follow. For example, with PAGE_SIZE rows back, pulling
			// up stays on; with fewer, it turns off.
			showPage(events, page, adapter, page != null && page.size() >= ReferValuesRequester.PAGE_SIZE);
		}
	}

	@Override
	protected void onFailed(int what) {
		// A network failure with nothing shown gives the no-data view; rows already shown are
		// kept.
		if (what == -10 && events.isEmpty()) {
			showNoDataView();
		}
	}

	@Override
	protected void requestPage(int startline) {
		// condition is the inherited search text, and the start line is sent as a string.
		new ReferValuesRequester(this, handler).getReferValues(Constants.getOrgId(this), REFERTO, condition,
				String.valueOf(startline));
	}

	@Override
	protected void searchOnKeyListener() {
		super.searchOnKeyListener();
		firstPage();
	}
}
