/*
 * Base screen for searchable lists. initView wires a search box, a history list overlay, a clear
 * icon and a cancel button. Focus or a tap on the box opens the history overlay, unless a
 * key-triggered search has just set isKeyUp. Choosing a history row or pressing a submit key
 * stores the text in condition, hides the overlay and keyboard, then calls searchOnKeyListener, a
 * protected method that can be overridden. The show methods switch between the result list and the
 * no-data panel by moving that panel. initView must run after the layout holding these view IDs is
 * loaded and before the other methods are used.
 */
package wa.android.crm.commonform.activity;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.utils.R;

import wa.android.libs.listview.WAHistoryListView;
import wa.android.libs.listview.WALoadListView;
import wa.android.libs.util.V631BaseActivity;

public abstract class SerarchListActivity extends V631BaseActivity {


	protected Button backButton = null;
	
	protected RelativeLayout dataPanel;

	protected EditText searchEditText;

	protected WAHistoryListView histryListView;

	protected WALoadListView staffListView;

	protected TextView titleview;

	/**
	 * Set true just before a key-triggered search so the next ctrSearchEdit call does not reopen
	 * the history overlay; ctrSearchEdit resets it to false on every call.
	 */
	protected boolean isKeyUp = false;
	
	protected TextView noDataLabel;
	
	protected LinearLayout noDataPanel;
	
	protected TextView tvNoData;

	protected String storyKey = "";

	/**
	 * Current search text; an empty string stands for no filter, which is also what the history
	 * "all" row maps to.
	 */
	protected String condition = "";

	protected ImageView staffsearch_delete;

	protected Handler handler;

	protected int pageCount = 1;

	protected boolean up = false;

	protected Button cancel;

	private LinearLayout mHistoryContainer;
	
	protected void initView() {
		// The localized "all" text is read once here so the history click handler can compare each
		// picked row against it.
		final String ALL = getResources().getString(R.string.all);
		cancel = (Button) findViewById(com.galnovex.summersdk.R.id.cancel);
		noDataLabel = (TextView) findViewById(wa.android.yonyoucrm.R.id.noDataLabel);
		titleview = (TextView) findViewById(wa.android.yonyoucrm.R.id.tasktitlepanel_titleTextView);
		titleview.setMaxLines(2);
		backButton = (Button) findViewById(wa.android.yonyoucrm.R.id.tasktitlepanel_leftBtn);
		mHistoryContainer = (LinearLayout) findViewById(wa.android.yonyoucrm.R.id.history_container);
		histryListView = (WAHistoryListView) findViewById(wa.android.yonyoucrm.R.id.search_listview);
		staffListView = (WALoadListView) findViewById(wa.android.yonyoucrm.R.id.Staff_list);
		// Swallows clicks so they don't reach the views behind the history panel
		mHistoryContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		histryListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Picking the row equal to ALL sets condition to "" and clears the box;
						// any other row is copied verbatim into condition and the box.
						if (histryListView.getItem(position).equals(ALL)) {
							condition = "";
						} else {
							condition = histryListView.getItem(position);
						}
						searchEditText.setText(condition);
						mHistoryContainer.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						// Unlike the key path, isKeyUp is not set here and the pick is not saved
						// to history again.
						searchOnKeyListener();
					}
				});
		noDataPanel = (LinearLayout) findViewById(wa.android.yonyoucrm.R.id.stafflist_nodataPanel);
		tvNoData = (TextView) findViewById(wa.android.yonyoucrm.R.id.tvNoData);
		dataPanel = (RelativeLayout) findViewById(wa.android.yonyoucrm.R.id.stafflist_dataPanel);
		searchEditText = (EditText) findViewById(wa.android.yonyoucrm.R.id.staffsearch_editText);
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
				// Only ACTION_DOWN is handled, so one key press submits once rather than on both
				// down and up.
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					// Enter, D-pad down and gamepad X all submit, but only when the box has text;
					// with an empty box these keys do nothing here.
					if ((keyCode == KeyEvent.KEYCODE_ENTER
							|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_BUTTON_X)
							&& !searchEditText.getText().toString().equals("")) {
						condition = searchEditText.getText().toString();
						if (!condition.equals("")) {
							// History is recorded only on key submit, so the saved list grows from
							// typed searches.
							histryListView.savedHistoryRecordData(condition);
						}
						mHistoryContainer.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						isKeyUp = true;
						searchOnKeyListener();
					}
					break;
				}
				// Returning false lets the EditText still apply its own handling of the key.
				return false;
			}
		});
		staffsearch_delete = (ImageView) findViewById(wa.android.yonyoucrm.R.id.staffsearch_delete);
		staffsearch_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The touched image is shown first and switched back only when there was text to
				// clear.
				staffsearch_delete.setImageResource(wa.android.yonyoucrm.R.drawable.search_delete_touch);
				String str = searchEditText.getText().toString();
				int end = str.length();
				if (end > 0) {
					searchEditText.setText("");
					staffsearch_delete.setImageResource(wa.android.yonyoucrm.R.drawable.search_delete);
				}
			}
		});
		// Registered after staffsearch_delete is assigned, because the watcher dereferences that
		// view on every text change.
		searchEditText.addTextChangedListener(textWatcher);
	}

	/**
	 * Only the clear icon depends on the text: it is visible for any non-empty text and gone when
	 * the box is empty.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.d("TAG", "onTextChanged--------------->");
			
			String str = searchEditText.getText().toString();
			if (str != null && str.length() > 0) {
				staffsearch_delete.setVisibility(View.VISIBLE);
			} else {
				staffsearch_delete.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d("TAG", "beforeTextChanged--------------->");
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d("TAG", "afterTextChanged--------------->");
		}
	};
	
	/**
	 * Callers run this after updating condition, so an override can read condition to start the
	 * search; the base code only hides the keyboard, cancel button and history overlay.
	 */
	protected void searchOnKeyListener() {

		InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(staffListView.getWindowToken(), 0);

		cancel.setVisibility(View.GONE);
		mHistoryContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the cancel button and history overlay unless isKeyUp is set; either way isKeyUp is
	 * cleared, so it suppresses the overlay for one call only.
	 */
	private void ctrSearchEdit(){
		
		if (!isKeyUp) {
			cancel.setVisibility(View.VISIBLE);
			// A new listener replaces the old one on each call; it closes the keyboard and overlay
			// without changing condition or starting a search.
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(staffListView.getWindowToken(), 0);
					cancel.setVisibility(View.GONE);
					mHistoryContainer.setVisibility(View.GONE);
				}
			});
			
			mHistoryContainer.setVisibility(View.VISIBLE);
			// Brings the overlay above its sibling panels so it covers the result list.
			mHistoryContainer.bringToFront();
		}
		isKeyUp = false;
		
	}

	/**
	 * The no-data panel stays visible here but is pinned to the bottom of its parent, below the
	 * list.
	 */
	protected void showStaffListview() {
		dataPanel.setVisibility(View.VISIBLE);
		staffListView.setVisibility(View.VISIBLE);
		noDataPanel.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		noDataPanel.setLayoutParams(rp);
	}
	
	/**
	 * Hides the list and centers the no-data panel in its parent.
	 */
	protected void showNoDataView() {
		staffListView.setVisibility(View.GONE);
		noDataPanel.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		noDataPanel.setLayoutParams(rp);
	}
	
	/**
	 * Same visibility and centered layout as showNoDataView.
	 */
	protected void showNoDataOriginView() {
		staffListView.setVisibility(View.GONE);
		noDataPanel.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		noDataPanel.setLayoutParams(rp);
	}
}
