/*
 * Lists action records with the generic object row adapter unchanged; the constructor only passes
 * the context and list to it.
 */
package wa.android.crm.action.adapter;

import android.content.Context;

import java.util.List;

import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.crm.object.adapter.ObjectRowAdapter;

/**
 * Rows of the action list.
 */
public class ActionListAdapter extends ObjectRowAdapter {

	public ActionListAdapter(Context context, List<MajorObjectVO> visitItemList) {
		super(context, visitItemList);
	}
}
