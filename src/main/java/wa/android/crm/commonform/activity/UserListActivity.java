/*
 * Shows a searchable, pageable list of users for one organisation and returns the chosen user to
 * the calling screen. At start the list is filled from a user list stored in SharedPreferences.
 * Searches, pull-down refreshes and load-more requests each create an ActionUserListProvider that
 * reports back through the handler, and msg.what decides how each reply is applied. The up flag
 * and pageCount are set before each request and read when its reply arrives, which ties the reply
 * to the kind of request that caused it. personListAll backs the adapter, and selectedPersonList
 * is handed back with result code 5 when the screen closes.
 */
package wa.android.crm.commonform.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.utils.Base64;
import wa.android.common.utils.PreferencesUtil;
import wa.android.constants.CommonServers;
import wa.android.crm.commonform.adapter.UserListAdapter;
import wa.android.crm.commonform.data.UserListVO;
import wa.android.crm.commonform.data.UserVO;
import wa.android.crm.commonform.dataprovider.ActionUserListProvider;
import wa.android.libs.listview.WAHistoryListView;
import wa.android.libs.listview.WALoadListView;
import wa.android.libs.util.V631BaseActivity;
import wa.android.nc631.message.constants.Constants;
import wa.android.nc631.message.data.SearchConditionVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.yonyoucrm.R;

public class UserListActivity extends V631BaseActivity {
	private View backButton;
	private WAHistoryListView histryListView;
	private ProgressDialog progressDlg;

	private RelativeLayout dataPanel;
	private LinearLayout noDataPanel;
	private WALoadListView staffListView;
	private UserListAdapter adapter;
	private EditText searchEditText;
	private ImageView staffsearch_delete;
	private Handler handler;
	/**
	 * Set after an Enter-key search so that the click or focus event that follows does not reopen
	 * the history panel over the results; ctrSearchEdit clears it again after one use.
	 */
	private boolean isKeyUp = false;
	/**
	 * Search text sent with every request, including load-more pages, so paging continues the last
	 * search; it is empty after the all entry is picked from history.
	 */
	private String condition = "";
	private String url;
	private String orgid;
	private List<UserVO> personListAll = new ArrayList<UserVO>();// 所有数据
	protected List<UserVO> selectedPersonList = new ArrayList<UserVO>();// 选择的数据
	private LinearLayout mHistoryContainer;
	/**
	 * Number of 25-row pages already requested; each fresh search or pull-down resets it to 1, and
	 * load-more uses it to compute the next start row.
	 */
	private int pageCount = 1;
	// true when the current request loads the next page
	private boolean up = false;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_personlist);

		// Created in onCreate, so replies are handled on the main thread. 0 is a normal result, 2
		// carries only a search hint, 4 and 5 carry error messages, and -10 means nothing came
		// back; every case ends by stopping the refresh animation and closing the progress dialog.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 4: {
					// The first message is toasted, then the same map goes through updateList,
					// which shows the no-data panel unless the map also holds a userlist.
					Map mapforerror = (Map) msg.obj;
					ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) mapforerror
							.get("exception");
					UserListActivity.this.toastMsg(ex.getMessageList().get(0));
					updateList(mapforerror);
					listViewComplete();
					break;
				}
				case 5: {
					Map mapforflag = (Map) msg.obj;
					ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO) mapforflag
							.get("flagexception");
					UserListActivity.this.toastMsg(exflge
							.getFlagmessageList().get(0));
					updateList(mapforflag);
					listViewComplete();
					break;
				}
				case 0: {
					Map map = (Map) msg.obj;
					// A load-more reply is appended to the current rows; any other reply replaces
					// them.
					if (up) {
						updateListAdd(map);
					} else {
						updateList(map);
					}
					listViewComplete();

					break;
				}
				case 2: {
					Map mapC = (Map) msg.obj;
					updateCondition(mapC);
					listViewComplete();
					break;
				}
				case -10: {
					// With no data on a load-more, the empty map makes updateListAdd toast that
					// there is no more data and turn off further loading.
					if (up) {
						updateListAdd(new HashMap());
					} else {
						showNoDataView();
					}
					listViewComplete();
					break;
				}
				default:
					break;
				}
			}

			private void listViewComplete() {
				staffListView.onRefreshComplete();
				progressDlg.dismiss();
			}
		};

		initView();
		initData();
	}

	private void updateCondition(Map map) {
		SearchConditionVO condition = (SearchConditionVO) map
				.get("searchcondition");
		if (condition != null)
			searchEditText.setHint(condition.getConditiondesc());
	}

	/** 打开该界面时加载 **/
	private void updateList(Map map) {
		// Replaces all rows with the reply's referlist and drops the selection, so no selected
		// user survives a full reload.
		UserListVO mlbv = (UserListVO) map.get("userlist");
		selectedPersonList.clear();

		SearchConditionVO condition = (SearchConditionVO) map.get("searchcondition");
		if (condition != null)
			searchEditText.setHint(condition.getConditiondesc());

		if (mlbv != null && mlbv.getReferlist() != null) {
			List<UserVO> personList = mlbv.getReferlist();
			// 当加载全部时，清除search情况
			this.personListAll.clear();
			this.personListAll.addAll(personList);
			adapter.notifyDataSetChanged();

			// A page shorter than 25 rows is taken as the last one: 12 rows turns load-more off,
			// while 25 rows keeps it on.
			if (personList.size() < 25) {
				staffListView.setCanLoad(false);
			} else {
				staffListView.setCanLoad(true);
			}

			staffListView.onRefreshComplete();
			// An empty but non-null list still shows the no-data panel.
			if (personList.size() == 0) {
				staffListView.setVisibility(View.GONE);
				noDataPanel.setVisibility(View.VISIBLE);
			} else {
				staffListView.setVisibility(View.VISIBLE);
				noDataPanel.setVisibility(View.GONE);
			}
		} else {
			showNoDataView();
		}
	}

	/** 下拉加载时，更新记录**/
	private void updateListAdd(Map map) {
		// Appends one load-more page and keeps the current selection, because the existing rows
		// stay.
		UserListVO mlbv = (UserListVO) map.get("userlist");

		if (mlbv != null && mlbv.getReferlist() != null) {
			List<UserVO> personList = mlbv.getReferlist();
			this.personListAll.addAll(personList);
			adapter.notifyDataSetChanged();

			if (personList.size() < 25) {
				staffListView.setCanLoad(false);
			} else {
				staffListView.setCanLoad(true);
			}

			staffListView.onRefreshComplete();
			staffListView.setVisibility(View.VISIBLE);
			noDataPanel.setVisibility(View.GONE);

		} else {
			// A reply without a list ends paging.
			toastMsg(getString(R.string.no_more_data));
			staffListView.setCanLoad(false);
		}
	}

	/** 显示没有数据的提示 **/
	private void showNoDataView() {
		staffListView.onRefreshComplete();
		staffListView.setVisibility(View.GONE);
		noDataPanel.setVisibility(View.VISIBLE);
	}

	private void initData() {
		orgid = getIntent().getStringExtra("orgid");

		// The adapter wraps personListAll itself, which is why later updates change that list
		// object.
		adapter = new UserListAdapter(this, personListAll);
		staffListView.setAdapter(adapter);

		// 初始化历史记录
		Map map = new HashMap();
		UserListVO pl = new UserListVO();
		// If nothing is stored, the null list makes updateList show the no-data panel.
		pl.setReferlist(getSavedReciversHistry());
		map.put("userlist", pl);
		updateList(map);

	}

	private String getKeys() {
		// Builds the SharedPreferences file name from the server IP, port and user name, so each
		// server and account has its own stored list.
		String key = PreferencesUtil.readPreference(this,
				"SERVER_IP")
				+ PreferencesUtil.readPreference(this,
						"SERVER_PORT")
				+ PreferencesUtil.readPreference(this,
						"USER_NAME") + "histryreciviers";
		return key;
	}

	/**
	 * Reads the Base64 string under users, decodes it and deserializes a List of UserVO. It
	 * returns null when nothing is stored or when any step throws.
	 */
	private List<UserVO> getSavedReciversHistry() {

		List<UserVO> personForSave = null;
		ObjectInputStream ois = null;
		try {
			// 获取sharedPreferences对象
			SharedPreferences sharedPrefers = getSharedPreferences(getKeys(),
					Context.MODE_PRIVATE);
			// 得到保存在本地的string
			String personBase64 = sharedPrefers.getString("users", "");
			// 解码
			if (personBase64 != null && !"".equals(personBase64)) {
				byte[] base64Bytes = Base64.decodeBase64(personBase64
						.getBytes());
				ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
				ois = new ObjectInputStream(bais);
				// 读取序列化的用户列表
				personForSave = (List<UserVO>) ois.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (personForSave != null) {
			// Stored users are shown unchecked, so no old selection state carries over.
			for (UserVO p : personForSave) {
				p.setIsSelected(false);
			}
		}
		return personForSave;
	}

	private void initView() {
		TextView t = (TextView) this.findViewById(R.id.common_title_crm_title);
		t.setText(R.string.search_persion);
		// 返回
		this.backButton = this.findViewById(R.id.common_title_crm_bkbtn);
		this.backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backWithData();
			}
		});

		findViewById(R.id.title_serchBar).setVisibility(View.VISIBLE);

		// 服务器地址
		url = Constants.getServerAddress(this) + CommonServers.SERVER_SERVLET_WA;

		progressDlg = new ProgressDialog(this);
		progressDlg.setMessage(getResources().getString(
				com.chad.library.R.string.loading));
		progressDlg.setIndeterminate(true);
		// Back cannot close it; only the handler's listViewComplete dismisses it.
		progressDlg.setCancelable(false);

		staffListView = (WALoadListView) this.findViewById(R.id.Staff_list);
		// 历史记录层
		mHistoryContainer = (LinearLayout) findViewById(R.id.history_container);
		histryListView = (WAHistoryListView) this.findViewById(R.id.search_listview);

		staffListView.setAdapter(adapter);

		noDataPanel = (LinearLayout) this.findViewById(R.id.stafflist_nodataPanel);
		dataPanel = (RelativeLayout) this.findViewById(R.id.stafflist_dataPanel);

		searchEditText = (EditText) this.findViewById(R.id.staffsearch_editText);
		searchEditText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isKeyUp) {
					if (noDataPanel.getVisibility() == View.VISIBLE) {
						noDataPanel.setVisibility(View.GONE);
					}
					staffListView.setVisibility(View.GONE);
					mHistoryContainer.setVisibility(View.VISIBLE);
					mHistoryContainer.bringToFront();
					histryListView.initData("persionHistory");
				}
				isKeyUp = false;
			}
		});
		// Text of the history entry that stands for searching everything.
		final String allText = getResources().getString(
				com.galnovex.utils.R.string.all);
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				ctrSearchEdit();
			}
		});

		searchEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ctrSearchEdit();
			}
		});
		searchEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					// Enter, D-pad down or button X starts a search, and only when the box holds
					// text.
					if ((keyCode == KeyEvent.KEYCODE_ENTER)
							|| (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
							|| (keyCode == KeyEvent.KEYCODE_BUTTON_X)) {
						if (!searchEditText.getText().toString().equals("")) {
							condition = searchEditText.getText().toString();
							if (!condition.equals("")) {
								histryListView.savedHistoryRecordData(condition);
							}
							mHistoryContainer.setVisibility(View.GONE);

							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						
							// Keeps the next click or focus on the box from opening the history
							// panel over the new results.
							isKeyUp = true;
							// A new search starts again from row 1.
							up = false;
							pageCount = 1;
							progressDlg.show();
							ActionUserListProvider psonlistProvider = new ActionUserListProvider(
									UserListActivity.this, handler);
							psonlistProvider.getActionUserList(orgid, "1",
									condition, "", "1");
						}
					}
					break;
				default:
					break;
				}

				return false;
			}
		});

		// 历史记录条目点击事件
		histryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Choosing the all entry clears the condition, so the request is sent with empty
				// search text.
				if (histryListView.getItem(position).equals(allText)) {
					condition = "";
				} else {
					condition = histryListView.getItem(position);
				}
				searchEditText.setText(condition);
				mHistoryContainer.setVisibility(View.GONE);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				ActionUserListProvider psonlistProvider = new ActionUserListProvider(UserListActivity.this, handler);
				
				up = false;
				pageCount = 1;
				progressDlg.show();
				psonlistProvider.getActionUserList(orgid, "1", condition, "", "1");
			}
		});

		staffsearch_delete = (ImageView) this.findViewById(R.id.staffsearch_delete);

		staffListView.setOnRefreshListener(new WALoadListView.OnRefreshListener() {
			@Override
			public void onUpRefresh() {
				// Pull-down reloads the first page with the current condition.
				up = false;
				pageCount = 1;
				ActionUserListProvider psonlistProvider = new ActionUserListProvider(
						UserListActivity.this, handler);
				psonlistProvider.getActionUserList(orgid, "1", condition, "", "1");

			}

			@Override
			public void onDownRefresh() {
				up = true;
				// Start rows are 1-based. With pageCount 1 the request starts at row 26 and
				// pageCount becomes 2; the following request starts at 51.
				int startLine = pageCount * 25 + 1;

				ActionUserListProvider psonlistProvider = new ActionUserListProvider(
						UserListActivity.this, handler);
				psonlistProvider.getActionUserList(orgid,
						String.valueOf(startLine), condition, "", "1");
				// The page is counted when the request is sent, not when it succeeds.
				pageCount = pageCount + 1;

			}
		});


		staffsearch_delete.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Shows the pressed image first, then clears the text and restores the normal
				// image only when there was text.
				staffsearch_delete.setImageResource(R.drawable.search_delete_touch);
				String str = searchEditText.getText().toString();
				int end = str.length();
				if (end > 0) {
					searchEditText.setText("");
					staffsearch_delete.setImageResource(R.drawable.search_delete);
				}
			}
		});

		staffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long id) {
				// The row id is used as the index into personListAll.
				UserListAdapter.ViewHolder holder = (UserListAdapter.ViewHolder) arg1.getTag();
				UserVO person = personListAll.get((int) id);
				// Single selection: tapping the selected user clears it, and tapping another user
				// clears every flag and selects only that one.
				if (person.getIsSelected()) {
					person.setIsSelected(false);
					holder.selecetedView.setChecked(false);
					selectedPersonList.remove(person);
				} else {
					for (UserVO user : personListAll) {
						user.setIsSelected(false);
					}
					selectedPersonList.clear();
					person.setIsSelected(true);
					holder.selecetedView.setChecked(true);
					selectedPersonList.add(person);
				}
				adapter.notifyDataSetChanged();// 重绘listview条目
			}
		});

		// 输入框数据改变监听事件
		searchEditText.addTextChangedListener(textWatcher);
	}
	/**
	 * Only onTextChanged acts: it shows the clear icon while the box holds text and hides it when
	 * the box is empty.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
			Log.d("TAG", "afterTextChanged--------------->");
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			Log.d("TAG", "beforeTextChanged--------------->");
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			Log.d("TAG", "onTextChanged--------------->");
			String str = searchEditText.getText().toString();
			if (str != null && str.length() > 0) {
				staffsearch_delete.setVisibility(View.VISIBLE);
			} else {
				staffsearch_delete.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Stops only the list's refresh animation; the progress dialog is left as it is.
	 */
	protected void dissmissDLG() {
		staffListView.onRefreshComplete();
	}

	/**
	 * Restores the result view: the list and its panel are visible, and the no-data and history
	 * panels are hidden.
	 */
	private void showStaffListview() {
		dataPanel.setVisibility(View.VISIBLE);
		staffListView.setVisibility(View.VISIBLE);
		noDataPanel.setVisibility(View.GONE);
		mHistoryContainer.setVisibility(View.GONE);
	}

	/**
	 * Runs on each focus change and click of the search box. Unless a search has just run, it
	 * hides the results and the no-data panel and opens the history list stored under
	 * persionHistory.
	 */
	private void ctrSearchEdit() {
		if (!isKeyUp) {
			if (noDataPanel.getVisibility() == View.VISIBLE) {
				noDataPanel.setVisibility(View.GONE);
			}
			staffListView.setVisibility(View.GONE);
			mHistoryContainer.setVisibility(View.VISIBLE);
			mHistoryContainer.bringToFront();
			histryListView.initData("persionHistory");
		}
		isKeyUp = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		backWithData();
	}

	/**
	 * Both the title back button and the system back key come here. It hides the keyboard, puts
	 * selectedPersonList into the calling intent under userlist, and finishes with result code 5.
	 */
	private void backWithData() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(UserListActivity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(backButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		Intent intent = getIntent();
		intent.putExtra("userlist", (ArrayList<UserVO>)selectedPersonList);
		UserListActivity.this.setResult(5, intent);
		finish();
	}
}
