package wa.android.libs.groupview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import wa.android.common.libs.R;

/**
 * A group of rows, one under another. As in WAMessageInfoPanelView, a row's background follows
 * its place in the group (single, top, middle, bottom); separators are thin lines.
 */
public class WAGroupView extends LinearLayout {
	private int size; // Count of rows
	private View previousView; // Previous row

	public WAGroupView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.white_background);
	}

	public void addRow(View row) {
		// If it is the first row, it also is the last row
		if (size == 0)
			row.setBackgroundResource(R.drawable.common_row_single_bg);
		else
			row.setBackgroundResource(R.drawable.common_row_bottom_bg);

		if (size == 1)
			previousView.setBackgroundResource(R.drawable.common_row_top_bg);

		if (size > 1)
			previousView.setBackgroundResource(R.drawable.common_row_mid_bg);

		addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		previousView = row;
		++size;
	}

	/** A line across the group; it does not count as a row. */
	public void addRowSeparator() {
		View v = new View(getContext());
		v.setBackgroundResource(R.drawable.wadetail_row_separator);
		int height = Math.max(1, (int) getResources().getDisplayMetrics().density);
		addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
	}
}
