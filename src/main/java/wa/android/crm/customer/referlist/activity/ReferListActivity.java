/*
 * Reference picker that lists objects of one type page by page, lets the user select one, and
 * returns it to the caller. onCreate creates the handler, then calls initView, initListener and
 * initData; initData maps the incoming objectType, sets the title and adapter, and requests the
 * first page through ObjectListProvider. Each reply reaches the handler, which dismisses the
 * progress dialog and passes list data to updateList, which fills visitItemList, the list the
 * adapter shows. Searching and pull-to-refresh restart at row 1, and load-more advances pageCount.
 * Leaving with the back button or the back key returns the selection as "refervalue" with result
 * code 6.
 */
package wa.android.crm.customer.referlist.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.galnovex.utils.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.crm.commonform.activity.SerarchListActivity;
import wa.android.crm.commonform.adapter.RelevanceListAdapter;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.crm.commonform.data.MajorObjectList;
import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.crm.object.dataprovider.ObjectListProvider;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.util.Constants;
import wa.android.libs.listview.WALoadListView;

@SuppressWarnings("rawtypes")
public class ReferListActivity extends SerarchListActivity {
	private RelevanceListAdapter adapter;
	private FunInfoVO funInfo;

	/**
	 * Backing list shared with the adapter by reference, so changes here appear after
	 * notifyDataSetChanged.
	 */
	private List<MajorObjectVO> visitItemList = new ArrayList<MajorObjectVO>();

	/**
	 * The selected row, or null when nothing is selected; backWithData returns it.
	 */
	protected MajorObjectVO selectedrefer;

	private String objectType = "1";// 页面类型

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progress.setMessage(getString(R.string.Loading));
		progress.setCancelable(false);
		setContentView(wa.android.yonyoucrm.R.layout.activity_referlist);

		// Assigned before initData, which hands it to the first request.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				progress.dismiss();
				// Message codes: 0 carries a list map, and -10 shows a network error. Codes 4 and
				// 5 show the first message from the exception object stored under "exception" or
				// "flagexception", then still pass the map to updateList.
				switch (msg.what) {
				case 0:
					Map map = (Map) msg.obj;
					updateList(map);
					break;
				case -10:
					toastMsg(getResources().getString(wa.android.yonyoucrm.R.string.network_error));
					// A failed load-more is asked for again by the next one.
					if (up) {
						pageCount--;
					}
					staffListView.onRefreshComplete();
					break;
				case 4:
					Map mapforerror = (Map) msg.obj;
					ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) mapforerror.get("exception");
					toastMsg((String) ex.getMessageList().get(0));
					updateList(mapforerror);
					staffListView.onRefreshComplete();
					break;
				case 5:
					Map mapforflag = (Map) msg.obj;
					ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO) mapforflag.get("flagexception");
					toastMsg((String) exflge.getFlagmessageList().get(0));
					updateList(mapforflag);
					staffListView.onRefreshComplete();
					break;
				default:
					break;
				}

			}

		};
		initView();
		initListener();
		initData();

		histryListView.initData(storyKey);

	}

	private void updateList(Map map) {
		// The page of rows arrives under the key "formlistdata".
		MajorObjectList mlbv = (MajorObjectList) map.get("formlistdata");

		if (mlbv == null || mlbv.getMajorObjectVOList() == null || mlbv.getMajorObjectVOList().size() == 0) {

			// An empty page while loading more only stops further loading; an empty reply to a
			// search or refresh shows the empty panel, and a failure shows it only if nothing is
			// listed yet.
			if (up) {
				toastMsg(getResources().getString(wa.android.yonyoucrm.R.string.no_more_data));
				staffListView.setCanLoad(false);
			} else {
				if (mlbv != null || visitItemList.size() == 0) {
					showNoDataView();
				}
			}
			staffListView.onRefreshComplete();
			return;
		}

		List<MajorObjectVO> wlist = mlbv.getMajorObjectVOList();
		// A fresh search or refresh replaces the rows; a load-more appends them.
		if (!up || pageCount == 1) {
			visitItemList.clear();
		}
		visitItemList.addAll(wlist);
		adapter.notifyDataSetChanged();
		// A page shorter than 25 rows is taken as the last one, so load-more is switched off; a
		// full page of 25 leaves it on.
		if (wlist.size() < 25) {
			staffListView.setCanLoad(false);
		} else {
			staffListView.setCanLoad(true);
		}
		staffListView.onRefreshComplete();
		staffListView.setVisibility(View.VISIBLE);
		noDataPanel.setVisibility(View.GONE);

	}

	private void initData() {
		Intent intent = getIntent();
		objectType = intent.getStringExtra("objectType");
		String title = intent.getStringExtra("title");
		// 处理objecttype
		if (objectType != null) {
			if (objectType.equals("1")) {// 商机
				objectType = "4";
				title = getResources().getString(wa.android.yonyoucrm.R.string.crm_opportunity);
			} else if (objectType.equals("2")) {// 线索
				objectType = "2";
				title = getResources().getString(wa.android.yonyoucrm.R.string.crm_lead);
			} else if (objectType.startsWith("3")) {// 自定义
				objectType = "6";
				title = getResources().getString(wa.android.yonyoucrm.R.string.defineObj);
			} else if (objectType.equals("101")) {
				objectType = "1";
			} else if (objectType.equals("4")) {
				objectType = "7";
				title = Constants.getServiceOrderInfo(this).getName();
			}
		}
		titleview.setText(title);
		funInfo = (FunInfoVO) intent.getSerializableExtra("funinfo");

		adapter = new RelevanceListAdapter(this, visitItemList);
		adapter.setType(objectType);
		staffListView.setAdapter(adapter);

		progress.show();

		// First page: empty condition, start row "1".
		new ObjectListProvider(this, handler, objectType, funInfo).getObjectList("", "", "1");

	}

	private void initListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backWithData();
			}
		});
		staffListView.setOnRefreshListener(new WALoadListView.OnRefreshListener() {
			@Override
			public void onUpRefresh() {
				// Pull-to-refresh drops the selection and reloads from row 1 with the current
				// search condition.
				up = false;
				selectedrefer = null;
				pageCount = 1;
				new ObjectListProvider(ReferListActivity.this, handler, objectType, funInfo).getObjectList(condition,
						"", "1");
			}

			@Override
			public void onDownRefresh() {
				up = true;
				// Start row of the next page: with pageCount 1 this asks from row 26, then
				// pageCount becomes 2 and the next load-more asks from row 51.
				int startline = (pageCount * 25 + 1);
				new ObjectListProvider(ReferListActivity.this, handler, objectType, funInfo).getObjectList(condition,
						"", String.valueOf(startline));
				pageCount = pageCount + 1;
			}
		});
		staffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is used as the index into visitItemList. Tapping the selected row clears
				// the selection; tapping another row first clears every row's flag, so this
				// listener leaves only the tapped row selected.
				MajorObjectVO refer = visitItemList.get((int) id);
				if (refer.getIsSelected()) {
					refer.setIsSelected(false);
					selectedrefer = null;
				} else {

					for (MajorObjectVO re : visitItemList) {
						re.setIsSelected(false);
					}
					refer.setIsSelected(true);
					selectedrefer = refer;
				}
				adapter.notifyDataSetInvalidated();
			}
		});
	}

	@Override
	protected void searchOnKeyListener() {
		// Resets paging before a new query so that updateList replaces the list instead of
		// appending.
		super.searchOnKeyListener();
		up = false;
		pageCount = 1;
		ObjectListProvider rvr = new ObjectListProvider(this, handler, objectType, funInfo);
		progress.show();
		rvr.getObjectList(condition, "", "1");
	}

	@Override
	public void onBackPressed() {
		backWithData();
	}

	/**
	 * selectedrefer may be null here, so the caller gets a null "refervalue" when nothing was
	 * chosen.
	 */
	private void backWithData() {
		Intent intent = getIntent();
		intent.putExtra("refervalue", selectedrefer);
		setResult(6, intent);
		finish();
	}

}
