/*
 * Shows a paged, searchable list of customer types and lets the user pick one and confirm it for
 * the customer whose id came in the intent. Every request goes through a new
 * CustomerActionProvider that reports back as a Message to the shared handler. The handler either
 * fills the shared baseCustTypeList and refreshes the adapter, or shows an error toast. Fields
 * such as condition, pageCount and baseclassid tie the search box, the pull refresh and the
 * confirm button together. A successful confirmation ends the activity with result code 1 and
 * extras objectid and isofficial.
 */
package wa.android.crm.customer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.common.dialog.LoadingDialog;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.crm.customer.adapter.CustomTypeAdapter;
import wa.android.crm.customer.data.BaseCustomTypeListVO;
import wa.android.crm.customer.data.BaseCustomTypeVO;
import wa.android.crm.customer.dataprovider.CustomerActionProvider;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.util.Constants;
import wa.android.libs.listview.WAHistoryListView;
import wa.android.libs.listview.WALoadListView;
import wa.android.libs.listview.WALoadListView.OnRefreshListener;
import wa.android.libs.util.V631BaseActivity;
import wa.android.yonyoucrm.R;

/**
 * The handler must exist before initView and initData run, because both pass it to the providers
 * they create.
 */
public class CustomerTypeListActivity extends V631BaseActivity {
	
	/**
	 * Built in initView over baseCustTypeList, so rows added to that list show after
	 * notifyDataSetChanged.
	 */
	private CustomTypeAdapter adapter;
	protected String url;
	protected LoadingDialog progressDlg;
	protected WALoadListView staffListView;
	protected Button addButton;
	protected Button backButton;
	protected WAHistoryListView histryListView;
	protected LinearLayout noDataPanel;
	protected RelativeLayout dataPanel;
	protected TextView titleText;
	protected ImageView staffsearch_delete;
	protected EditText searchEditText;
	protected boolean isKeyUp = false;
	/** 搜索条件 */
	protected String condition = "";
	/** 是否搜索界面 */
	protected boolean issearchstate = false;
	protected Handler handler;
	/**
	 * The value sent as the page argument. It is 1 for a fresh load and grows by 25 per load-more,
	 * so the second page sends "26".
	 */
	protected int pageCount = 1;
	protected boolean up = false;
	protected ArrayList<FunInfoVO> listf;
	/**
	 * The id of the selected type. An empty string means nothing is selected, and the confirm
	 * button then only shows a toast.
	 */
	private String baseclassid;
	private String objID;
	private LinearLayout mHistoryContainer;
	/**
	 * Owned by the adapter as well; it is filled in place and never replaced.
	 */
	private List<BaseCustomTypeVO> baseCustTypeList = new ArrayList<BaseCustomTypeVO>();
	protected View searchpanel;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custype_list);
		handler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Network failure: the loading dialog and the pull refresh state are closed, an
				// advanced load-more page is stepped back, and the list keeps its current rows.
				case -10:
					toastMsg(getResources().getString(R.string.net_error));
					progressDlg.dismiss();
					// Steps back one load-more step, so a failed request for "26" returns
					// pageCount to 1. A first-page value of 1 is left alone.
					if (pageCount > 1) {
						pageCount -= 25;
					}
					listViewComplete();
					break;
				case 9:
					// Case 9 shows the first entry of the exception's message list; case 10 shows
					// the first entry of its flag message list.
					Map<String, Object> map_exception = (Map<String, Object>) msg.obj;
					ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) map_exception
							.get("exception");
					toastMsg((String) ex.getMessageList().get(0));
					progressDlg.dismiss();
					break;
				case 10:
					/**
					 * 异常信息
					 */
					Map<String, Object> flag_execption = (Map<String, Object>) msg.obj;
					ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO) flag_execption
							.get("flagexception");
					toastMsg((String) exflge.getFlagmessageList().get(0));
					progressDlg.dismiss();
					break;
				// Case 110 carries the result map of a getCustomerType call; the list view is
				// finished only after the rows are merged.
				case 110:
					Map<String, Object> map110 = (Map<String, Object>) msg.obj;
					updateUI(map110);
					progressDlg.dismiss();
					listViewComplete();
					break;
				// Case 113 shows the success toast and then returns the result to the caller.
				case 113:
					toastMsg(R.string.custmer_sueess);
					progressDlg.dismiss();
					goDetail();
					break;
				default:
					break;
				}
			}
			// Ends the pull-to-refresh animation and closes the dialog if it is still open. It can
			// run after a dismiss, which is why it checks isShowing first.
			private void listViewComplete(){
				staffListView.onRefreshComplete();
				if (progressDlg.isShowing()) {
					progressDlg.dismiss();
				}
			}
		};
		initView();
		initData();
	}
	/**
	 * Reads the function info and customer id used later by the confirm button, clears the
	 * selection, then loads the first page with no search condition.
	 */
	private void initData() {
		Intent i = getIntent();
		listf = (ArrayList<FunInfoVO>) i
				.getSerializableExtra("funinfo");
		objID = i.getStringExtra("id");
		baseclassid = "";
		progressDlg.show();
		CustomerActionProvider dp = new CustomerActionProvider(this, handler);
		dp.getCustomerType("", "" + pageCount, "25", true, 0);
	}

	/**
	 * Does nothing if the map has no "basecustyplist" entry. A null inner list switches to the
	 * no-data view and leaves the old rows in place. Page 1 replaces the rows and any later page
	 * appends to them.
	 */
	private void updateUI(Map<String, Object> map) {
		if (map.get("basecustyplist") != null) {
			BaseCustomTypeListVO baseCustomTypeListVO = (BaseCustomTypeListVO) map
					.get("basecustyplist");
			if (baseCustomTypeListVO.getBasecustyplist() != null) {
				if (pageCount == 1) {
					baseCustTypeList.clear();
				}
				baseCustTypeList.addAll(baseCustomTypeListVO.getBasecustyplist());
				adapter.notifyDataSetChanged();
				showStaffListview();

			} else {
				showNoDataView();
			}
		}
	}
	/**
	 * Finds the views, styles the title buttons and wires all the listeners. It must run before
	 * initData, which shows progressDlg.
	 */
	protected void initView() {
		url = Constants.getServerAddress(CustomerTypeListActivity.this)
				+ CommonServers.SERVER_SERVLET_WA;
		progressDlg = new LoadingDialog(this);
		progressDlg.setMessage(getResources().getString(
				com.chad.library.R.string.loading));
		progressDlg.setIndeterminate(true);
		progressDlg.setCancelable(false);
		titleText = (TextView) findViewById(R.id.tasktitlepanel_titleTextView);
		titleText.setText(getResources().getString(R.string.customerNormalType));
		backButton = (Button) findViewById(R.id.tasktitlepanel_leftBtn);
		mHistoryContainer = (LinearLayout) findViewById(R.id.history_container);
		histryListView = (WAHistoryListView) findViewById(R.id.custype_search_listview);
		staffListView = (WALoadListView) findViewById(R.id.custype_listview);
		noDataPanel = (LinearLayout) findViewById(R.id.custype_list_nodataPanel);
		dataPanel=(RelativeLayout)findViewById(R.id.custype_list);
		searchEditText = (EditText) findViewById(R.id.staffsearch_editText);
		searchEditText.setHint(getResources().getString(
				R.string.hint_search_Text));
		
		searchpanel = findViewById(R.id.layoutSearch_panel);
		addButton = (Button) findViewById(R.id.tasktitlepanel_rightBtn);
		addButton.setBackgroundResource(0);
		addButton.setText(com.galnovex.utils.R.string.certain);
		addButton.setTextColor(Color.rgb(255, 255, 255));
		addButton.setVisibility(View.VISIBLE);

		backButton.setBackgroundResource(0);
		backButton.setText(com.galnovex.utils.R.string.cancel);
		backButton.setTextColor(Color.rgb(255, 255, 255));
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CustomerTypeListActivity.this.finish();
			}
		});

		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The conversion sends the customer id, the chosen type id, the function info and
				// the current GPS info.
				if(!baseclassid.equals("")){
					progressDlg.show(false);
					CustomerActionProvider dp = new CustomerActionProvider(CustomerTypeListActivity.this, handler);
					dp.changeCustomToOfficial(objID, baseclassid, listf, getGpsInfo());
				}else{
					toastMsg(getResources().getString(R.string.selectCustomerType));
				}
				
			}
		});

		searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				ctrSearchEdit();
			}
		});
		searchEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ctrSearchEdit();
			}
		});
		
        getResources().getString(com.galnovex.utils.R.string.all);
        searchEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter, D-pad down or button X with non-empty text starts a
                // search. Returning false lets the EditText still handle the key.
                switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    if (((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) || (keyCode == KeyEvent.KEYCODE_BUTTON_X))
                    		&& (!"".equals(searchEditText.getText().toString()))) {
                        /* 消除软键盘 */
                    	condition = searchEditText.getText().toString();
	    				if(!condition.equals(""))
	    					histryListView.savedHistoryRecordData(condition);
	    				mHistoryContainer.setVisibility(View.GONE); 
	    				((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
	            				InputMethodManager.HIDE_NOT_ALWAYS); 
	    				// Set just before searching so the next ctrSearchEdit call skips reopening
	    				// the history panel once.
	    				isKeyUp= true;
	            		searchOnKeyListener();
                    }
                    break;
                default:
                    break;
                }
                return false;
            }
        });

		staffsearch_delete = (ImageView)findViewById(R.id.staffsearch_delete);
		staffsearch_delete.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// Clearing the text fires the TextWatcher, which then hides this icon because the
				// text is empty.
				staffsearch_delete.setImageResource(R.drawable.search_delete_touch);
				String str = searchEditText.getText().toString();
				int end = str.length();
				if (end > 0) {
					searchEditText.setText("");
					staffsearch_delete.setImageResource(R.drawable.search_delete);
				}
			}
		});
		
		histryListView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				showStaffListview();
				// Rows before the last use their stored text as the new condition. The last row
				// instead reloads page 1 with an empty condition.
				if((int) arg3 < histryListView.getCount() - 1){
					condition = histryListView.getItem((int) arg3);
					progressDlg.show();
					pageCount = 1;
					CustomerActionProvider dp = new CustomerActionProvider(CustomerTypeListActivity.this, handler);
					dp.getCustomerType(condition, "" + pageCount, "25", true, 0);
				
				}else{
					progressDlg.show();
					pageCount = 1;
					CustomerActionProvider dp = new CustomerActionProvider(CustomerTypeListActivity.this, handler);
					dp.getCustomerType("", "" + pageCount, "25", true, 0);
				}
			}
		});

		searchEditText.addTextChangedListener(textWatcher);
		adapter = new CustomTypeAdapter(this, baseCustTypeList);
		adapter.notifyDataSetChanged();
		staffListView.setAdapter(adapter);
		staffListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row id is used as the index into baseCustTypeList.
				int position = (int) arg3;
				// Clears every row's flag first, so at most one type stays marked after the tap.
				adapter.clearClickStatus();
				baseCustTypeList.get(position).setIsclick(true);
				baseclassid = baseCustTypeList.get(position).getId();
				adapter.notifyDataSetChanged();
			}
		});
		
		staffListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onUpRefresh() {
				progressDlg.show();
				pageCount = 1;
				CustomerActionProvider dp = new CustomerActionProvider(CustomerTypeListActivity.this, handler);
				dp.getCustomerType(condition, "" + pageCount, "25", true, 0);
			}

			@Override
			public void onDownRefresh() {
				progressDlg.show();
				pageCount += 25;
				Handler handler = CustomerTypeListActivity.this.handler;
				CustomerActionProvider dp = new CustomerActionProvider(CustomerTypeListActivity.this, handler);
				dp.getCustomerType(condition, "" + pageCount, "25", true, 0);
			}
		});
	}
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d("TAG", "beforeTextChanged--------------->");
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.d("TAG", "onTextChanged--------------->");
			String str = searchEditText.getText().toString();
			// Keeps the delete icon visible only while the box holds text.
			if (str != null && str.length() > 0) {
				staffsearch_delete.setVisibility(View.VISIBLE);
			} else{
				staffsearch_delete.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d("TAG", "afterTextChanged--------------->");
		}
	};

	/**
	 * A search always restarts at page 1, so updateUI clears the old rows before adding the
	 * results.
	 */
	private void searchOnKeyListener() {
		progressDlg.show();
		pageCount = 1;
		CustomerActionProvider dp = new CustomerActionProvider(this, handler);
		dp.getCustomerType(condition, "" + pageCount, "25", true, 0);
	}
	
    /**
     * 搜索历史显示控制
     */
    private void ctrSearchEdit() {
    	// Each focus change or click on the box reloads and raises the history panel, unless a
    	// search just set isKeyUp. The flag is cleared after one skipped call.
    	if (!isKeyUp) {
			histryListView.initData("customertypelist_history");
			mHistoryContainer.setVisibility(View.VISIBLE);
			mHistoryContainer.bringToFront();
		}
    	isKeyUp = false;
    }
	
	protected void showStaffListview() {
		dataPanel.setVisibility(View.VISIBLE);
		staffListView.setVisibility(View.VISIBLE);
		noDataPanel.setVisibility(View.GONE);
	}
	
	/**
	 * Hides only the list and shows the no-data panel. dataPanel keeps its current visibility.
	 */
	protected void showNoDataView() {
		staffListView.setVisibility(View.GONE);
		noDataPanel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hands the customer id back with result code 1 and closes the screen.
	 */
	private void goDetail() {
		String[] ss = new String[2];
		ss[0] = "getCustomerObjectDetail";
		ss[1] = "getCustomerRelateObjectList";
		Intent i = new Intent();
		i.putExtra("objectid", objID);
		i.putExtra("isofficial", "isofficial");
		setResult(1, i);
		finish();
		finish();
	}
}
