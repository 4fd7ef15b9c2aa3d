/*
 * Shows a pushed visit task with a fixed title and one row for its date extra; funinfo and
 * servicecode are not shown.
 */
package wa.android.visittask.activity;

import android.os.Bundle;

import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.PushFieldsActivity;

/**
 * The visit task a push points at (extras date, funinfo, servicecode): the day it is for.
 */
public class VisitTaskActivity extends PushFieldsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.push_visittask_title));
		addRow(R.string.push_date, getIntent().getStringExtra("date"));
	}
}
