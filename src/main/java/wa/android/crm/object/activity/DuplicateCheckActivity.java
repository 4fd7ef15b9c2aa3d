/*
 * Runs a name search against one object type and shows the matches in a paged list with a count
 * line above it. search resets paging and asks for the first page. Loading more at the end of the
 * list moves startline on by one page and asks again. Every reply reaches the handler, which hides
 * the progress, ends the refresh, and either merges the page into records or shows an error.
 * startline decides whether a page replaces or extends the list, and the handler moves it back
 * when a further page fails.
 */
package wa.android.crm.object.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.crm.commonform.data.MajorObjectList;
import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.crm.object.adapter.ObjectRowAdapter;
import wa.android.crm.object.dataprovider.DuplicateCheckProvider;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.listview.WALoadListView;
import wa.android.yonyoucrm.R;

/**
 * Duplicate check of a list's records: the user types a name and sees the records of the same
 * object whose names are like it, 25 at a time. Extras: "funInfo" (the list's function) and
 * "objectName" (e.g. "Customer").
 */
public class DuplicateCheckActivity extends BaseActivity {

	private static final int PAGE = 25;

	private FunInfoVO funInfo;
	private String objectName;
	/**
	 * The last searched text, reused for further pages, so edits made in the box after a search do
	 * not change them.
	 */
	private String condition = "";
	/**
	 * The 1-based first row of the page being asked for: 1, 26, 51 with PAGE 25.
	 */
	private int startline = 1;
	private final List<MajorObjectVO> records = new ArrayList<MajorObjectVO>();
	private ObjectRowAdapter adapter;
	private WALoadListView listView;
	private EditText searchEdit;
	private TextView resultText;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duplicate_check);
		funInfo = (FunInfoVO) getIntent().getSerializableExtra("funInfo");
		objectName = getIntent().getStringExtra("objectName");

		findViewById(R.id.duplicate_check_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchEdit = (EditText) findViewById(R.id.duplicate_check_edit);
		resultText = (TextView) findViewById(R.id.duplicate_check_result);
		listView = (WALoadListView) findViewById(R.id.duplicate_check_list);
		adapter = new ObjectRowAdapter(this, records);
		listView.setAdapter(adapter);
		listView.setCanDrag(false);
		listView.setOnRefreshListener(new WALoadListView.OnRefreshListener() {
			@Override
			public void onUpRefresh() {
				// An upward refresh has nothing to reload, so it only closes the refresh
				// indicator.
				listView.onRefreshComplete();
			}

			@Override
			public void onDownRefresh() {
				// startline moves on before the request, e.g. from 1 to 26, and the handler moves
				// it back if that page fails.
				startline += PAGE;
				provider().getDuplicateCheckList(condition, String.valueOf(startline));
			}
		});
		findViewById(R.id.duplicate_check_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the keyboard's search action and a hardware Enter key-down start a search;
				// returning true consumes the event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					search();
					return true;
				}
				return false;
			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideProgress();
				listView.onRefreshComplete();
				// Any reply other than 0 undoes the page step, e.g. 26 goes back to 1; a failed
				// first search keeps 1.
				if (msg.what != 0 && startline > 1) {
					startline -= PAGE;
				}
				switch (msg.what) {
				case 0:
					showPage((MajorObjectList) ((Map) msg.obj).get("formlistdata"));
					break;
				case 4:
					toastMsg(((ExceptionEncapsulationVO) ((Map) msg.obj).get("exception")).getMessageList().get(0));
					break;
				case 5:
					toastMsg(((ExceptionEncapsulationVO) ((Map) msg.obj).get("flagexception"))
							.getFlagmessageList().get(0));
					break;
				case -10:
					toastMsg(R.string.duplicate_check_network_error);
					break;
				default:
					break;
				}
			}
		};
	}

	/** Searches the typed name from the first page; an empty box only asks for a name. */
	private void search() {
		String text = searchEdit.getText().toString().trim();
		if (text.length() == 0) {
			toastMsg(R.string.duplicate_check_empty_condition);
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		condition = text;
		startline = 1;
		showProgress();
		provider().getDuplicateCheckList(condition, "1");
	}

	/**
	 * A new provider is made for each request, and all of them report to the same handler.
	 */
	private DuplicateCheckProvider provider() {
		return new DuplicateCheckProvider(this, handler, objectName, funInfo);
	}

	private void showPage(MajorObjectList list) {
		List<MajorObjectVO> page = list == null ? null : list.getMajorObjectVOList();
		// Only the first page replaces the rows; a later page is appended.
		if (startline == 1) {
			records.clear();
		}
		if (page != null) {
			records.addAll(page);
		}
		// A full page leaves loading on and a short or missing page ends it, e.g. 25 rows keep it
		// on and 12 stop it.
		listView.setCanLoad(page != null && page.size() >= PAGE);
		adapter.notifyDataSetChanged();

		String total = null;
		// The total comes from the param item whose paramid is totalnum; if several match, the
		// last one wins.
		if (list != null && list.getParamItemList() != null) {
			for (Map<String, Object> item : list.getParamItemList()) {
				if ("totalnum".equals(item.get("paramid")) && item.get("paramvalue") != null) {
					total = item.get("paramvalue").toString();
				}
			}
		}
		resultText.setVisibility(View.VISIBLE);
		// An empty result shows the no-match text instead of a count of zero.
		if (records.isEmpty()) {
			resultText.setText(R.string.duplicate_check_no_match);
		} else {
			int count = records.size();
			// A server total that parses replaces the row count, e.g. 60 is shown for 25 loaded
			// rows; an absent or non-numeric total shows the row count.
			try {
				count = total == null ? count : Integer.parseInt(total);
			} catch (NumberFormatException e) {
				// keep the number of rows shown
			}
			resultText.setText(getString(R.string.duplicate_check_count, count));
		}
	}
}
