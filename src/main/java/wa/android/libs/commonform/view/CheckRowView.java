/*
 * Builds the row in code: a horizontal layout holding a CheckBox that cannot be clicked, and a
 * vertical pair of text views that takes the rest of the width. The list sets the texts and uses
 * getCheckBox to tick or untick the box. The row itself keeps no checked state.
 */
package wa.android.libs.commonform.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A picker row: a tick box, a title and a second line under it. The box only shows the row's
 * state; the list's item click toggles it.
 */
public class CheckRowView extends LinearLayout {

	private CheckBox checkBox;
	private TextView titleView;
	private TextView subtitleView;

	public CheckRowView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Sizes are given in dp and multiplied by the screen density; at density 2, the 52 dp
		// minimum height is 104 pixels.
		float density = getResources().getDisplayMetrics().density;
		setMinimumHeight((int) (52 * density));
		setPadding((int) (12 * density), (int) (6 * density), (int) (16 * density), (int) (6 * density));

		checkBox = new CheckBox(context);
		// The list row takes the clicks, not the box.
		checkBox.setFocusable(false);
		checkBox.setClickable(false);
		addView(checkBox, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleView.setTextColor(Color.parseColor("#333333"));
		titleView.setSingleLine(true);
		// Each text stays on one line and is cut with an ellipsis at the end.
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		subtitleView = new TextView(context);
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		subtitleView.setTextColor(Color.parseColor("#999999"));
		subtitleView.setSingleLine(true);
		subtitleView.setEllipsize(TextUtils.TruncateAt.END);
		texts.addView(titleView);
		texts.addView(subtitleView);
		// Width 0 with weight 1 makes the texts fill whatever space the box leaves.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		lp.leftMargin = (int) (8 * density);
		addView(texts, lp);
	}

	/** Sets the texts; an empty second line is hidden. */
	public void setTexts(String title, String subtitle) {
		titleView.setText(title == null ? "" : title);
		subtitleView.setText(subtitle == null ? "" : subtitle);
		// A null or empty subtitle hides the second line, so the title sits alone in the
		// vertically centred row.
		subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
	}

	/** Shows or hides the tick box (hidden for pickers that return on the first tap). */
	public void setCheckVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the texts move left into the space the box used.
		checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}
}
