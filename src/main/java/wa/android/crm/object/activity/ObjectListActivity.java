/*
 * Abstract base screen for a searchable list of objects, left to subclasses to fill with data.
 * initView looks up every view by id, so it must run after the layout is set; it then builds the
 * search-history key, which uses objectType, and wires the listeners. The search box, clear icon,
 * cancel button and history panel all act on shared view fields. The isKeyUp flag links
 * searchBtnClick to ctrSearchEdit so the history panel is not reopened right after a search. The
 * add and duplicate-check buttons call abstract hooks.
 */
package wa.android.crm.object.activity;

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
import android.widget.TextView;

import wa.android.common.dialog.LoadingDialog;
import wa.android.common.network.login.SavedLoginConfig;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.itemview.FlowLayout;
import wa.android.libs.listview.WAHistoryListView;
import wa.android.libs.listview.WALoadListView;
import wa.android.libs.util.V631BaseActivity;
import wa.android.yonyoucrm.R;

public abstract class ObjectListActivity extends V631BaseActivity
{
	protected Handler handler;
	public LoadingDialog progressDlg;
	protected TextView titleText;
	protected Button backButton;
	protected WAHistoryListView histryListView;
	protected Button addButton;
	protected Button duplicateCheckButton;
	
	private Button cancel;
	protected WALoadListView staffListView;
	protected LinearLayout noDataPanel;
	protected RelativeLayout dataPanel;
	protected EditText searchEditText;
	protected TextView schemeShowText;
	protected TextView schemeText;
	protected TextView searchText;
	protected View searchpanel;
	protected LinearLayout mTotalDataNum;
	protected TextView mTotalNum;
	
	protected FlowLayout shutcutLl;
	
	protected ImageView staffsearch_delete;
	protected TextView text_searhtitle;
	protected TextView text_kuaijie;
	/**
	 * Set true by searchBtnClick so the next ctrSearchEdit call skips showing the history panel
	 * once; ctrSearchEdit always resets it to false.
	 */
	protected boolean isKeyUp = false;
	
	protected String objectType;
	
	protected FunInfoVO funInfo;
	
	protected LinearLayout searchState;
	/**
	 * Holds the text of the last submitted search, or empty before any search.
	 */
	protected String condition = "";
	protected String historyStrKey;
	
	
	
	/**
	 * The clear icon is looked up later, in initEventForViews, before the text watcher that uses
	 * it is registered.
	 */
	protected void initView() 
	{
		progressDlg = new LoadingDialog(this);
		progressDlg.setIndeterminate(true);
		progressDlg.setCancelable(false);
		titleText = (TextView) findViewById(R.id.tasktitlepanel_titleTextView);

		text_kuaijie = (TextView)findViewById(R.id.text_kuaijie) ;
		text_searhtitle = (TextView)findViewById(R.id.text_searhtitle);
		titleText.setMaxLines(2);
		backButton = (Button) findViewById(R.id.tasktitlepanel_leftBtn);
		histryListView = (WAHistoryListView) findViewById(R.id.search_listview);
		staffListView = (WALoadListView)findViewById(R.id.Staff_list);
		cancel = (Button)findViewById(com.galnovex.summersdk.R.id.cancel);
		
		searchState = (LinearLayout)findViewById(R.id.search_state);
		
		shutcutLl =(FlowLayout)(findViewById(R.id.shutcut_ll));
		noDataPanel = (LinearLayout)findViewById(R.id.stafflist_nodataPanel);
		dataPanel   = (RelativeLayout)findViewById(R.id.stafflist_dataPanel);
		searchEditText = (EditText)findViewById(R.id.staffsearch_editText);
		searchEditText.setHint(getString(R.string.hint_search_Text));
		schemeShowText = (TextView)findViewById(R.id.staffscheme_Text);
		searchpanel = (View) findViewById(R.id.layoutSearch_panel);
		addButton = (Button) findViewById(R.id.tasktitlepanel_rightBtn);
		duplicateCheckButton = (Button) findViewById(R.id.tasktitlepanel_duplicateCheckBtn);
		
		mTotalDataNum = (LinearLayout) findViewById(R.id.promptNum);
		mTotalNum = (TextView) findViewById(R.id.totalnum);
		
		
		initSearchHistory();
		initEventForViews();
	}
	protected void initSearchHistory() {
		historyStrKey = SavedLoginConfig.getInstance(this)
				.getUrl().replace(".", "").replace(":", "").replace("//", "")+"objList" + objectType;
		histryListView.initData(historyStrKey);
	}

	private TextWatcher textWatcher = new TextWatcher() 
	{

		@Override
		public void afterTextChanged(Editable arg0)
		{
			Log.d("TAG", "afterTextChanged--------------->");
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) 
		{
			Log.d("TAG", "beforeTextChanged--------------->");		
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) 
		{
			Log.d("TAG", "onTextChanged--------------->");
			// Show the clear icon only while there is text to clear
			String text = searchEditText.getText().toString();
			if(text != null && text.length()>0)
			{				
				staffsearch_delete.setVisibility(View.VISIBLE);
			}
			else
			{
				staffsearch_delete.setVisibility(View.GONE);
			}
		}
		
	};
	private void initEventForViews() 
	{
		
		duplicateCheckButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickDuplicateCheckButton();
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickAddBtn();
			}
		});
		
		// Gaining focus and clicking both call ctrSearchEdit; the click covers taps on a field
		// that already has focus.
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ctrSearchEdit();
				} 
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
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				// Only the key-down half of a press triggers a search, so one press searches once.
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					if ((keyCode == KeyEvent.KEYCODE_ENTER
							|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_BUTTON_X)
							&& !searchEditText.getText().toString().equals("")) {
						searchBtnClick();
					}
					break;
				default:
					break;

				}
				// Returning false lets the EditText still handle the key itself.
				return false;
			}
		});
		// Must be assigned before the watcher is added below, since onTextChanged dereferences it.
		staffsearch_delete = (ImageView)findViewById(R.id.staffsearch_delete);
		staffsearch_delete.setOnClickListener(new View.OnClickListener() 
	    {	
			@Override
			public void onClick(View arg0) 
			{
				// Shows the pressed image and restores the normal one only when there was text to
				// clear; on an empty field the pressed image remains.
				staffsearch_delete.setImageResource(R.drawable.search_delete_touch);
				String text = searchEditText.getText().toString();
				int len = text.length();
				if(len > 0)
				{
					// Clearing the text fires the watcher, which hides this icon.
					searchEditText.setText("");
					staffsearch_delete.setImageResource(R.drawable.search_delete);
				}
			}
		});

		searchEditText.addTextChangedListener(textWatcher);
	}
	/**
	 * Saves only non-empty text to history, then hides the keyboard and the history panel. The
	 * empty check also covers callers other than the key listener.
	 */
	protected void searchBtnClick() {
		condition = searchEditText.getText().toString();
		if (!condition.equals("")) {
			histryListView.savedHistoryRecordData(condition);
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state rather than forcing it hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// Set before searchOnKeyListener so a focus or click event that follows does not reopen
		// the history panel.
		isKeyUp = true;
		searchOnKeyListener();
	}
	/**
	 * Used by the cancel button to close the history panel without searching.
	 */
	protected void hiddenHistoryRecord() {
		cancel.setVisibility(View.GONE);
		searchState.setVisibility(View.GONE);
	}

	protected void searchOnKeyListener() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The list's window token is the same window as the search box, so this closes the
		// keyboard.
		imm.hideSoftInputFromWindow(staffListView.getWindowToken(), 0);
		if (cancel != null) {
			cancel.setVisibility(View.GONE);
		}
		searchState.setVisibility(View.GONE);

	}

	/**
	 * Shows the cancel button and history panel unless a search just set isKeyUp. For example,
	 * after Enter triggers a search, the next click is ignored once and the click after it opens
	 * the panel.
	 */
	protected void ctrSearchEdit() {
		if (!isKeyUp) {
			if (cancel != null) {
				cancel.setVisibility(View.VISIBLE);
				// The listener is replaced on every call; each copy behaves the same.
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								staffListView.getWindowToken(), 0);
						hiddenHistoryRecord();
					}
				});
			}
			searchState.setVisibility(View.VISIBLE);
			// Raises the panel so it draws above the list in its parent.
			searchState.bringToFront();
		}
		isKeyUp = false;
	}

	protected void showStaffListview()
	{
		dataPanel.setVisibility(View.VISIBLE);
		staffListView.setVisibility(View.VISIBLE);
		noDataPanel.setVisibility(View.GONE);
	}
	/**
	 * Leaves dataPanel as it is; only the list inside it is hidden.
	 */
	protected void showNoDataView()
	{
		staffListView.setVisibility(View.GONE);
		noDataPanel.setVisibility(View.VISIBLE);
	}
	/**
	 * Called by the duplicate-check button; clickAddBtn is called by the add button, while
	 * pickScheme and switchSearchMode are not called here.
	 */
	protected abstract void clickDuplicateCheckButton();
	protected abstract void clickAddBtn();
	protected abstract void pickScheme();
	protected abstract void switchSearchMode(String title);
}
