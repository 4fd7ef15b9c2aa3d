/*
 * Reuses the shared object-row adapter unchanged for service orders; every row is built by the
 * superclass from the list passed in.
 */
package wa.android.crm.serviceorder.adapter;

import android.content.Context;

import java.util.List;

import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.crm.object.adapter.ObjectRowAdapter;

/**
 * Rows of the service order list.
 */
public class ServiceOrderListAdapter extends ObjectRowAdapter {

	public ServiceOrderListAdapter(Context context, List<MajorObjectVO> visitItemList) {
		super(context, visitItemList);
	}
}
