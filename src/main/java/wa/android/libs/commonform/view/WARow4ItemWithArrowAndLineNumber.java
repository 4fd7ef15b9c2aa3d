/*
 * Adds a grey line number in front of the inherited texts and arrow. It maps a style number and a
 * list of up to four strings onto the four slots of the WARow4Item. Callers set the number with
 * setNum and the texts with setValuesForStyle, in either order.
 */
package wa.android.libs.commonform.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A numbered body line of a read-only form: its number ("1."), up to four texts laid out by the
 * row's style, and an arrow.
 */
public class WARow4ItemWithArrowAndLineNumber extends WARow4ItemWithArrow {

	private TextView numView;

	public WARow4ItemWithArrowAndLineNumber(Context context) {
		super(context);
		numView = new TextView(context);
		numView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		numView.setTextColor(Color.parseColor("#666666"));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.rightMargin = dp2px(8);
		// Index 0 puts the number before the texts that the parent constructor already added, so
		// the row reads number, texts, arrow.
		addView(numView, 0, lp);
	}

	public void setNum(String num) {
		numView.setText(num);
	}

	/**
	 * Lays the values out by style, the same slots as the body row styles: 1 title; 2 title and
	 * subtitle; 3 title and right text; 4 title, subtitle and right text; 5 title, right text and
	 * second right text; 6 all four. Values missing from the list count as empty; an unknown style
	 * shows the first two values as title and subtitle.
	 */
	public void setValuesForStyle(int style, List<String> values) {
		// All four values are read up front so each case only picks its slots; a two-value list
		// with style 6 leaves v2 and v3 null.
		String v0 = get(values, 0);
		String v1 = get(values, 1);
		String v2 = get(values, 2);
		String v3 = get(values, 3);
		switch (style) {
		case 1:
			leftView.setValue(v0, null, null, null);
			break;
		case 2:
			leftView.setValue(v0, v1, null, null);
			break;
		case 3:
			leftView.setValue(v0, null, v1, null);
			break;
		case 4:
			leftView.setValue(v0, v1, v2, null);
			break;
		case 5:
			leftView.setValue(v0, null, v1, v2);
			break;
		case 6:
			leftView.setValue(v0, v1, v2, v3);
			break;
		default:
			leftView.setValue(v0, v1, null, null);
			break;
		}
	}

	private static String get(List<String> values, int i) {
		// Guards against a null list and a short list, so neither case throws.
		return values != null && values.size() > i ? values.get(i) : null;
	}
}
