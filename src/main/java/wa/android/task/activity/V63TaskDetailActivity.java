/*
 * Shows a pushed task from its extras, with a fixed title and rows for taskId, statuskey and
 * statuscode. servicecode is not shown.
 */
package wa.android.task.activity;

import android.os.Bundle;

import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.PushFieldsActivity;

/**
 * A task a push points at (extras taskId, servicecode, statuskey, statuscode): its number and state.
 */
public class V63TaskDetailActivity extends PushFieldsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title comes from a string resource, not from the intent, so it is the same for every
		// task push.
		setTitleText(getString(R.string.push_task_title));
		addRow(R.string.push_taskid, getIntent().getStringExtra("taskId"));
		addRow(R.string.push_statuskey, getIntent().getStringExtra("statuskey"));
		addRow(R.string.push_statuscode, getIntent().getStringExtra("statuscode"));
	}
}
