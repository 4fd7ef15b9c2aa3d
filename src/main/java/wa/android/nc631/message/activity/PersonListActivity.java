/*
 * Lets the user pick one or several people from a paged, server-searched list and returns them to
 * the caller through setResult with code 1. Intent extras choose single or multiple selection and
 * which server method is called. PersonListProvider runs each request and reports back through the
 * Handler built in onCreate, whose message code decides whether the list is replaced, extended,
 * emptied or only its search hint changes. The shared flag up tells that Handler whether a success
 * answers a paging request. Recently chosen people are read at start-up and written back in
 * onPause to a private file keyed by server, user and person type.
 */
package wa.android.nc631.message.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.utils.Base64;
import wa.android.common.utils.PreferencesUtil;
import wa.android.constants.CommonServers;
import wa.android.libs.contacts.R;
import wa.android.libs.listview.WAHistoryListView;
import wa.android.libs.listview.WALoadListView;
import wa.android.libs.listview.WALoadListView.OnRefreshListener;
import wa.android.libs.util.V631BaseActivity;
import wa.android.nc631.message.adapter.PersonListAdapter;
import wa.android.nc631.message.adapter.PersonListAdapter.ViewHolder;
import wa.android.nc631.message.constants.Constants;
import wa.android.nc631.message.data.PersonListVO;
import wa.android.nc631.message.data.PersonVO;
import wa.android.nc631.message.data.SearchConditionVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.nc631.message.dataprovider.PersonListProvider;

public class PersonListActivity extends V631BaseActivity implements
		OnClickListener {
	/**
	 * Default person type when the caller passes none; the type string is appended to savedkey, so
	 * each type keeps its own history file.
	 */
	public static final String YONGHU_PERSON = "yonghu_person";
	public static final String RENYUAN_PERSON = "renyuan_person";
	private View backButton;
	private Button cancelButton, certainButton;
	private WALoadListView staffListView;
	private ProgressDialog progressDlg;
	private LinearLayout noDataPanel;
	private RelativeLayout dataPanel;
	private EditText searchEditText;
	/**
	 * Set after Enter starts a search so that the click or focus event that follows does not
	 * reopen the history panel; ctrSearchEdit clears it again.
	 */
	private boolean isKeyUp = false;
	/**
	 * Current search text, sent with every request, including paging and pull-to-refresh; empty
	 * means no filter.
	 */
	private String condition = "";
	private String url;
	/**
	 * Backing list of the adapter: replaced on a fresh result, extended on paging, and its size
	 * gives the next start row.
	 */
	private List<PersonVO> personListAll = new ArrayList<PersonVO>();
	private ImageView staffsearch_delete;
	private Button cancel;
	private LinearLayout mHistoryContainer;

	private WAHistoryListView histryListView;// 历史记录listview
	/**
	 * Extras that pick the server method: action wins over user, and with both false the
	 * getYYPersonList call is used.
	 */
	private boolean action;
	private boolean user;
	/**
	 * When true, a row tap returns that one person at once instead of toggling a check mark.
	 */
	private boolean single;
	private PersonListAdapter staffAdapter;
	private PersonListAdapter adapter;
	protected List<PersonVO> selectedPersonList = new ArrayList<PersonVO>();// 选中要返回的人的集合
	private String persontype = YONGHU_PERSON;
	/**
	 * Per-server, per-user, per-type suffix of the history file name, built in onCreate.
	 */
	private String savedkey;
	/**
	 * Set true by onDownRefresh and false by every first-page request; the Handler reads it on
	 * success to append rather than replace.
	 */
	private boolean up = false;// 表示是不是向下滚动
	/**
	 * Newest first, at most 50 entries; written to the history file in onPause.
	 */
	protected ArrayList<PersonVO> savedPersonList = new ArrayList<PersonVO>();// 临时保存用过的人
	/**
	 * Set by the TextWatcher: false means the text went over 15 characters and afterTextChanged
	 * must cut removecount characters starting at removestart.
	 */
	private boolean canchange;
	private int removecount;
	private int removestart;
	/**
	 * Receives PersonListProvider results on the main thread; it is created before initData, which
	 * may already start a request.
	 */
	private Handler handler;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personlist);
		// Defaults: multiple selection, user list, no action list.
		single = getIntent().getBooleanExtra("single", false);
		user = getIntent().getBooleanExtra("user", true);
		action = getIntent().getBooleanExtra("action", false);
		String userId = PreferencesUtil.readPreference(PersonListActivity.this,
				"USER_ID");
		String serverIp = Constants.getServerAddress(this);

		persontype = getIntent().getStringExtra("persontype");
		if (TextUtils.isEmpty(persontype))
			persontype = YONGHU_PERSON;
		savedkey = getIntent().getStringExtra("savedkey");
		if (savedkey == null)
			savedkey = "";
		// The hash codes are joined as decimal text, so a server hash of 12, a user hash of -7,
		// caller key "a" and the default type give "12-7ayonghu_person".
		savedkey = "" + serverIp.hashCode() + userId.hashCode() + savedkey
				+ persontype;

		// Codes: 0 carries a person list (appended when up is true), -10 means no data, 2 carries
		// only a search condition, and 4 and 5 carry an error whose first message is toasted
		// before the same map is shown as a list.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Map map = (Map) msg.obj;
					// Dragging may have been turned off while history from the file was shown; a
					// server result turns it back on.
					staffListView.setCanDrag(true);
					if (up)
						updateListAdd(map);
					else
						updateList(map);
					listViewComplete();
					break;
				case -10:
					showNoDataView();
					listViewComplete();
					break;
				case 2:
					Map mapC = (Map) msg.obj;

					updateCondition(mapC);
					listViewComplete();
					break;
				case 4:
					Map mapforerror = (Map) msg.obj;
					ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) mapforerror
							.get("exception");
					// Only the first entry of the message list is shown; if the map holds no
					// person list, updateList falls through to the no-data view.
					toastMsg((String) ex.getMessageList().get(0));
					updateList(mapforerror);
					listViewComplete();
					break;
				case 5:
					Map mapforflag = (Map) msg.obj;
					ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO) mapforflag
							.get("flagexception");
					toastMsg((String) exflge.getFlagmessageList().get(0));
					updateList(mapforflag);
					listViewComplete();
					break;
				}

			}

			// Called for every handled code, so neither the pull indicator nor the loading dialog
			// stays up.
			private void listViewComplete() {
				staffListView.onRefreshComplete();
				progressDlg.dismiss();
			}
		};

		initView();
		initData();

	}

	/**
	 * Used for code 2, which only changes the search box hint to the server's condition
	 * description.
	 */
	private void updateCondition(Map map) {
		SearchConditionVO condition = (SearchConditionVO) map.get("searchcondition");

		if (condition != null)
			searchEditText.setHint(condition.getConditiondesc());
	}

	@SuppressWarnings("unchecked")
	private void updateList(Map map) {
		PersonListVO mlbv = (PersonListVO) map.get("personlist");
		// A fresh list drops any selection made on the previous one, so only people ticked in the
		// latest result are returned.
		selectedPersonList.clear();
		SearchConditionVO condition = (SearchConditionVO) map.get("searchcondition");
		if (condition != null)
			searchEditText.setHint(condition.getConditiondesc());
		if (mlbv != null && mlbv.getPersonlist() != null) {

			List<PersonVO> personList = mlbv.getPersonlist();
			personListAll.clear();
			personListAll.addAll(personList);
			adapter.notifyDataSetChanged();

			// 根据列表的长度判断是否可以加载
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
			// Also reached when the person list is null, e.g. when getSavedReciversHistry found no
			// saved recipients.
			showNoDataView();
		}
	}

	@SuppressWarnings("unchecked")
	private void updateListAdd(Map map) {
		PersonListVO mlbv = (PersonListVO) map.get("personlist");
		if (mlbv != null && mlbv.getPersonlist() != null) {
			List<PersonVO> personList = mlbv.getPersonlist();
			personListAll.addAll(personList);
			adapter.notifyDataSetChanged();
			// 根据列表的长度判断是否可以加载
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

	@Override
	public void onBackPressed() {
		finish();
	}

	@SuppressWarnings("unchecked")
	private void initData() {

		adapter = new PersonListAdapter(PersonListActivity.this, personListAll);

		staffListView.setAdapter(adapter);

		// Two start-up modes: with frommail or user, the list is filled from the history file and
		// no request is made; otherwise saved recipients are shown first and the search condition
		// is fetched.
		if (getIntent().getBooleanExtra("frommail", false) || user) {
			// 保存的历史人员
			try {
				// The name "userTemp" + savedkey matches the file written in onPause; on first use
				// the file is missing, the error is only logged, and the list stays empty.
				FileInputStream fis = openFileInput("userTemp" + savedkey);
				ObjectInputStream ois = new ObjectInputStream(fis);
				ArrayList<PersonVO> readObject = (ArrayList<PersonVO>) ois.readObject();
				// The loaded list becomes the history that onPause extends, so entries carry over
				// between visits.
				savedPersonList = readObject;
				personListAll.clear();
				personListAll.addAll(readObject);

				adapter.notifyDataSetChanged();
				// A history list is not a server page, so paging and dragging stay off until a
				// search result arrives and Handler code 0 turns dragging back on.
				staffListView.setCanLoad(false);
				staffListView.setCanDrag(false);
				fis.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			searchEditText.setHint(getString(R.string.hint_search_Text));
		} else {
			// 保存的历史人员
			Map map = new HashMap();
			PersonListVO pl = new PersonListVO();

			pl.setPersonlist(getSavedReciversHistry());

			map.put("personlist", pl);
			updateList(map);

			progressDlg.show();
			PersonListProvider psonlistProvider = new PersonListProvider(
					PersonListActivity.this, handler);
			// The dialog shown above stays up until the Handler handles the reply.
			psonlistProvider.getCondition(url);
		}
	}

	/**
	 * SharedPreferences file name built from the stored server address, port and user name plus a
	 * fixed suffix, so each server and account keeps separate recipients.
	 */
	private String getKey() {// 得到保存表的key
		String key = PreferencesUtil.readPreference(PersonListActivity.this,
				"SERVER_IP")
				+ PreferencesUtil.readPreference(PersonListActivity.this,
						"SERVER_PORT")
				+ PreferencesUtil.readPreference(PersonListActivity.this,
						"USER_NAME") + "histryreciviers";
		return key;
	}

	@SuppressWarnings("unchecked")
	private List<PersonVO> getSavedReciversHistry() {
		List<PersonVO> personForSave = null;
		try {

			String personBase64 = getSharedPreferences(getKey(), 0).getString(
					"persons", "");
			if (personBase64 != null && !"".equals(personBase64)) {
				byte[] base64Bytes = Base64.decodeBase64(personBase64
						.getBytes());
				ByteArrayInputStream bais = new ByteArrayInputStream(
						base64Bytes);
				ObjectInputStream ois = new ObjectInputStream(bais);
				personForSave = (List<PersonVO>) ois.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (personForSave != null) {
			for (PersonVO p : personForSave) {
				p.setIsSelected(false);
			}
		}
		return personForSave;
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.common_title_crm_title);
		String fromflag = getIntent().getStringExtra("fromflag");
		// Only the "dsr" flag changes the title; any other value, including none, shows the
		// employee title.
		if ("dsr".equals(fromflag))
			title.setText(getResources().getString(R.string.select_dsr));
		else
			title.setText(getResources().getString(R.string.select_employee));
		backButton = findViewById(R.id.common_title_crm_bkbtn);
		backButton.setVisibility(View.GONE);

		cancelButton = (Button) findViewById(R.id.common_title_crm_leftbtn);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// The title-bar buttons are restyled as plain white text with no background.
		cancelButton.setBackgroundResource(0);
		cancelButton.setText(R.string.cancel);
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		cancelButton.setTextColor(Color.rgb(255, 255, 255));

		certainButton = (Button) findViewById(R.id.common_title_crm_rightbtn);
		certainButton.setVisibility(View.VISIBLE);
		certainButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backWithData();

			}
		});
		certainButton.setBackgroundResource(0);
		certainButton.setText(R.string.certain);
		certainButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		certainButton.setTextColor(Color.rgb(255, 255, 255));

		findViewById(R.id.title_serchBar).setVisibility(View.VISIBLE);

		url = Constants.getServerAddress(this)
				+ CommonServers.SERVER_SERVLET_WA;
		progressDlg = new ProgressDialog(PersonListActivity.this);
		progressDlg.setMessage(getResources().getString(R.string.loading));
		progressDlg.setIndeterminate(true);

		mHistoryContainer = (LinearLayout) findViewById(R.id.history_container);
		histryListView = (WAHistoryListView) findViewById(R.id.search_listview);

		staffListView = (WALoadListView) findViewById(R.id.Staff_list);
		staffListView.setAdapter(staffAdapter);

		noDataPanel = (LinearLayout) findViewById(R.id.stafflist_nodataPanel);
		dataPanel = (RelativeLayout) findViewById(R.id.stafflist_dataPanel);

		searchEditText = (EditText) findViewById(R.id.staffsearch_editText);
		cancel = (Button) findViewById(R.id.cancel);

		searchEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isKeyUp) {
					if (noDataPanel.getVisibility() == View.VISIBLE)
						noDataPanel.setVisibility(View.GONE);
					staffListView.setVisibility(View.GONE);
					mHistoryContainer.setVisibility(View.VISIBLE);
					mHistoryContainer.bringToFront();

				}
				isKeyUp = false;
			}
		});

		final String allText = getResources().getString(R.string.all);
		// Focusing or clicking the search box opens the history panel through ctrSearchEdit.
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

		searchEditText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down events act, and only for Enter, D-pad down or button X with
				// non-empty text; returning false lets the box handle the key as well.
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					if ((keyCode == KeyEvent.KEYCODE_ENTER
							|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_BUTTON_X)
							&& !searchEditText.getText().toString().equals("")) {
						condition = searchEditText.getText().toString();

						if (!condition.equals(""))
							histryListView.savedHistoryRecordData(condition);
						mHistoryContainer.setVisibility(View.GONE);

						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);

						// Stops the click that follows from reopening history; up set to false
						// makes the reply replace the list from row 1.
						isKeyUp = true;
						up = false;
						progressDlg.show();
						PersonListProvider psonlistProvider = new PersonListProvider(
								PersonListActivity.this, handler);
						if (action)
							psonlistProvider.getPersonList(url, String
									.valueOf(1), condition, "getActionUserList");
						else if (user)
							psonlistProvider.getPersonList(url, String
									.valueOf(1), condition, "getUserList");
						else {
							// The third mode sets the provider's method and reply keys before a
							// call that fetches both the list and the search condition.
							psonlistProvider.type="getYYPersonList";
							psonlistProvider.mainkey="personlist";
							psonlistProvider.key="person";
							psonlistProvider.getPersonListAndCondition(url, String
									.valueOf(1), condition);
						}

					}
				}
				return false;
			}
		});
		histryListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// Choosing the entry equal to allText clears the filter and empties the box.
				if (histryListView.getItem(position).equals(allText)) {
					condition = "";
				} else {
					condition = histryListView.getItem(position);
				}
				searchEditText.setText(condition);
				mHistoryContainer.setVisibility(View.GONE);
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				PersonListProvider psonlistProvider = new PersonListProvider(
						PersonListActivity.this, handler);
				up = false;
				progressDlg.show();
				// This path calls getPersonList for all three modes, so no search condition is
				// requested here.
				if (action)
					psonlistProvider.getPersonList(url, String.valueOf(1),
							condition, "getActionUserList");
				else if (user)
					psonlistProvider.getPersonList(url, String.valueOf(1),
							condition, "getUserList");
				else
					psonlistProvider.getPersonList(url, String.valueOf(1),
							condition, "getYYPersonList");
			}
		});

		staffsearch_delete = (ImageView) findViewById(R.id.staffsearch_delete);
		// 设置刷新监听器
		staffListView.setOnRefreshListener(new OnRefreshListener() {
			// Pull-to-refresh reloads the first page with the current condition, without the
			// progress dialog.
			@Override
			public void onUpRefresh() {
				up = false;
				PersonListProvider psonlistProvider = new PersonListProvider(
						PersonListActivity.this, handler);
				if (action)
					psonlistProvider.getPersonList(url, String.valueOf(1),
							condition, "getActionUserList");
				else if (user)
					psonlistProvider.getPersonList(url, String.valueOf(1),
							condition, "getUserList");
				else{
					psonlistProvider.type="getYYPersonList";
					psonlistProvider.mainkey="personlist";
					psonlistProvider.key="person";
					psonlistProvider.getPersonListAndCondition(url, String.valueOf(1), condition);
				}
			}

			// Loads the next page: with 25 rows loaded, the request starts at row "26", and the
			// Handler appends the reply because up is true.
			@Override
			public void onDownRefresh() {
				up = true;
				int startline3 = personListAll.size() + 1;
				PersonListProvider psonlistProvider = new PersonListProvider(
						PersonListActivity.this, handler);
				if (action)
					psonlistProvider.getPersonList(url,
							String.valueOf(startline3), condition,
							"getActionUserList");
				else if (user)
					psonlistProvider.getPersonList(url,
							String.valueOf(startline3), condition, "getUserList");
				else{
					psonlistProvider.type="getYYPersonList";
					psonlistProvider.mainkey="personlist";
					psonlistProvider.key="person";
					psonlistProvider.getPersonListAndCondition(url,
							String.valueOf(startline3), condition);
				}
			}
		});
		staffsearch_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Shows the pressed icon, then clears the text and restores the normal icon if
				// there was text to clear; the TextWatcher then hides the button.
				staffsearch_delete.setImageResource(R.drawable.search_delete_touch);
				Editable text = searchEditText.getText();
				int end = text.length();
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
				// 如果是单选
				PersonVO person = personListAll.get((int) id);
				// Single mode returns at once; the person is also added to selectedPersonList so
				// that onPause records it in history.
				if (single) {
					Intent intent = new Intent();
					intent.putExtra("person", person);
					setResult(1, intent);
					selectedPersonList.add(person);
					finish();
				} else {
					ViewHolder tag = (ViewHolder) arg1.getTag();
					if (person.getIsSelected()) {
						person.setIsSelected(false);
						tag.selecetedView.setChecked(false);
						// List.remove(Object) matches by PersonVO equality, taking out the entry
						// added on the earlier tap.
						selectedPersonList.remove(person);
					} else {
						person.setIsSelected(true);
						tag.selecetedView.setChecked(true);
						selectedPersonList.add(person);
					}
					// Redraws the rows so their check state follows isSelected.
					adapter.notifyDataSetChanged();
				}
			}
		});
		searchEditText.addTextChangedListener(textWatcher);

	}

	/**
	 * Keeps the search text to at most 15 characters. Pasting 5 characters at start 12 into 12
	 * characters gives length 17, so removecount is 2 and removestart is 12 + 5 + 15 - 17 = 15,
	 * which cuts the last two pasted characters.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence paramCharSequence,
				int paramInt1, int paramInt2, int paramInt3) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int length = s.length();
			if (length > 15) {
				canchange = false;
				removecount = length - 15;
				removestart = start + count + 15 - length;
			} else {
				canchange = true;
			}

			// The delete icon is visible only while there is text.
			String text = searchEditText.getText().toString();
			if (text != null && text.length() > 0) {
				staffsearch_delete.setVisibility(View.VISIBLE);
			} else {
				staffsearch_delete.setVisibility(View.GONE);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!canchange) {

				// Editing the Editable here fires the watcher again; the shorter text has 15
				// characters, so canchange becomes true and the cut does not repeat.
				s.replace(removestart, removestart + removecount, "", 0, 0);
				toastMsg(R.string.input_limit_content);
			}

		}
	};

	/**
	 * Only ends the pull indicator; the progress dialog is left as it is.
	 */
	protected void dissmissDLG() {
		staffListView.onRefreshComplete();

	}

	/**
	 * Leaves the history panel and returns to the list, hiding the cancel button.
	 */
	private void showStaffListview() {

		cancel.setVisibility(View.GONE);
		dataPanel.setVisibility(View.VISIBLE);
		staffListView.setVisibility(View.VISIBLE);
		noDataPanel.setVisibility(View.GONE);

		mHistoryContainer.setVisibility(View.GONE);

	}

	/**
	 * Opens the history panel unless a search was just started with Enter; cancel hides the
	 * keyboard and returns to the list. The cancel listener is set again on each call.
	 */
	private void ctrSearchEdit() {

		if (cancel != null) {
			cancel.setVisibility(View.VISIBLE);
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							staffListView.getWindowToken(), 0);
					showStaffListview();
				}
			});
		}
		if (!isKeyUp) {
			if (noDataPanel.getVisibility() == View.VISIBLE)
				noDataPanel.setVisibility(View.GONE);
			staffListView.setVisibility(View.GONE);
			// Loads the history entries stored under the key "persionlist_History".
			histryListView.initData("persionlist_History");
			mHistoryContainer.setVisibility(View.VISIBLE);
			mHistoryContainer.bringToFront();
		}
		isKeyUp = false;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Hides the keyboard and returns the selected people; with nothing selected, the activity
	 * finishes without setting a result. The result reuses the incoming intent, so the caller also
	 * gets its own extras back.
	 */
	protected void backWithData() {

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(backButton.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		if (selectedPersonList != null && !selectedPersonList.isEmpty()) {
			Intent intent = getIntent();
			intent.putExtra("personlist",
					(ArrayList<PersonVO>) selectedPersonList);
			setResult(1, intent);
		}
		finish();

	}

	@Override
	public void onClick(View v) {
		// Handles clicks sent to the activity itself; only the view with id tasktitlepanel_leftBtn
		// reacts, by returning the selection.
		int id2 = v.getId();
		if (id2 == R.id.tasktitlepanel_leftBtn) {
			backWithData();
		}

	}

	@Override
	protected void onPause() {
		// Runs on every pause, not only on finish. Each selected person moves to the front of the
		// history: it is removed first so it is not listed twice, then inserted at index 0, with
		// isSelected cleared so it loads unticked.
		for (int i = 0; i < selectedPersonList.size(); i++) {
			PersonVO personVO = selectedPersonList.get(i);
			personVO.setIsSelected(false);
			savedPersonList.remove(personVO);
			savedPersonList.add(0, personVO);

			// People are added one at a time, so the list reaches at most 51 entries; dropping
			// index 50 keeps the newest 50.
			if (savedPersonList.size() == 51)
				savedPersonList.remove(50);

		}
		try {
			// Overwrites the file read in initData; write errors are only logged.
			FileOutputStream fos = openFileOutput("userTemp" + savedkey,
					MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(savedPersonList);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onPause();
	}

}
