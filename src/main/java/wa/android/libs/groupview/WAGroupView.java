package wa.android.libs.groupview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import wa.android.common.libs.R;

/**
 * A group of rows, one under another, on a white background; separators are thin lines.
 */
public class WAGroupView extends LinearLayout {
	public WAGroupView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.white_background);
	}

	public void addRow(View row) {
		addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** A thin line across the group. */
	public void addRowSeparator() {
		View v = new View(getContext());
		v.setBackgroundResource(R.drawable.wadetail_row_separator);
		int height = Math.max(1, (int) getResources().getDisplayMetrics().density);
		addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
	}
}
