/*
 * Lists related items fetched page by page for the type, context and relation passed in the
 * Intent, and lets the user pick at most one to return. ActionRListProvider posts its results to
 * the Handler built in onCreate, which merges them into referList through updateList. The up flag
 * and pageCount, shared with the list base class, decide whether a result replaces the list or is
 * appended to it. Leaving by the back button or the back key returns the selection, or null, with
 * result code 4.
 */
package wa.android.libs.commonform.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.R;
import wa.android.libs.commonform.adapter.ReferTOListAdapter;
import wa.android.libs.commonform.data.ActionRefInfoVO;
import wa.android.libs.commonform.data.ActionRelatedListVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.dataprovider.ActionRListProvider;
import wa.android.libs.listview.WALoadListView;

public class ReferTOActivity extends SerarchListActivity {
	private ReferTOListAdapter adapter;
	private String type = "";
	private String contextid = "";
	private String relatetype="";
	private List<ActionRefInfoVO> referList = new ArrayList<ActionRefInfoVO>();
	private String actiontype;
	private FunInfoVO funInfo;
	private ActionRefInfoVO selectedrefer;
	@SuppressLint("HandlerLeak") @SuppressWarnings("rawtypes")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cf_activity_refertolist);
		handler = new Handler() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void handleMessage(Message msg) {
				// Every code dismisses the progress dialog and ends the refresh animation; codes 4
				// and 5 show the first message and still pass the map to updateList.
				switch (msg.what) {
				case -10:
					showNoDataView();
					progress.dismiss();
					staffListView.onRefreshComplete();
					break;
					case 0:
					{
						Map<String, Object> map = (Map<String, Object>) msg.obj;
						updateList(map);
						progress.dismiss();
						staffListView.onRefreshComplete();
						break;
					}
				case 4:
					{Map<String, Object> mapforerror = (Map<String, Object>) msg.obj;
					ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) mapforerror.get("exception");
					toastMsg(ex.getMessageList().get(0));
					updateList(mapforerror);
					progress.dismiss();
					staffListView.onRefreshComplete();
					break;
					}
				case 5:
				{Map<String, Object> mapforflag = (Map<String, Object>) msg.obj;
				ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO) mapforflag.get("flagexception");
				toastMsg(exflge.getFlagmessageList().get(0));
				updateList(mapforflag);
				progress.dismiss();
				staffListView.onRefreshComplete();
				break;
				}
				default:
					break;
				}
			}
		};
		initView();
		findViewById(R.id.layoutSearch_panel).setVisibility(View.GONE);
		initListener();
		initData();
	}
	/**
	 * An empty or missing page shows no-more-data and stops loading when appending, or shows the
	 * no-data view on a fresh load. A non-empty page replaces the list on a fresh load or is
	 * appended when paging.
	 */
	private void updateList(Map map){
		ActionRelatedListVO mlbv = (ActionRelatedListVO) map.get("actionrelatedList");
		if (mlbv == null || mlbv.getList() == null|| mlbv.getList().size() == 0) {
			if (up) {
				toastMsg(getString(R.string.no_more_data));
				staffListView.setCanLoad(false);
			} else {
				showNoDataView();
			}
		} else {
			List<ActionRefInfoVO> templist = mlbv.getList();
			if (!up) {
				referList.clear();
			}
			referList.addAll(templist);
			adapter.notifyDataSetChanged();
			// A short page means there is nothing more to load
			if (templist.size() < 25) {
				staffListView.setCanLoad(false);
			} else {
				staffListView.setCanLoad(true);
			}
			staffListView.onRefreshComplete();
			staffListView.setVisibility(View.VISIBLE);
			noDataPanel.setVisibility(View.GONE);
		}
	}
	private void initListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backWithData();
			}
		});
		staffListView
		.setOnRefreshListener(new WALoadListView.OnRefreshListener() {
			@Override
			public void onUpRefresh() {
				up = false;
				// Pull-to-refresh restarts from row 1 and resets pageCount, so the next load-more
				// asks for row 26.
				pageCount = 1;
				ActionRListProvider rvr = new ActionRListProvider(ReferTOActivity.this,componentid, handler);
				rvr.getActionRelatedList(type, contextid, relatetype, funInfo,actiontype, "1");
			}

			@Override
			public void onDownRefresh() {
				up = true;
				// Row offsets start at 1 and pages hold 25 rows, so the next page starts at i.
				int i = pageCount * 25 + 1;
				ActionRListProvider rvr = new ActionRListProvider(ReferTOActivity.this,componentid, handler);
				rvr.getActionRelatedList(type, contextid, relatetype, funInfo,actiontype, String.valueOf(i));
				// pageCount advances after the request is sent: with pageCount 1 the request asks
				// for row 26 and pageCount becomes 2, so the next request asks for row 51.
				pageCount++;
			}

		});
		staffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Uses the row id, not the position, as the index into referList, so it relies on
				// the adapter's ids matching list indexes.
				ActionRefInfoVO refer = referList.get((int) id);
				// Tapping the selected row deselects it; tapping another row clears every flag
				// first, so at most one row is selected and selectedrefer tracks it.
				if(refer.getIsSelected()){
					refer.setIsSelected(false);
					selectedrefer = null;
				}else{
					for(ActionRefInfoVO re:referList){
						re.setIsSelected(false);
					}
					refer.setIsSelected(true);
					selectedrefer = refer;
				}
				adapter.notifyDataSetInvalidated();
			}
		});


	}
	private void initData(){
		// The adapter wraps referList itself, so updateList changes that list in place and then
		// notifies the adapter.
		adapter = new ReferTOListAdapter(this, referList);
		staffListView.setAdapter(adapter);
		Intent intent=getIntent();
		type=intent.getStringExtra("type");
		contextid=intent.getStringExtra("contextid");
		actiontype="getActionRelatedList";
		relatetype=intent.getStringExtra("relatetype");
		funInfo = (FunInfoVO) intent.getSerializableExtra("funInfo");
		String itemname=intent.getStringExtra("itemname");
		condition = "";
		titleview.setText(itemname);
		// The first load uses the fixed component id, while refresh, paging and search use the
		// inherited componentid.
		ActionRListProvider rvr = new ActionRListProvider(this,"WA00053", handler);
		progress.show();
		rvr.getActionRelatedList(type, contextid, relatetype, funInfo,actiontype, "1");	
	}

	@Override
	public void onBackPressed() {
		backWithData();
	}

	private void backWithData() {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(backButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		Intent intent=	getIntent();
		// The launching Intent is reused as the result, so the caller gets its own extras back
		// plus refervalue, which is null when nothing is selected.
		intent.putExtra("refervalue", selectedrefer);
		setResult(4, intent);
		finish();

	}

	@Override
	protected void searchOnKeyListener() {
		super.searchOnKeyListener();
		// A search restarts paging from row 1, the same way pull-to-refresh does.
		up = false;
		pageCount = 1;
		ActionRListProvider rvr = new ActionRListProvider(ReferTOActivity.this,componentid, handler);
		rvr.getActionRelatedList(type, contextid, relatetype, funInfo,actiontype, "1");
	}
}
