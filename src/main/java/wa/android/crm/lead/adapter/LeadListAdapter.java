/*
 * Shows lead records as list rows by passing the list unchanged to the shared object-row adapter,
 * with no behaviour of its own.
 */
package wa.android.crm.lead.adapter;

import android.content.Context;

import java.util.List;

import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.crm.object.adapter.ObjectRowAdapter;

/**
 * Rows of the lead list.
 */
public class LeadListAdapter extends ObjectRowAdapter {

	public LeadListAdapter(Context context, List<MajorObjectVO> visitItemList) {
		super(context, visitItemList);
	}
}
