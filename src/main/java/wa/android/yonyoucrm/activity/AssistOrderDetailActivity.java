/*
 * Opens the generic detail screen for an assist order by running the two set-up steps of
 * CFDetailActivity in order.
 */
package wa.android.yonyoucrm.activity;

import android.os.Bundle;

import wa.android.crm.commonform.activity.CFDetailActivity;

/**
 * The detail screen of an assist order (object type 9): the generic read-only detail of the record.
 */
public class AssistOrderDetailActivity extends CFDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views are set up before initialData, which fills them with the record's data.
		initialViews();
		initialData();
	}
}
