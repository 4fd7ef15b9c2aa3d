/*
 * Gives the assist order list ObjectRowAdapter's row handling unchanged, passing the context and
 * rows straight to it.
 */
package wa.android.yonyoucrm.adapter;

import android.content.Context;

import java.util.List;

import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.crm.object.adapter.ObjectRowAdapter;

/**
 * Rows of the assist order list.
 */
public class AssistOrderAdapter extends ObjectRowAdapter {

	public AssistOrderAdapter(Context context, List<MajorObjectVO> visitItemList) {
		super(context, visitItemList);
	}
}
