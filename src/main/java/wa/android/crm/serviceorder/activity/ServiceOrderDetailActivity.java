/*
 * Starts the generic record detail: the superclass sets itself up first, then the views are built,
 * and only after that is the data loaded.
 */
package wa.android.crm.serviceorder.activity;

import android.os.Bundle;

import wa.android.crm.commonform.activity.CFDetailActivity;

/**
 * The detail screen of a service order (object type 7): the generic read-only detail of the record.
 */
public class ServiceOrderDetailActivity extends CFDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialViews();
		initialData();
	}
}
