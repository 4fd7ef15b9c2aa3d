/*
 * Lists refer records for a form field in a paged, searchable list built on PickerListActivity and
 * returns the tapped record to the caller. Intent extras supply the refer, org, field name and
 * relate filter. requestPage sends them with the search condition through ReferValuesRequester,
 * and onReply adds each page through showPage. When no relate filter is given and a saved history
 * exists, the list opens on that history without paging instead of on the first page. Picking a
 * record puts it at the front of a per-refer history, stored in shared preferences as a
 * Base64-encoded serialized list.
 */
package wa.android.crm.commonform.view.refer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.common.utils.Base64;
import wa.android.crm.commonform.activity.PickerListActivity;
import wa.android.libs.commonform.data.ArchiveListVO;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.RelateFomula;
import wa.android.libs.commonform.dataprovider.ReferValuesRequester;
import wa.android.yonyoucrm.R;

/**
 * The refer picker of a form field: the records of the field's refer ("referto"), searched by a
 * condition, 25 a page, restricted by the form's relate filters. Without a relate filter it opens on
 * the records picked before for this refer; a tap picks a record and returns result 3 with "refervalue" (ArchiveVO).
 */
public class ReferValuesActivity extends PickerListActivity {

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
	private NameRowAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
			// Anything that is not a List leaves relateFilter null, which also allows the history
			// view.
			relateFilter = (List<RelateFomula>) filter;
		}
		// The last argument is "refer" plus referto's hash code, so each refer gets its own value.
		setUp(getString(R.string.choose) + (itemname == null ? "" : itemname), R.string.searchHint, "refer"
				+ (referto == null ? "" : referto).hashCode());
		adapter = new NameRowAdapter(this, referList);
		staffListView.setAdapter(adapter);
		pageByStartline(ReferValuesRequester.PAGE_SIZE);
		staffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the row id and checks its bounds, so a row outside referList is ignored.
				if (id >= 0 && id < referList.size()) {
					pick(referList.get((int) id));
				}
			}
		});

		List<ArchiveVO> history = getSavedHistory();
		// With a relate filter, the filtered first page: the history may hold records outside the filter.
		if (relateFilter == null && history != null && !history.isEmpty()) {
			referList.addAll(history);
			adapter.notifyDataSetChanged();
			// History is not a server page, so loading more is turned off; a search afterwards
			// goes through firstPage.
			staffListView.setCanLoad(false);
			showStaffListview();
			noDataPanel.setVisibility(View.GONE);
		} else {
			firstPage();
		}
	}

	/** Sends the request for the page starting at startline, with the current condition. */
	@Override
	protected void requestPage(int startline) {
		// Each page gets a new requester carrying the relate filter and the caller's extras;
		// extras missing from the intent come through as null.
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
		// A new condition restarts from the first page, which also leaves the history list.
		firstPage();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onReply(Message msg) {
		if (msg.what == 0) {
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			ArchiveListVO list = map == null ? null : (ArchiveListVO) map.get("referlist");
			List<ArchiveVO> page = list == null ? null : list.getArchivelist();
			// More pages are offered only when this page came back full; a null page or one
			// shorter than PAGE_SIZE ends loading.
			showPage(referList, page, adapter, page != null && page.size() >= ReferValuesRequester.PAGE_SIZE);
		}
	}

	@Override
	protected void onFailed(int what) {
		// A failure shows the no-data view only when nothing is listed yet; rows already shown
		// stay.
		if (!up && referList.isEmpty()) {
			showNoDataView();
		}
	}

	/** Returns the record (result 3, "refervalue") and keeps it first in this refer's history. */
	private void pick(ArchiveVO archive) {
		// The flag is set before the record is stored, so the history holds it as selected;
		// getSavedHistory clears the flag on load.
		archive.setIsSelected(true);
		if (TextUtils.isEmpty(archive.getReferto())) {
			// A record without its own refer takes this picker's referto.
			archive.setReferto(referto);
		}
		saveHistory(archive);
		Intent intent = getIntent();
		// The launching intent is reused as the result, so the caller gets its own extras back
		// along with "refervalue".
		intent.putExtra("refervalue", archive);
		setResult(RESULT_PICKED, intent);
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
			// Any read or decode failure is logged and treated as no history.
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
		// Walks backwards so that removals do not shift the indexes still to be visited; a record
		// with a null id is never deduplicated.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (picked.getId() != null && picked.getId().equals(list.get(i).getId())) {
				list.remove(i);
			}
		}
		list.add(0, picked);
		// Drops the oldest entries to keep at most HISTORY_SIZE.
		while (list.size() > HISTORY_SIZE) {
			list.remove(list.size() - 1);
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// Copied into an ArrayList, so the stored object is always an ArrayList whatever list
			// type getSavedHistory returned.
			oos.writeObject(new ArrayList<ArchiveVO>(list));
			oos.close();
			String base64 = new String(Base64.encodeBase64(bos.toByteArray()));
			// commit writes synchronously; a failure is only logged, and the pick still returns
			// its result.
			getSharedPreferences(getKey(HISTORY_KEY), Context.MODE_PRIVATE).edit()
					.putString(referto == null ? "" : referto, base64).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
