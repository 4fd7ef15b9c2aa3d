/*
 * Reuses the refer-list search screen for tasks. It hides the staff list and the empty panel,
 * keeps the history under its own key and hands the search condition back to the caller as the
 * activity's result.
 */
package wa.android.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import wa.android.crm.commonform.activity.SerarchListActivity;
import wa.android.module.task.R;

/**
 * The task list's search (its right button): the words typed, or a search picked from the history,
 * go back to the list as RESULT_OK with "condition"; back returns nothing.
 */
public class TaskSearchActivity extends SerarchListActivity {

	public static final String EXTRA_CONDITION = "condition";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before initView, because the fields used below are only set
		// up by it.
		setContentView(wa.android.libs.commonform.R.layout.cf_activity_referlist);
		initView();
		titleview.setText(R.string.task_search_title);
		searchEditText.setHint(R.string.task_search_hint);
		// storyKey is set before initData so the history is loaded and saved under the task
		// search's own key.
		storyKey = "tasksearch";
		histryListView.initData(storyKey);
		staffListView.setVisibility(View.GONE);
		noDataPanel.setVisibility(View.GONE);
		// The back button goes through onBackPressed, so both ways out end with RESULT_CANCELED.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void searchOnKeyListener() {
		// The parent's handling runs first. condition is read after it, so it carries whatever
		// that call left in it.
		super.searchOnKeyListener();
		Intent intent = new Intent();
		intent.putExtra(EXTRA_CONDITION, condition);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
