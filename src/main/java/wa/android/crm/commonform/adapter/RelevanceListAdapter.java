/*
 * Fills each row of the related-record picker from a MajorObjectVO, using its name and list items.
 */
package wa.android.crm.commonform.adapter;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.libs.commonform.adapter.CheckRowListAdapter;
import wa.android.libs.commonform.data.ObjectListItem;
import wa.android.libs.commonform.view.CheckRowView;

/**
 * The related-record picker's rows: the record's name, its first list values under it and a tick
 * for the chosen record.
 */
public class RelevanceListAdapter extends CheckRowListAdapter<MajorObjectVO> {

	/** The picker's object type, as the caller gave it. */
	private String type;

	public RelevanceListAdapter(Context context, List<MajorObjectVO> list) {
		super(context, list);
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	@Override
	protected void bind(CheckRowView row, MajorObjectVO vo) {
		List<ObjectListItem> items = vo.getObjectListItemList();
		String title = vo.getName();
		int first = 0;
		// With no name, the first list value becomes the title and the subtitle starts from the
		// second value.
		if (TextUtils.isEmpty(title) && items != null && !items.isEmpty()) {
			title = items.get(0).getValue();
			first = 1;
		}
		StringBuilder sub = new StringBuilder();
		if (items != null) {
			// At most two values follow the title. For example, items A, B, C with a name give "A
			// B"; with no name they give title A and "B  C". An empty value is skipped without
			// another value taking its place.
			for (int i = first; i < items.size() && i < first + 2; i++) {
				String v = items.get(i).getValue();
				if (!TextUtils.isEmpty(v)) {
					if (sub.length() > 0) {
						sub.append("  ");
					}
					sub.append(v);
				}
			}
		}
		row.setTexts(title, sub.toString());
		// A null selection counts as not ticked.
		row.getCheckBox().setChecked(vo.getIsSelected() != null && vo.getIsSelected());
	}
}
