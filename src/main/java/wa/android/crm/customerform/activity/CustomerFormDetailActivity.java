/*
 * Opens the shared detail screen for a custom form record, building its views and then loading its
 * data once the base onCreate has run.
 */
package wa.android.crm.customerform.activity;

import android.os.Bundle;

import wa.android.crm.commonform.activity.CFDetailActivity;

/**
 * The detail screen of a custom form record (object type 6): the generic read-only detail of the record.
 */
public class CustomerFormDetailActivity extends CFDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialViews();
		initialData();
	}
}
