/*
 * Lets the user search for people, tick several of them and hand the ticked ones back to the
 * caller as the activity result. onCreate builds a Handler, and initView then wires the views and
 * listeners. initData then fills the list from recipients saved in SharedPreferences. Each search,
 * refresh or load-more creates a PersonListProvider with that same handler, and the handler
 * dispatches on msg.what to update the list, the hint or a toast. Paging works in blocks of 25
 * rows, and the up flag decides whether the next result replaces or extends the shared
 * personListAll. Ticked persons build up in selectedPersonList until backWithData returns them.
 */
package wa.android.crm.miniemail.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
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
import android.widget.ImageButton;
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

import wa.android.common.dialog.LoadingDialog;
import wa.android.common.utils.Base64;
import wa.android.common.utils.PreferencesUtil;
import wa.android.constants.CommonServers;
import wa.android.libs.listview.WAHistoryListView;
import wa.android.libs.listview.WALoadListView;
import wa.android.libs.util.V631BaseActivity;
import wa.android.nc631.message.adapter.PersonListAdapter;
import wa.android.nc631.message.constants.Constants;
import wa.android.nc631.message.data.PersonListVO;
import wa.android.nc631.message.data.PersonVO;
import wa.android.nc631.message.data.SearchConditionVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.nc631.message.dataprovider.PersonListProvider;
import wa.android.yonyoucrm.R;

public class PersonListActivity extends V631BaseActivity implements
		OnClickListener {

	private WAHistoryListView histryListView;
	private LoadingDialog progressDlg;
	private EditText searchEditText;
	private ImageView staffsearch_delete;
	private ImageButton backImageButton;
	private WALoadListView staffListView;
	private LinearLayout noDataPanel;
	private RelativeLayout dataPanel;
	private Button certainBtn;
	private PersonListAdapter staffAdapter;
	private Handler handler;
	/**
	 * Set to true after a keyboard search so that the next click or focus change on the search
	 * field does not reopen the history panel; ctrSearchEdit clears it again.
	 */
	private boolean isKeyUp = false;
	/**
	 * Current search text, reused by pull-to-refresh and load-more so paging stays within the same
	 * search.
	 */
	private String condition = "";
	private LinearLayout mHistoryContainer;
	private String url;
	/**
	 * The adapter that is really bound to staffListView, backed by personListAll; staffAdapter is
	 * bound in initView while still unassigned and is then replaced here.
	 */
	private PersonListAdapter adapter;
	/**
	 * Backing list shared with the adapter, so it is only changed in place (clear/addAll) and then
	 * notified; assigning a new list would detach it from the adapter.
	 */
	private List<PersonVO> personListAll = new ArrayList<PersonVO>();
	/**
	 * Keeps selections across searches and pages, so persons ticked in an earlier search are still
	 * returned.
	 */
	private List<PersonVO> selectedPersonList = new ArrayList<PersonVO>();
	/**
	 * Number of 25-row pages already requested; the start row for load-more is derived from it.
	 */
	private int pageCount = 1;
	/**
	 * True while a load-more is in progress, so result code 0 appends rather than replaces.
	 */
	private boolean up = false;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_personlist);
		// Created on the UI thread in onCreate, so handleMessage runs there and may touch views
		// directly.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -10:
					showNoDataView();
					listViewComplete();
					break;
				case 0:
					Map map = (Map) msg.obj;
					// Picks append or replace according to the request that set up, so a
					// pull-to-refresh reply never stacks onto old rows.
					if (up) {
						updateListAdd(map);
					} else {
						updateList(map);
					}
					listViewComplete();
					break;
				case 2:
					Map mapC = (Map) msg.obj;
					updateCondition(mapC);
					listViewComplete();
					break;
				// Error reply: the map holds an ExceptionEncapsulationVO under "exception"; its
				// first message is toasted, then updateList still runs on the same map so any hint
				// or list in it is shown, or the no-data panel if not.
				case 4:
					Map mapforerror = (Map) msg.obj;
					ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) mapforerror
							.get("exception");
					toastMsg(ex.getMessageList().get(0));
					updateList(mapforerror);
					listViewComplete();
					break;
				// Same as the error case, but the VO sits under "flagexception" and its first flag
				// message is toasted.
				case 5:
					Map mapforflag = (Map) msg.obj;
					ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO) mapforflag
							.get("flagexception");
					toastMsg(exflge.getFlagmessageList().get(0));
					updateList(mapforflag);
					listViewComplete();
					break;
				}
			}

			// Every handled code ends here, so both the pull-to-refresh spinner and the loading
			// dialog close whatever the outcome.
			private void listViewComplete() {
				staffListView.onRefreshComplete();
				progressDlg.dismiss();
			}
		};
		// initView must run first: initData and updateList use staffListView, noDataPanel and
		// searchEditText, which initView looks up.
		initView();
		initData();
	}

	/**
	 * 用返回的搜索条件更新搜索框提示
	 */
	private void updateCondition(Map map) {
		SearchConditionVO condition = (SearchConditionVO) map
				.get("searchcondition");
		if (condition != null) {
			searchEditText.setHint(condition.getConditiondesc());
		}

	}

	/**
	 * Replaces the list with a fresh result. Load-more stays enabled only when a full page came
	 * back: 25 rows enables it, 24 disables it. An empty list or a missing VO shows the no-data
	 * panel instead.
	 */
	private void updateList(Map map) {
		PersonListVO mlbv = (PersonListVO) map.get("personlist");
		SearchConditionVO condition = (SearchConditionVO) map
				.get("searchcondition");
		if (condition != null) {
			searchEditText.setHint(condition.getConditiondesc());
		}
		if (mlbv != null && mlbv.getPersonlist() != null) {
			List<PersonVO> personList = mlbv.getPersonlist();
			personListAll.clear();
			personListAll.addAll(personList);
			adapter.notifyDataSetChanged();
			if (personList.size() < 25) {
				staffListView.setCanLoad(false);
			} else {
				staffListView.setCanLoad(true);
			}
			staffListView.onRefreshComplete();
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

	/**
	 * Appends a further page. A missing list is read as the end of the data, so a toast is shown
	 * and load-more is switched off.
	 */
	private void updateListAdd(Map map) {
		PersonListVO mlbv = (PersonListVO) map.get("personlist");
		if (mlbv != null && mlbv.getPersonlist() != null) {
			List<PersonVO> personList = mlbv.getPersonlist();
			personListAll.addAll(personList);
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
			toastMsg(R.string.no_more_data);
			staffListView.setCanLoad(false);
		}
	}

	private void showNoDataView() {
		staffListView.onRefreshComplete();
		staffListView.setVisibility(View.GONE);
		noDataPanel.setVisibility(View.VISIBLE);
	}

	private void initData() {
		// Must be created before updateList is called below, because updateList calls
		// adapter.notifyDataSetChanged.
		adapter = new PersonListAdapter(this, personListAll);
		staffListView.setAdapter(adapter);
		Map map = new HashMap();
		PersonListVO pl = new PersonListVO();
		// The saved history may be null (nothing saved or a read failure); updateList then shows
		// the no-data panel.
		pl.setPersonlist(getSavedReciversHistry());
		map.put("personlist", pl);
		updateList(map);
	}

	/**
	 * Builds the preference file name from server IP, port and user name, so each server and
	 * account pair keeps its own recipient history.
	 */
	private String getKey() {
		String key = PreferencesUtil.readPreference(this, "SERVER_IP") + PreferencesUtil.readPreference(this, "SERVER_PORT")
				+ PreferencesUtil.readPreference(this, "USER_NAME")
				+ "histryreciviers";
		return key;
	}

	/**
	 * Reads a Base64 string under "persons", decodes it and deserializes it with Java
	 * serialization into a list; any exception is printed and null is returned.
	 */
	@SuppressWarnings("unchecked")
	private List<PersonVO> getSavedReciversHistry() {
		List<PersonVO> personForSave = null;
		try {
			String personBase64 = getSharedPreferences(getKey(),Context.MODE_PRIVATE)
					.getString("persons", "");
			if (personBase64 != null && !"".equals(personBase64)) {
				byte[] base64Bytes = Base64.decodeBase64(personBase64
						.getBytes());
				ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
				ObjectInputStream ois = new ObjectInputStream(bais);
				personForSave = (List<PersonVO>) ois.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clears the stored selection flags so that saved recipients never appear already ticked
		// when the screen opens.
		if (personForSave != null) {
			for (PersonVO p : personForSave) {
				p.setIsSelected(false);
			}
		}
		return personForSave;
	}

	private void initView() {
		((TextView) findViewById(R.id.common_title_crm_title))
				.setText(R.string.search_persion);
		// Endpoint used by every PersonListProvider request on this screen.
		url = Constants.getServerAddress(this)
				+ CommonServers.SERVER_SERVLET_WA;
		progressDlg = new LoadingDialog(this);
		progressDlg.setMessage(getResources().getString(
				com.chad.library.R.string.loading));
		progressDlg.setIndeterminate(true);
		progressDlg.setCancelable(false);
		backImageButton = (ImageButton) this
				.findViewById(R.id.common_title_crm_bkbtn);
		backImageButton.setOnClickListener(this);

		certainBtn = (Button) this.findViewById(R.id.common_title_crm_rightbtn);
		certainBtn.setVisibility(View.VISIBLE);
		certainBtn.setOnClickListener(this);
		certainBtn.setBackgroundResource(0);
		certainBtn.setText(com.galnovex.utils.R.string.certain);
		certainBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		certainBtn.setTextColor(Color.rgb(104, 104, 104));

		this.findViewById(R.id.title_serchBar).setVisibility(View.VISIBLE);
		staffListView = (WALoadListView) this.findViewById(R.id.Staff_list);
		mHistoryContainer = (LinearLayout) this
				.findViewById(R.id.history_container);
		histryListView = (WAHistoryListView) this
				.findViewById(R.id.search_listview);
		staffListView.setAdapter(staffAdapter);
		noDataPanel = (LinearLayout) this
				.findViewById(R.id.stafflist_nodataPanel);
		dataPanel = (RelativeLayout) this
				.findViewById(R.id.stafflist_dataPanel);

		searchEditText = (EditText) this.findViewById(R.id.staffsearch_editText);
		searchEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isKeyUp) {
					if (noDataPanel.getVisibility() == View.VISIBLE) {
						noDataPanel.setVisibility(View.GONE);
					}
					staffListView.setVisibility(View.GONE);
					histryListView.setVisibility(View.VISIBLE);
					histryListView.initData("persionHistory");
					mHistoryContainer.setVisibility(View.VISIBLE);
					mHistoryContainer.bringToFront();
				}
				isKeyUp = false;
			}
		});
		// A history row whose text equals this label is treated as a search with an empty
		// condition.
		final String allLabel = getResources().getString(com.galnovex.utils.R.string.all);
		searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				ctrSearchEdit();

			}
		});
		searchEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ctrSearchEdit();

			}
		});
		// On key down, Enter, D-pad down or button X starts a new search from row "1", but only if
		// the field is not empty. It returns false so the EditText still handles the key itself.
		searchEditText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, final int keyCode, KeyEvent event) {

				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:

					if ((keyCode == KeyEvent.KEYCODE_ENTER
							|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_BUTTON_X)
							&& !(searchEditText.getText().toString()
									.equals(""))) {
						condition = searchEditText.getText().toString();
						if (!condition.equals("")) {
							// Stores the condition in the history under the same "persionHistory"
							// group that ctrSearchEdit loads.
							histryListView.savedHistoryRecordData(condition);
						}
						mHistoryContainer.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);

						// Resets paging to the first page and sets isKeyUp, so the click or focus
						// change that follows the search does not pop the history back up.
						isKeyUp = true;
						up = false;
						pageCount = 1;
						progressDlg.show();
						PersonListProvider psonlistProvider = new PersonListProvider(
								PersonListActivity.this, handler);
						psonlistProvider.getPersonListAndCondition(url,
								"1", condition);

					}
					break;
				}

				return false;
			}
		});

		histryListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Choosing a history entry copies it into the field and runs a first-page search
				// with it.
				if (histryListView.getItem(position).equals(allLabel)) {
					condition = "";
				} else {
					condition = histryListView.getItem(position);
				}
				searchEditText.setText(condition);
				mHistoryContainer.setVisibility(View.GONE);// 收缩搜索历史
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				PersonListProvider basisListProvider = new PersonListProvider(
						PersonListActivity.this, handler);

				up = false;
				pageCount = 1;
				progressDlg.show();
				// Goes through getPersonList with an explicit action name instead of
				// getPersonListAndCondition; the reply still arrives on the shared handler.
				basisListProvider.getPersonList(
						url,
						"1", condition, "getYYPersonList");
			}
		});

		staffsearch_delete = (ImageView) this
				.findViewById(R.id.staffsearch_delete);

		staffListView.setOnRefreshListener(new WALoadListView.OnRefreshListener() {
			/**
			 * 刷新监听事件，从第一页重新加载
			 */
			@Override
			public void onUpRefresh() {
				// Pull-to-refresh reloads from row "1" with the current condition and without the
				// loading dialog.
				up = false;
				pageCount = 1;
				PersonListProvider psonlistProvider = new PersonListProvider(
						PersonListActivity.this, handler);
				psonlistProvider.getPersonListAndCondition(url,
						"1", condition);
			}

			/**
			 * 加载更多监听事件
			 */
			@Override
			public void onDownRefresh() {
				up = true;
				// Start row from pages already loaded: after the first page pageCount is 1, so
				// this asks for row 26; the next call asks for row 51. pageCount is raised once
				// the request has been issued.
				int startLine = pageCount * 25 + 1;
				PersonListProvider psonlistProvider = new PersonListProvider(
						PersonListActivity.this, handler);
				psonlistProvider.getPersonListAndCondition(url,
						String.valueOf(startLine), condition);
				pageCount++;
			}
		});
		staffsearch_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Shows the pressed icon, and restores the normal one only when there was text to
				// clear.
				staffsearch_delete.setImageResource(R.drawable.search_delete_touch);
				String str = searchEditText.getText().toString();

				int end = str.length();
				if (end > 0) {
					searchEditText.setText("");
					staffsearch_delete.setImageResource(R.drawable.search_delete);

				}
			}

		});
		staffListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long id) {
				// Uses the row id as the index into personListAll, then toggles both the PersonVO
				// flag and its membership in selectedPersonList so the two stay in step.
				PersonVO person = personListAll.get((int) id);
				if (person.getIsSelected()) {
					person.setIsSelected(false);
					selectedPersonList.remove(person);
				} else {
					person.setIsSelected(true);
					selectedPersonList.add(person);
				}
				// Makes the list redraw every row so the changed tick state is shown.
				adapter.notifyDataSetInvalidated();
			}
		});
		searchEditText.addTextChangedListener(textWatcher);
	}

	/**
	 * Only ends the refresh spinner; the loading dialog is left as it is.
	 */
	protected void dissmissDLG() {
		staffListView.onRefreshComplete();
	}

	private void showStaffListview() {
		dataPanel.setVisibility(View.VISIBLE);
		staffListView.setVisibility(View.VISIBLE);
		noDataPanel.setVisibility(View.GONE);
		mHistoryContainer.setVisibility(View.GONE);
	}

	/**
	 * Called from both the focus and the click listener. Unless a keyboard search has just set
	 * isKeyUp, it hides the result and no-data views and shows the search history on top.
	 */
	private void ctrSearchEdit() {
		// 点击搜索栏，显示历史数据
		if (!isKeyUp) {
			if (noDataPanel.getVisibility() == View.VISIBLE) {
				noDataPanel.setVisibility(View.GONE);
			}
			staffListView.setVisibility(View.GONE);
			histryListView.initData("persionHistory");
			mHistoryContainer.setVisibility(View.VISIBLE);
			mHistoryContainer.bringToFront();
		}
		isKeyUp = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent arg1) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			backWithData();
		}

		return super.onKeyDown(keyCode, arg1);
	}

	/**
	 * 返回回调
	 */
	private void backWithData() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
		inputMethodManager.hideSoftInputFromWindow(
				backImageButton.getWindowToken(), 2);
		Intent intent = this.getIntent();
		// Puts the ticked persons under "personlist" and sets result code 1 for the caller.
		intent.putExtra("personlist", (ArrayList) selectedPersonList);
		this.setResult(1, intent);
		this.finish();
	}

	@Override
	public void onClick(View v) {

		// The title back button closes the screen without setting a result, so any selections are
		// dropped; the right button returns them.
		if (v.getId() == R.id.common_title_crm_bkbtn) {
			this.finish();
		}
		if (v.getId() == R.id.common_title_crm_rightbtn) {
			backWithData();
		}

	}

	/**
	 * Only shows the clear icon while the field holds text and hides it once it is empty; the
	 * other callbacks only log.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence charSequence, int start,
				int lengthBefore, int lengthAfter) {
			Log.d("TAG", "beforeTextChanged--------------->");
		}

		public void afterTextChanged(Editable editable) {
			Log.d("TAG", "afterTextChanged--------------->");
		}

		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			Log.d("TAG", "onTextChanged--------------->");

			String str = searchEditText.getText().toString();
			if (str != null && str.length() > 0) {
				staffsearch_delete.setVisibility(View.VISIBLE);
			} else {
				staffsearch_delete.setVisibility(View.GONE);
			}
		}
	};
}
