/*
 * Shows an action record with the generic detail screen, setting up its views before loading the
 * record's data.
 */
package wa.android.crm.action.activity;

import android.os.Bundle;

import wa.android.crm.commonform.activity.CFDetailActivity;

/**
 * The detail screen of an action (object type 5): the generic read-only detail of the record.
 */
public class NewActionDetailActivity extends CFDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialViews();
		initialData();
	}
}
