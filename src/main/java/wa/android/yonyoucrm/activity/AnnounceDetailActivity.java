/*
 * Shows a single announcement. The title and time passed in the Intent are displayed at once, and
 * the body is fetched by announceId through AnnounceProvider. handlerDel creates the handler
 * before initData hands it to the provider, and requestAgain then starts the load. A success reply
 * is turned into JSON with Gson and read by updateList, which fills the content text from the
 * first announcementVO entry. Empty or unparseable replies switch to the no-data panel.
 */
package wa.android.yonyoucrm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wa.android.common.dialog.LoadingDialog;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.util.V631BaseActivity;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.dataprovider.AnnounceProvider;
import wa.android.yonyoucrm.vo.AnnounceVO;

public class AnnounceDetailActivity extends V631BaseActivity {


	private TextView titleTxt;
	private TextView atitle_txt;
	private TextView atime_txt;
	private TextView mContentTxt;
	private Button backButton;
	
	private ScrollView mContentScrollview;
	private LinearLayout noDataPanel;
	
	
	private AnnounceProvider mcp;

	private String titleStr;
	private String mAnnouiTitleStr;
	private String mAnnouiTimeStr;
	private FunInfoVO funInfo;
	private Handler handler;
	private LoadingDialog progressDlg;
	
	private String announceId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announce_detail);
		Intent intent = getIntent();
		funInfo = (FunInfoVO) intent.getSerializableExtra("funInfo");
		titleStr = intent.getStringExtra("title");
		mAnnouiTitleStr = intent.getStringExtra("announce_title");
		mAnnouiTimeStr = intent.getStringExtra("announce_time");
		announceId = intent.getStringExtra("announceId");
		
		initView();
		
		this.handlerDel();
		this.initData();

		// The request is sent only after the handler and provider exist, so the reply has
		// somewhere to go.
		requestAgain();
		

	}
	
	
	/**
	 * Sets up a loading dialog that cannot be cancelled, looks up the views, and shows the
	 * Intent's title and time before the body arrives.
	 */
	private void initView(){
		
		progressDlg = new LoadingDialog(this);
		progressDlg.setMessage(getResources()
				.getString(R.string.dataLoading));
		progressDlg.setCancelable(false);
		progressDlg.setIndeterminate(true);
		
		
		backButton = (Button) findViewById(R.id.tasktitlepanel_leftBtn);
		titleTxt = (TextView) findViewById(R.id.tasktitlepanel_titleTextView);
		atitle_txt = (TextView) findViewById(R.id.atitle_txt);
		atime_txt = (TextView) findViewById(R.id.atime_txt);
		mContentTxt = (TextView) findViewById(R.id.content_txt);
		mContentScrollview = (ScrollView) findViewById(R.id.content_scrollview);
		
		atitle_txt.setText(mAnnouiTitleStr);
		atime_txt.setText(mAnnouiTimeStr);
	}

	private void initData() {
		// handler was assigned by handlerDel just before this, so the provider receives the live
		// handler.
		mcp = new AnnounceProvider(this, handler, 100);

		titleTxt.setText(titleStr);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

	}
	
	
	private void requestAgain() {
		progressDlg.show();
		mcp.getAnnounceDetail(announceId, funInfo, null);
	}
	
	
	/**
	 * An empty string, a JSON parse failure that leaves the array null, a missing announcementVO
	 * key, or an empty array all end in showNoDataView.
	 */
	private void updateList(String data) {
		if(TextUtils.isEmpty(data)){
			showNoDataView();
		} else {
			List<AnnounceVO> anVOlist = new ArrayList<AnnounceVO>();
			JSONArray announcementVO = null;
			try {
				announcementVO = new JSONObject(data).optJSONArray("announcementVO");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if(announcementVO == null){
				showNoDataView();
			} else {
				
			
				for(int i = 0; i< announcementVO.length(); i++){
					JSONObject item = announcementVO.optJSONObject(i);
					AnnounceVO announceVO = new AnnounceVO();
					announceVO.setId(item.optString("id"));
					announceVO.setMtitle(item.optString("title"));
					announceVO.setTime(item.optString("time"));
					announceVO.setHypelink("");
					// The body comes from the "content" field and is stored as the introduction;
					// the hyperlink is left blank.
					announceVO.setIntroduction(item.optString("content"));
					anVOlist.add(announceVO);
				}
				
				if(anVOlist.size() > 0){
					AnnounceVO announceVO = anVOlist.get(0);
					// Title and time are taken from the reply only when the passed title is
					// exactly an empty string; a null extra keeps the values from the Intent.
					if("".equals(mAnnouiTitleStr)){
						String title = announceVO.getMtitle();
						atitle_txt.setText(title);
						atime_txt.setText(announceVO.getTime());
					}
					String content = announceVO.getIntroduction();
					mContentTxt.setText(content);
				} else {
					showNoDataView();
				}
			}
		}
		
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * noDataPanel is looked up here when first needed rather than in initView, and the scroll view
	 * holding the body is hidden.
	 */
	protected void showNoDataView() {

		mContentScrollview.setVisibility(View.GONE);
		noDataPanel = (LinearLayout) findViewById(R.id.stafflist_nodataPanel);
		noDataPanel.setVisibility(View.VISIBLE);
	}
	
	
	
	private void handlerDel(){
		this.handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// The dialog is dismissed for every reply code, and there is no paging state to
				// roll back.
				if (progressDlg != null) {
						progressDlg.dismiss();
				}
				switch (msg.what) {
				case 0:
					Map<String, Map> data = (Map<String, Map>) msg.obj;
					Gson gson = new Gson();
					String jsonStr = gson.toJson(data);
					updateList(jsonStr);
					break;

				case -10:
					showNoDataView();
					break;

				case 100:
					// Code 100 carries a message string to toast, 101 repeats the request for the
					// same id, and 5 shows the first message of the wrapped exception.
					toastMsg((String) msg.obj);
					break;

				case 101:
					requestAgain();
					break;
					
				case 5:
					ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO) ((Map<String, ?>) msg.obj)
							.get("flagexception");
					toastMsg((String) exflge.getFlagmessageList().get(0));
					break;
				}
				
			}
			
		};
	}
	
	
	
	
	
}
