/*
 * Stacks rows vertically under an optional title, each row stretched to the group's full width.
 * Separators are added only through addRowSeparator, so the caller decides where lines go. The
 * title view is added in the constructor, so it stays the first child, above every row added
 * later.
 */
package wa.android.libs.groupview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import wa.android.common.libs.R;

/**
 * A group of rows, one under another, on a white background; separators are thin lines.
 */
public class WAGroupView extends LinearLayout {
	private TextView titleView;

	public WAGroupView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.white_background);
		// The group's title sits above its rows and stays hidden until setTitle gives it a text.
		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		titleView.setTextColor(Color.parseColor("#999999"));
		titleView.setVisibility(View.GONE);
		addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** The title's view; its layout params are LinearLayout.LayoutParams. */
	public TextView getTitleView() {
		return titleView;
	}

	/** Shows the title above the rows; null or empty hides it. */
	public void setTitle(String title) {
		// The text is cleared even when the title is hidden, so getTitleView never returns an old
		// title.
		titleView.setText(title == null ? "" : title);
		titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void addRow(View row) {
		addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** A thin line across the group. */
	public void addRowSeparator() {
		View v = new View(getContext());
		v.setBackgroundResource(R.drawable.wadetail_row_separator);
		// One dp high but never under one pixel: at density 0.75 the cast gives 0 and max raises
		// it to 1, while at 3.0 the line is 3 pixels.
		int height = Math.max(1, (int) getResources().getDisplayMetrics().density);
		addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
	}
}
