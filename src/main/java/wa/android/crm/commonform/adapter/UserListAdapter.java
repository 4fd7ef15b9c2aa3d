/*
 * Fills each row of the user picker with the user's name, department and selection from UserVO.
 */
package wa.android.crm.commonform.adapter;

import android.content.Context;

import java.util.List;

import wa.android.crm.commonform.data.UserVO;
import wa.android.libs.commonform.adapter.CheckRowListAdapter;
import wa.android.libs.commonform.view.CheckRowView;

/**
 * The user picker's rows: name, department and a tick for the chosen user.
 */
public class UserListAdapter extends CheckRowListAdapter<UserVO> {

	public UserListAdapter(Context context, List<UserVO> list) {
		super(context, list);
	}

	@Override
	protected RowHolder newHolder() {
		// Rows get the public ViewHolder type as their tag.
		return new ViewHolder();
	}

	@Override
	protected void bind(CheckRowView row, UserVO item) {
		row.setTexts(item.getName(), item.getDeptname());
		row.getCheckBox().setChecked(item.getIsSelected());
	}

	/** The tag of one row, as the picker reads it. */
	public static class ViewHolder extends RowHolder {
	}
}
