/*
 * Binds a list of MajorObjectVO records to recycled row views for a BaseAdapter list. Each getView
 * picks a title, adds one small text line per other non-empty field, and colours the background by
 * the record's selection flag. Row views are reused through a ViewHolder, so every visible part is
 * rewritten on each bind.
 */
package wa.android.crm.object.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.libs.commonform.data.ObjectListItem;
import wa.android.yonyoucrm.R;

/**
 * Rows of an object list: the record's name (or, without one, its first shown value) as the title,
 * then each other shown field as "name：value". The list is held by reference, so callers change it
 * and call notifyDataSetChanged. A selected record (picker mode) is highlighted.
 */
public class ObjectRowAdapter extends BaseAdapter {

	protected Context context;
	protected List<MajorObjectVO> visitItemList;
	private LayoutInflater inflater;

	public ObjectRowAdapter(Context context, List<MajorObjectVO> visitItemList) {
		this.context = context;
		this.visitItemList = visitItemList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return visitItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return visitItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// On first use the layout is inflated and its two views are cached in the tag. A recycled
		// view reuses the cached holder, so findViewById runs only once per row view.
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.object_row_adapter_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.object_row_title);
			holder.fields = (LinearLayout) convertView.findViewById(R.id.object_row_fields);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MajorObjectVO vo = visitItemList.get(position);
		List<ObjectListItem> items = vo.getObjectListItemList();
		// Holds the index of the field used as the title, so the loop below skips it. A value of
		// -1 means the title came from the name and every field is listed.
		int titleItem = -1;
		String title = vo.getName();
		// For example, with an empty name and fields [Phone=123, City=X], the title is "123" and
		// only "City：X" is listed below it.
		if (TextUtils.isEmpty(title) && items != null && items.size() > 0) {
			title = items.get(0).getValue();
			titleItem = 0;
		}
		holder.title.setText(title == null ? "" : title);

		// A recycled row still holds the previous record's lines, so they are removed before the
		// new ones are added.
		holder.fields.removeAllViews();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				if (i == titleItem) {
					continue;
				}
				ObjectListItem item = items.get(i);
				String text = fieldText(item);
				// Fields with no value add no line, so a row can show only its title.
				if (text == null) {
					continue;
				}
				TextView line = new TextView(context);
				line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				line.setTextColor(Color.parseColor("#999999"));
				line.setSingleLine(true);
				line.setEllipsize(TextUtils.TruncateAt.END);
				line.setText(text);
				holder.fields.addView(line);
			}
		}
		Boolean selected = vo.getIsSelected();
		// Unselected rows are set to transparent on purpose, because a recycled view may still
		// carry a previous record's highlight.
		convertView.setBackgroundColor(selected != null && selected ? Color.parseColor("#E6F0FA")
				: Color.TRANSPARENT);
		return convertView;
	}

	/** The line shown for one field, or null to leave it out (a field with no value). */
	protected String fieldText(ObjectListItem item) {
		String value = item.getValue();
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		String name = item.getName();
		return TextUtils.isEmpty(name) ? value : name + "：" + value;
	}

	static class ViewHolder {
		TextView title;
		LinearLayout fields;
	}
}
