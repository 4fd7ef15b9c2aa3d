/*
 * Activity that shows a paged list of InvItemVO rows fetched through InvListProvider for a typed
 * search condition, keeps a short saved list of searches, and remembers which items the user
 * opened. Every provider request posts its reply to the Handler built in onCreate, which passes
 * data maps to updateUI and shows error maps as toasts, stopping the refresh spinner and progress
 * dialog in those cases. Up to ten search terms are stored in the InvListActivity
 * SharedPreferences under the keys 1 to 10 and shown in a history list when the search box gains
 * focus or is clicked. Opened items are serialized to the private file invListHistory on pause and
 * read back on create, so they fill the list before any search.
 */
package wa.android.crm.inquire.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.crm.inquire.adapter.InvListAdapter;
import wa.android.crm.inquire.data.InvItemVO;
import wa.android.crm.inquire.data.InvListVO;
import wa.android.crm.inquire.dataprovider.InvListProvider;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.listview.WALoadListView;
import wa.android.libs.util.PermissionUtils;
import wa.android.salesorder.R;

@SuppressLint("HandlerLeak")
public class InvListActivity extends BaseActivity {
	

	private InvListAdapter adapter;
	private InvListProvider invListProvider;
	/**
	 * Sent as the page argument of each request; updateUI replaces the list when it is 1 and
	 * appends to it otherwise.
	 */
	protected int pageCount = 1;
	/**
	 * Page size sent with each request; a reply with fewer rows than this turns off load-more.
	 */
	protected final int count = 25;
	protected boolean up = false;
	protected boolean issearchstate=false;
	private Handler handler = null;
	/**
	 * Backing list of the adapter; initData may replace it with the list read from invListHistory,
	 * so the adapter must be built after initData.
	 */
	private List<InvItemVO> invList = new ArrayList<InvItemVO>();
	/**
	 * Opened items, most recent first and capped at 50, saved to invListHistory in onPause.
	 */
	private List<InvItemVO> historyClicked = new ArrayList<InvItemVO>();
	private Button backButton;
	protected TextView titleText;
	protected WALoadListView invListView;
	protected LinearLayout noDataPanel;
	protected RelativeLayout dataPanel;
	protected EditText searchEditText;
	protected ListView historyListView;
	protected List<String> historyData = new ArrayList<String>();;
	protected ArrayAdapter<String> listadapter;
	protected ImageView searchDelBtn;
	/**
	 * Set after a key-triggered search so the next ctrSearchEdit call resets it instead of
	 * reopening the history panel.
	 */
	protected boolean isKeyUp = false;
	protected View searchPanel;
	protected ProgressDialog progressDlg;
	/**
	 * Search text sent with every list request; choosing the last history entry sets it to empty.
	 */
	protected String condition = "";
	protected static final int SHISTORYRECORDCOUNT = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		APPLogFunName = "可用量查询";
		APPLogFunTitle = "可用量";
		setContentView(R.layout.activity_invlist);
		// Message codes: -10 shows the network error text, 0 carries a data map for updateUI, 1
		// carries a conditiondesc hint, 9 and 10 carry an ExceptionEncapsulationVO whose first
		// message is toasted.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case -10:
					toastMsg(getResources().getString(R.string.network_error));
					listViewComplete();
					progressDlg.dismiss();
					break;
				case 0:
					Map map = (Map) msg.obj;
					updateUI(map);
					progressDlg.dismiss();
					listViewComplete();
					break;
				case 1:
					Map returnmap = (Map) msg.obj;
					String desc = (String) returnmap.get("conditiondesc");
					// Only the hint changes here, so no dialog or refresh state is touched for
					// this code.
					searchEditText.setHint(desc);
					break;
				case 9:
					ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) (((Map) msg.obj).get("exception"));
					toastMsg((String) ex.getMessageList().get(0));
					listViewComplete();
					progressDlg.dismiss();
					break;
				case 10:
					ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO) (((Map) msg.obj).get("flagexception"));
					toastMsg((String) exflge.getFlagmessageList().get(0));
					listViewComplete();
					progressDlg.dismiss();
					break;
				}
			};

			// Ends the pull or load state of the list and hides the progress dialog if it is still
			// showing, so the later dismiss calls are harmless repeats.
			private void listViewComplete() {
				invListView.onRefreshComplete();
				if (progressDlg.isShowing()) {
					progressDlg.dismiss();
				}
			}
		};
		// The handler must exist before initData passes it to InvListProvider, and initData must
		// run before initView wraps invList in the adapter.
		initData();
		initView();
	}

	private void initData() {
		boolean isPermission = PermissionUtils.checkPermission(this,
				"android.permission.READ_EXTERNAL_STORAGE", true);
		// Without the permission the saved opened-item list is skipped and the list starts empty.
		if (isPermission) {
			try {
				// A missing file, as on the first run, throws FileNotFoundException, which is
				// ignored and leaves both lists empty.
				FileInputStream userinput = openFileInput("invListHistory");
				ObjectInputStream userobj = new ObjectInputStream(userinput);
				Object temp = userobj.readObject();
				invList = (ArrayList<InvItemVO>) temp;
				// historyClicked starts as a copy of the loaded items so the next onPause writes
				// them back along with new clicks.
				historyClicked.addAll(invList);
			} catch (FileNotFoundException e) {
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// The dialog is created here, before any request, because every handler branch except code
		// 1 dismisses it.
		progressDlg = new ProgressDialog(this);
			progressDlg
					.setMessage(getResources().getString(R.string.loading));
			progressDlg.setIndeterminate(true);
			progressDlg.setCancelable(false);
			invListProvider = new InvListProvider(this, handler);
			invListProvider.getConditionDescription();
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.tasktitlepanel_titleTextView);
		titleText.setText(getResources().getString(R.string.availablenum));
		backButton = (Button) findViewById(R.id.tasktitlepanel_leftBtn);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// initSearchHistory looks up invListView, so it has to run before the adapter is attached
		// below.
		initSearchHistory();
		adapter = new InvListAdapter(InvListActivity.this, invList);
		adapter.notifyDataSetChanged();
		invListView.setAdapter(adapter);
		// When saved items are shown, pulling is turned off until a search turns it back on.
		if (!invList.isEmpty()) {
			invListView.setCanDrag(false);
		}
		invListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent i = new Intent(InvListActivity.this,
						InvDetailActivity.class);
				// List positions are one ahead of invList indexes, so position 1 maps to
				// invList.get(0).
				InvItemVO item = invList.get(arg2 - 1);
				historyClicked.remove(item);
				// Removing first keeps each item once; reopening an item moves it to the front.
				historyClicked.add(0, item);
				// the maximum number of history
				if (historyClicked.size() > 50) {
					historyClicked.remove(50);
				}
				i.putExtra("invItem", item);
				startActivity(i);
			}
		});
		invListView.setOnRefreshListener(new WALoadListView.OnRefreshListener() {
			public void onUpRefresh() {
				progressDlg.show();
				// Resetting to 1 makes updateUI clear the list before adding the reply.
				pageCount = 1;
				InvListProvider dp = new InvListProvider(InvListActivity.this,handler);
				dp.getInvList(condition, "" + pageCount, ""+count);
			}
			public void onDownRefresh() {
				progressDlg.show();
				// Any value other than 1 makes updateUI append; from 1 this gives 26, then 51.
				pageCount = pageCount + 25;
				InvListProvider dp = new InvListProvider(
						InvListActivity.this, handler);
				dp.getInvList(condition, "" + pageCount, ""+count);
			}
		});
	}

	private void updateUI(Map map) {

		if (map.get("invList") != null) {
			InvListVO invListVO = (InvListVO) map.get("invList");
			if (invListVO.getInvList() != null) {
				// A reply for page 1 replaces the rows; later pages are appended.
				if (pageCount == 1) {
					invList.clear();
				}
				// For example, a reply of 12 rows with count 25 turns off load-more; exactly 25
				// keeps it on.
				if (invListVO.getInvList().size() < count) {
					invListView.setCanLoad(false);
				} else {
					invListView.setCanLoad(true);
				}
				invList.addAll(invListVO.getInvList());
				adapter.notifyDataSetChanged();
			} else {
				// Only a reply whose VO holds a null list shows the no-data panel; a map without
				// invList changes nothing.
				showNoDataView();
			}
		}
	}

	protected void onPause() {
		try {
			FileOutputStream userfileOut = openFileOutput("invListHistory",
					MODE_PRIVATE);
			ObjectOutputStream userobj;

			userobj = new ObjectOutputStream(userfileOut);

			// Writes the same file initData reads, so opened items survive a restart.
			userobj.writeObject(historyClicked);
			userobj.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onPause();
	};

	// init search history
	private void initSearchHistory() {
		historyListView = (ListView) findViewById(R.id.invList_search_listview);
		invListView = (WALoadListView) findViewById(R.id.invList_listview);
		// The adapter shares historyData, so ctrSearchEdit refills that list and notifies instead
		// of building a new adapter.
		listadapter = new ArrayAdapter<String>(getBaseContext(),
				R.layout.layout_searchhistorylist, historyData);
		historyListView.setAdapter(listadapter);
		noDataPanel = (LinearLayout) findViewById(R.id.invList_nodataPanel);
		dataPanel = (RelativeLayout) findViewById(R.id.invList_list);
		searchEditText = (EditText) findViewById(R.id.staffsearch_editText);
		searchEditText.setHint(getResources().getString(R.string.hint_search_Text));
		searchPanel = findViewById(R.id.invList_layoutSearch_panel);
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
		final String allText = getResources().getString(R.string.all);
		searchEditText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN of Enter, D-pad down or button X with non-empty text saves the
				// term and searches.
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					if ((keyCode == KeyEvent.KEYCODE_ENTER)
							|| (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
							|| (keyCode == KeyEvent.KEYCODE_BUTTON_X)) {
						if (!searchEditText.getText().toString().equals("")) {
							SharedPreferences sharedPreferences = getSharedPreferences(
									"InvListActivity", MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences
									.edit();
							List<String> history = new ArrayList<String>();
							// Reads all ten slots, nulls included, so history always has ten
							// entries before the new term is added.
							for (int i = 1; i <= SHISTORYRECORDCOUNT; i++) {
								history.add(sharedPreferences.getString(
										String.valueOf(i), null));
							}
							condition = searchEditText.getText().toString();
							if (!condition.equals("")) {
								// The term is put in front unless it equals the newest saved term,
								// or there is no history and it is the all text.
								if (history.get(0) == null
										|| (!condition.equals(history.get(0)))) {
									if (!(history.get(0) == null && condition
											.equals(allText))) {
										history.add(0, condition);
									}
								}
							}
							// Dedup keeps the first copy, so a repeated term moves to the front:
							// saved a,b,c plus typed b gives b,a,b,c,null… then b,a,c,null.
							List<String> tempHistory = new ArrayList<String>();
							for (int i = 0; i < history.size(); i++) {
								if (!tempHistory.contains(history.get(i))) {
									tempHistory.add(history.get(i));
								}
							}
							history.clear();
							history.addAll(tempHistory);
							editor.clear();
							editor.putString("", allText);
							// Writes slots 1 to 10 from the front and stops at the first null, so
							// extra terms beyond ten are dropped.
							for (int i = 1; i <= SHISTORYRECORDCOUNT
									&& history.get(i - 1) != null; i++) {
								editor.putString(((Integer) i).toString(),
										history.get(i - 1));
							}
							editor.commit();
							invListView.setVisibility(View.VISIBLE);
							historyListView.setVisibility(View.GONE);
							((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
									.toggleSoftInput(0,
											InputMethodManager.HIDE_NOT_ALWAYS); // 关闭键盘
							// Set before the search so the focus or click callback that follows
							// does not reopen the history panel.
							isKeyUp = true;
							searchOnKeyListener();
						}
					}
					break;
				default:
					break;
				}
				// Returning false lets the EditText still handle the key itself.
				return false;
			}
		});
		searchDelBtn = (ImageView) findViewById(R.id.staffsearch_delete);
		searchDelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The touch image is set at once and the plain image is restored only when there
				// was text to clear.
				searchDelBtn
						.setImageResource(R.drawable.search_delete_touch);
				String str = searchEditText.getText().toString();
				int end = str.length();
				if (end > 0) {
					searchEditText.setText("");
					searchDelBtn.setImageResource(R.drawable.search_delete);
				}
			}
		});

		historyListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				showInvListView();
				invListView.setCanDrag(true);
				// The last entry is the all item appended by ctrSearchEdit; earlier entries are
				// saved terms used as the condition.
				if ((int) arg3 < listadapter.getCount() - 1) {
					condition = listadapter.getItem((int) arg3);
					searchEditText.setText(condition);
					progressDlg.show();
					pageCount = 1;
					InvListProvider dp = new InvListProvider(
							InvListActivity.this, handler);
					dp.getInvList(condition, "" + pageCount, ""+count);
				} else {
					// The all item clears the box and the condition and reloads page 1 with an
					// empty condition.
					progressDlg.show();
					searchEditText.setText("");
					condition = "";
					pageCount = 1;
					InvListProvider dp = new InvListProvider(
							InvListActivity.this, handler);
					dp.getInvList(condition, "" + pageCount, ""+count);
				}
			}
		});
		searchEditText.addTextChangedListener(textWatcher);
	}

	protected void showInvListView() {
		dataPanel.setVisibility(View.VISIBLE);
		invListView.setVisibility(View.VISIBLE);
		noDataPanel.setVisibility(View.GONE);
		historyListView.setVisibility(View.GONE);
	}

	private void showNoDataView() {
		historyListView.setVisibility(View.GONE);
		invListView.setVisibility(View.GONE);
		noDataPanel.setVisibility(View.VISIBLE);
	}

	private void searchOnKeyListener() {
		progressDlg.show();
		pageCount = 1;
		invListView.setCanDrag(true);
		InvListProvider dp = new InvListProvider(InvListActivity.this, handler);
		dp.getInvList(condition, "" + pageCount, ""+count);
	}

	protected void ctrSearchEdit() {
		// Rebuilds and shows the history panel unless a key search just ran, then clears the flag
		// either way.
		if (!isKeyUp) {
			if (noDataPanel.getVisibility() == View.VISIBLE) {
				noDataPanel.setVisibility(View.GONE);
			}
			invListView.setVisibility(View.GONE);
			historyListView.setVisibility(View.VISIBLE);
			historyListView.bringToFront();
			// Cleared and refilled from slots 1 to 10, skipping empty slots, with the all item
			// always last.
			historyData.clear();
			SharedPreferences sharedPreferences = getSharedPreferences(
					"InvListActivity", MODE_PRIVATE);
			for (int i = 1; i <= SHISTORYRECORDCOUNT; i++) {
				String str = sharedPreferences.getString(((Integer) i)
						.toString(), null);
				if (str != null) {
					historyData.add(str);
				}
			}
			historyData.add((String) getResources().getText(R.string.all));
			listadapter.notifyDataSetChanged();
		}
		isKeyUp = false;
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
			Log.d("TAG", "afterTextChanged--------------->");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d("TAG", "beforeTextChanged--------------->");
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.d("TAG", "onTextChanged--------------->");
			// The delete button is visible only while the box holds text.
			String str = searchEditText.getText().toString();
			if (str != null && str.length() > 0) {
				searchDelBtn.setVisibility(View.VISIBLE);
			} else {
				searchDelBtn.setVisibility(View.GONE);
			}
		}
	};
}
