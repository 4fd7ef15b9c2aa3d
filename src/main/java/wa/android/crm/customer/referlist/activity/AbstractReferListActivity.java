/*
 * Base for reference-list search screens: initView wires a search box, a history list, a result
 * list and the data and empty panels, and subclasses run the query in searchOnKeyListener.
 * Focusing or clicking the search box shows the saved search history unless a search was just
 * submitted. Pressing Enter, D-pad down or button X with non-empty text stores the text in
 * condition and in the history, hides the history and the keyboard, then calls
 * searchOnKeyListener. A text watcher shows the clear icon only while the box holds text, and
 * tapping the icon empties the box. initView must run after the layout is set, because it looks up
 * every view by id.
 */
package wa.android.crm.customer.referlist.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chad.library.R;

import wa.android.common.activity.BaseActivity;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.util.Constants;
import wa.android.libs.listview.WAHistoryListView;
import wa.android.libs.listview.WALoadListView;

public abstract class AbstractReferListActivity extends BaseActivity {
	protected Handler handler;
	protected EditText searchEditText;
	protected LinearLayout noDataPanel;
	protected RelativeLayout dataPanel;
	protected WAHistoryListView histryListView;
	protected WALoadListView staffListView;
	protected ImageView staffsearch_delete;
	protected Button backButton;
	protected ProgressDialog progressDlg;
	protected String url;
	/**
	 * True only between a submitted search and the next focus change or click on the search box.
	 */
	protected boolean isKeyUp = false;
	// key listener 的condition
	protected String condition = "";
	protected int pageCount = 1;
	protected boolean up = false;

	/**
	 * 初始化控件
	 */
	protected void initView() {
		// Request address: the configured server address with the servlet path appended.
		url = Constants.getServerAddress(this) + CommonServers.SERVER_SERVLET_WA;
		progressDlg = new ProgressDialog(this);
		progressDlg.setMessage(getResources().getString(R.string.loading));
		progressDlg.setIndeterminate(true);
		// Not cancelable, so the user cannot dismiss the indeterminate loading dialog with the
		// back key.
		progressDlg.setCancelable(false);
		backButton = (Button) findViewById(wa.android.yonyoucrm.R.id.tasktitlepanel_leftBtn);
		histryListView = (WAHistoryListView) findViewById(wa.android.yonyoucrm.R.id.search_listview);
		staffListView = (WALoadListView) findViewById(wa.android.yonyoucrm.R.id.Staff_list);
		noDataPanel = (LinearLayout) findViewById(wa.android.yonyoucrm.R.id.stafflist_nodataPanel);
		dataPanel = (RelativeLayout) findViewById(wa.android.yonyoucrm.R.id.stafflist_dataPanel);
		searchEditText = (EditText) findViewById(wa.android.yonyoucrm.R.id.staffsearch_editText);
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				ctrSearchEdit();
			}
		});
		searchEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ctrSearchEdit();
			}
		});

		getResources().getString(com.galnovex.utils.R.string.all);

		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					// Only key-down events start a search, so one press searches once rather than
					// on both down and up; empty text is ignored.
					if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_BUTTON_X)
							&& !searchEditText.getText().toString().equals("")) {

						condition = searchEditText.getText().toString();
						if (!condition.equals(""))
							histryListView.savedHistoryRecordData(condition);
						histryListView.setVisibility(View.GONE);
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
								0, InputMethodManager.HIDE_NOT_ALWAYS);
						// Set before the query so that the next focus or click event on the box
						// does not reopen the history list.
						isKeyUp = true;
						searchOnKeyListener();
					}
					// Returning false also leaves the key to the EditText's default handling.
					return false;
				case KeyEvent.ACTION_UP:
					return false;
				default:
					return false;

				}
			}
		});

		staffsearch_delete = (ImageView) findViewById(wa.android.yonyoucrm.R.id.staffsearch_delete);
		staffsearch_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				staffsearch_delete.setImageResource(wa.android.yonyoucrm.R.drawable.search_delete_touch);
				// Clearing the text fires the text watcher, which hides this icon again; the icon
				// image is swapped back only when there was text to clear.
				String condition = searchEditText.getText().toString();
				int length = condition.length();
				if (length > 0) {
					searchEditText.setText("");
					staffsearch_delete.setImageResource(wa.android.yonyoucrm.R.drawable.search_delete);
				}

			}

		});
		searchEditText.addTextChangedListener(textWatcher);

	}

	/**
	 * 处理控件事件
	 */
	private void ctrSearchEdit() {
		// Shows the history list, loaded under the fixed key "absreferlist_history" and brought
		// above the other views, unless a search was just submitted; either way the flag is
		// consumed here.
		if (!isKeyUp) {
			histryListView.initData("absreferlist_history");
			histryListView.setVisibility(View.VISIBLE);
			histryListView.bringToFront();
		}
		isKeyUp = false;
	}

	/**
	 * 显示有数据列表页面
	 */
	protected void showStaffListview() {
		// Also shows dataPanel, which showNoDataView leaves as it is.
		dataPanel.setVisibility(View.VISIBLE);
		staffListView.setVisibility(View.VISIBLE);
		noDataPanel.setVisibility(View.GONE);
	}

	/**
	 * 显示暂无数据页面
	 */
	protected void showNoDataView() {
		staffListView.setVisibility(View.GONE);
		noDataPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * 根据不同对象调用不同方法查询
	 */
	abstract protected void searchOnKeyListener();

	/**
	 * Keeps the clear icon's visibility in step with the text: visible for any non-empty content,
	 * gone once the box is empty, including after the icon itself clears it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			Log.d("TAG", "afterTextChanged--------------->");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Log.d("TAG", "beforeTextChanged--------------->");
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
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
