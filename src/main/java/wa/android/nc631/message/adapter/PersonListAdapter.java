/*
 * Binds PersonVO items to the check rows that CheckRowListAdapter lays out, and supplies the
 * holder type the pickers read from each row's tag.
 */
package wa.android.nc631.message.adapter;

import android.content.Context;

import java.util.List;

import wa.android.libs.commonform.adapter.CheckRowListAdapter;
import wa.android.libs.commonform.view.CheckRowView;
import wa.android.nc631.message.data.PersonVO;

/**
 * The person pickers' rows: name, department and a tick for each chosen person.
 */
public class PersonListAdapter extends CheckRowListAdapter<PersonVO> {

	public PersonListAdapter(Context context, List<PersonVO> list) {
		super(context, list);
	}

	@Override
	protected RowHolder newHolder() {
		return new ViewHolder();
	}

	@Override
	protected void bind(CheckRowView row, PersonVO item) {
		// The tick mirrors the item's isSelected each time the row is bound, so the PersonVO holds
		// the selection and the row only shows it.
		row.setTexts(item.getName(), item.getDeptname());
		row.getCheckBox().setChecked(item.getIsSelected());
	}

	/** The tag of one row, as the pickers read it. */
	public static class ViewHolder extends RowHolder {
	}
}
