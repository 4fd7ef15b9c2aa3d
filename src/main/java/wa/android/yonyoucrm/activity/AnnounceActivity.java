/*
 * Shows a searchable, paged list of announcements fetched through AnnounceProvider, and opens the
 * one the user picks. onCreate wires the history list, adapter and message handler before initData
 * builds the provider with that handler, then requests the first page. Replies arrive as Messages
 * on the handler: success payloads are turned into JSON for updateList, and listViewComplete then
 * settles the list view. Paging state lives in startline and pageCount. A pull-up refresh, a new
 * search or a history pick restart at row 1, load-more moves ahead one page, and a failed
 * load-more moves back.
 */
package wa.android.yonyoucrm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.crm.object.activity.ObjectListActivity;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.listview.WALoadListView;
import wa.android.libs.webview.WAWebViewActivity;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.adapter.AnnounceAdapter;
import wa.android.yonyoucrm.dataprovider.AnnounceProvider;
import wa.android.yonyoucrm.vo.AnnounceVO;

public class AnnounceActivity extends ObjectListActivity implements AnnounceAdapter.Callback {
	
	private AnnounceProvider mcp;

	private String titleStr;
	
	
	private List<ParamItem> paramitemlist;
	
	private DisplayMetrics dm;

	/**
	 * Rows from all pages loaded so far; the adapter is built on this list, and updateList clears
	 * it only when page 1 arrives.
	 */
	private List<AnnounceVO>  announceVOList = new ArrayList<AnnounceVO>();
	
	/**
	 * First row of the current request, starting at 1; each load-more adds pageCount, so requests
	 * start at 1, 26, 51 and so on.
	 */
	private int startline = 1;
	private int pageCount = 25;
	
	private AnnounceAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announce);
		Intent intent = getIntent();
		objectType = intent.getStringExtra("objectType");
		funInfo = (FunInfoVO) intent.getSerializableExtra("funInfo");
		paramitemlist = (List<ParamItem>) intent
				.getSerializableExtra("paramItemList");
		
		titleStr = "公告";
		
		initView();
		initHistoryListView();
		
		dm = new DisplayMetrics();
		
		adapter = new AnnounceAdapter(this, this,  announceVOList);

		
		
		// handlerDel must run before initData, because the provider is constructed with the
		// handler field and would otherwise get whatever handler was set before.
		this.handlerDel();
		this.initData();

		this.initAnnounceListView();

	}
	
	private void initData() {
		mcp = new AnnounceProvider(this, handler, 100);

		
		// listView加载更多
		staffListView.setAdapter(adapter);
		staffListView.setOnRefreshListener(new WALoadListView.OnRefreshListener() {
			@Override
			public void onUpRefresh() {
				progressDlg.show();
				// Pull-up reloads from the first row, so updateList replaces the list instead of
				// appending to it.
				startline = 1;
				
				mcp.getAnnounceList(condition, "" + startline, "" + pageCount,  funInfo, null);
			}

			@Override
			public void onDownRefresh() {
				
				progressDlg.show();
				// With pageCount 25, startline goes from 1 to 26, and the handler takes the 25
				// back off if this request fails.
				startline = startline + pageCount;
				
				mcp.getAnnounceList(condition, "" + startline, "" + pageCount, funInfo, null);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		titleText.setText(titleStr);
	}
	
	protected void initAnnounceListView() {

		staffListView.setAdapter(adapter);
		requestAgain();
	}
	
	
	private void requestAgain() {
		progressDlg.show();
		
		// A condition equal to the "all" string resource is sent as an empty condition.
		if (condition.equals(getResources().getString(R.string.all))) {
			condition = "";
		}
		
		mcp.getAnnounceList(condition, "" + startline, "" + pageCount, funInfo, null);
	}
	
	
	private void updateList(String jsonStr) {
		List<AnnounceVO> anVOlist = new ArrayList<AnnounceVO>();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonStr);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A parse failure leaves jsonObject null, which is handled the same as a reply with no
		// rows.
		JSONArray announcementVO = jsonObject == null ? null : jsonObject.optJSONArray("announcementVO");
		for(int i = 0; announcementVO != null && i < announcementVO.length(); i++){
			JSONObject item = announcementVO.optJSONObject(i);
			AnnounceVO announceVO = new AnnounceVO();
			announceVO.setId(item.optString("id"));
			announceVO.setMtitle(item.optString("title"));
			announceVO.setTime(item.optString("time"));
			announceVO.setHypelink(item.optString("hypelink"));
			announceVO.setIntroduction(item.optString("introduction"));
			anVOlist.add(announceVO);
		}
		
		if (anVOlist != null && anVOlist.size() > 0) {

			// Page 1 replaces earlier rows; later pages are appended.
			if (startline == 1) {
				announceVOList.clear();
			}
			announceVOList.addAll(anVOlist);
			adapter.setAnnounceVOList(announceVOList);
			adapter.notifyDataSetChanged();
			// A short page ends paging: 12 rows when 25 were asked for turns load-more off, while
			// a full 25 leaves it on.
			if (anVOlist.size() < pageCount) {
				staffListView.setCanLoad(false);
			} else {
				staffListView.setCanLoad(true);
			}

			if (staffListView.getVisibility() != View.VISIBLE) {
				staffListView.setVisibility(View.VISIBLE);
				noDataPanel.setVisibility(View.GONE);
			}
		} else {
			
			// An empty first page shows the no-data panel; an empty later page only turns off
			// load-more and keeps the rows already shown.
			if (startline == 1) {
				showNoDataView();
			} else {
				staffListView.setCanLoad(false);
			}
		}
	}

	private void listViewComplete() {
		staffListView.onRefreshComplete();
		adapter.notifyDataSetChanged();
		// Scrolls to the position equal to startline, for example position 26 after the second
		// page.
		staffListView.setSelection(startline);


		if (progressDlg.isShowing()) {
			try {
				progressDlg.dismiss();
			} catch (IllegalArgumentException e) {
				Log.i("dialog", "the dialog"+"dismiss failed.");
				progressDlg.show();
			}
		}

	}

	@Override
	protected void clickAddBtn() {

	}

	@Override
	protected void pickScheme() {

	}

	@Override
	protected void switchSearchMode(String fuzzySearch) {
	}
	
	@Override
	protected void clickDuplicateCheckButton() {
	}

	@Override
	protected void searchOnKeyListener() {
		hiddenHistoryRecord();
		startline = 1;
		requestAgain();
	}

	private void initHistoryListView() {
		histryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				hiddenHistoryRecord();
				showStaffListview();
				// Every row but the last uses its text as the search condition, and the last row
				// sets an empty condition; both restart at row 1.
				if ((int) id < histryListView.getCount() - 1) {
					condition = histryListView.getItem((int) id);
					startline = 1;
					requestAgain();
				} else {
					condition = "";
					// 清除历史请求的时候，要设置为startline=1;
					startline = 1;
					requestAgain();
				}
				// The search box then shows the chosen condition.
				searchEditText.setText(condition);
			}
		});
	}
	
	@Override
	public void onDetailBtnClick(AnnounceVO item) {
		

		Intent intent = new Intent();
		// Announcements without a hyperlink open AnnounceDetailActivity, which loads the body by
		// id; those with one open the link in WAWebViewActivity.
		if (TextUtils.isEmpty(item.getHypelink())) {
			intent.putExtra("title", "公告详情");
			intent.putExtra("funInfo", funInfo);
			intent.putExtra("announceId", item.getId());
			intent.putExtra("announce_title", item.getMtitle());
			intent.putExtra("announce_time", item.getTime());
			
			intent.setClass(this, AnnounceDetailActivity.class);

		} else {
			intent.putExtra("url_leftbtn", "Y");
			intent.putExtra("url_navbar", "Y");
			intent.putExtra("url_title", "公告详情");
			intent.putExtra("url", item.getHypelink());
			intent.setClass(this, WAWebViewActivity.class);
		}
		startActivity(intent);
	}


	
	
	
	private void handlerDel(){
		this.handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// The loading dialog is dismissed for every reply code before the code is handled.
				if (progressDlg != null) {
						progressDlg.dismiss();
				}
				// A failed load-more is asked for again by the next one.
				if ((msg.what == -10 || msg.what == 5 || msg.what == 100) && startline > 1) {
					startline = startline - pageCount;
				}
				switch (msg.what) {
				case 0:
					// The success payload is a Map; Gson serializes it to JSON so that updateList
					// can read it with org.json.
					Map<String, Map> data = (Map<String, Map>) msg.obj;
					Gson gson = new Gson();
					String jsonStr = gson.toJson(data);
					updateList(jsonStr);
					listViewComplete();
					break;

				case -10:
					showNoDataView();
					listViewComplete();
					break;

				// Codes 100 and 5 show a toast and stop the refresh indicator, but skip
				// listViewComplete, so the list and its selection stay as they were.
				case 100:
					toastMsg((String) msg.obj);
					staffListView.onRefreshComplete();
					break;

				case 101:
					// Repeats the current request with startline unchanged.
					requestAgain();
					break;
					
				case 5:
					ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO) ((Map<String, ?>) msg.obj)
							.get("flagexception");
					// Only the first message in the exception's list is shown.
					toastMsg((String) exflge.getFlagmessageList().get(0));
					staffListView.onRefreshComplete();
					break;
				}
				
			}
			
		};
	}
	
	
	
	
	
}
