/*
 * Binds each chain choice to a row: its name is the only text and the tick follows its isSelected
 * flag. CheckRowListAdapter builds the rows.
 */
package wa.android.libs.commonform.adapter;

import android.content.Context;

import java.util.List;

import wa.android.libs.commonform.data.ActionRefInfoVO;
import wa.android.libs.commonform.view.CheckRowView;

/**
 * The related-object chain picker's rows: the choice's name and a tick for the chosen one.
 */
public class ReferTOListAdapter extends CheckRowListAdapter<ActionRefInfoVO> {

	public ReferTOListAdapter(Context context, List<ActionRefInfoVO> list) {
		super(context, list);
	}

	@Override
	protected void bind(CheckRowView row, ActionRefInfoVO item) {
		// A null second text leaves the row with the name only.
		row.setTexts(item.getName(), null);
		row.getCheckBox().setChecked(item.getIsSelected());
	}
}
