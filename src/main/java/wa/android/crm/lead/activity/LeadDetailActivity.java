/*
 * Opens the shared detail screen for a lead, building its views and then loading its data after
 * the base onCreate has run.
 */
package wa.android.crm.lead.activity;

import android.os.Bundle;

import wa.android.crm.commonform.activity.CFDetailActivity;

/**
 * The detail screen of a lead (object type 2): the generic read-only detail of the record.
 */
public class LeadDetailActivity extends CFDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialViews();
		initialData();
	}
}
