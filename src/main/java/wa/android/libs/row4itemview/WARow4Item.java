/*
 * Builds its two lines of text views in code in the constructor and fills them only through
 * setValue, which sets all four texts and hides each empty one. On each horizontal line the left
 * text takes the spare width and the right text its own width. Long texts are therefore shortened
 * with an ellipsis instead of pushing the right-hand text out.
 */
package wa.android.libs.row4itemview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list row with up to four texts: a title and a right-hand text on the first line, a subtitle
 * and a second right-hand text on the second line. Empty texts are hidden.
 */
public class WARow4Item extends LinearLayout {

	private TextView titleView;
	private TextView subtitleView;
	private TextView rightTopView;
	private TextView rightBottomView;
	private LinearLayout secondLine;

	public WARow4Item(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);

		LinearLayout firstLine = new LinearLayout(context);
		firstLine.setOrientation(LinearLayout.HORIZONTAL);
		titleView = makeText(context, 16, "#333333");
		rightTopView = makeText(context, 14, "#999999");
		// Width 0 with weight 1 gives the title whatever space the right-hand text leaves. The
		// right text keeps its full width, and the title is the one cut short.
		firstLine.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		firstLine.addView(rightTopView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		addView(firstLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		secondLine = new LinearLayout(context);
		secondLine.setOrientation(LinearLayout.HORIZONTAL);
		subtitleView = makeText(context, 14, "#999999");
		rightBottomView = makeText(context, 14, "#999999");
		secondLine.addView(subtitleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		secondLine.addView(rightBottomView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// 4dp converted to pixels, e.g. density 2.0 gives an 8px gap between the lines.
		lp.topMargin = (int) (4 * getResources().getDisplayMetrics().density);
		addView(secondLine, lp);
	}

	private TextView makeText(Context context, int sp, String color) {
		TextView t = new TextView(context);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		t.setTextColor(Color.parseColor(color));
		// With a single line and an end ellipsis, a long text is cut with "…" instead of wrapping
		// and making the row taller.
		t.setSingleLine(true);
		t.setEllipsize(TextUtils.TruncateAt.END);
		return t;
	}

	/**
	 * title and rightTop make the first line, subtitle and rightBottom the second; null or empty
	 * texts are hidden, and the second line goes when both of its texts are empty.
	 */
	public void setValue(String title, String subtitle, String rightTop, String rightBottom) {
		show(titleView, title);
		show(subtitleView, subtitle);
		show(rightTopView, rightTop);
		show(rightBottomView, rightBottom);
		// Only the second line can be hidden as a whole. When title and rightTop are both empty,
		// the first line stays but shows nothing.
		boolean secondEmpty = TextUtils.isEmpty(subtitle) && TextUtils.isEmpty(rightBottom);
		secondLine.setVisibility(secondEmpty ? View.GONE : View.VISIBLE);
	}

	private void show(TextView view, String text) {
		// Every call overwrites all four texts and visibilities, so a row reused for another item
		// keeps nothing from the previous one.
		view.setText(text == null ? "" : text);
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getSubtitleView() {
		return subtitleView;
	}

	public TextView getRightTopView() {
		return rightTopView;
	}

	public TextView getRightBottomView() {
		return rightBottomView;
	}
}
