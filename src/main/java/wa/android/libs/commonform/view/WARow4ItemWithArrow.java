/*
 * Builds a horizontal list row from a WARow4Item, which takes all the width left over, and a fixed
 * arrow image at the right, both centred vertically. Subclasses reach the texts through leftView
 * and may add their own views around it.
 */
package wa.android.libs.commonform.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import wa.android.libs.row4itemview.WARow4Item;
import wa.android.yonyoucrm.R;

/**
 * A four-text list row (WARow4Item) with an arrow on the right, for rows that open their lines.
 */
public class WARow4ItemWithArrow extends LinearLayout {

	protected WARow4Item leftView;
	protected ImageView arrowView;

	public WARow4ItemWithArrow(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// dp2px makes sizes follow screen density, so at density 1.5 the 48dp minimum height
		// becomes 72 pixels.
		setMinimumHeight(dp2px(48));
		setPadding(dp2px(16), dp2px(8), dp2px(12), dp2px(8));
		leftView = new WARow4Item(context);
		// Width 0 with weight 1 gives the texts whatever space the arrow leaves, so long texts
		// never push the arrow off the row.
		addView(leftView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		arrowView = new ImageView(context);
		arrowView.setImageResource(R.drawable.cfd_row_arrow);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.leftMargin = dp2px(8);
		addView(arrowView, lp);
	}

	protected int dp2px(int dp) {
		// The cast truncates, so 5dp at density 1.5 gives 7 pixels, not 7.5.
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	public WARow4Item getLeftView() {
		return leftView;
	}
}
