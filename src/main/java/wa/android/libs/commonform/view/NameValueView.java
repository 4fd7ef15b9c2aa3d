/*
 * Builds the row in code: a grey name of fixed width, a one-line value that takes the remaining
 * width, and an ArrowView. The arrow follows setOnClickListener until a caller calls setVisibility
 * on it, through getRightIconImageView, with anything but VISIBLE. ArrowView tells those calls
 * apart from its own because show goes around its setVisibility override.
 */
package wa.android.libs.commonform.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import wa.android.yonyoucrm.R;

/**
 * A read-only detail row: the field name on the left, its value beside it and an arrow on the
 * right that shows the row opens something.
 */
public class NameValueView extends LinearLayout {

	private TextView nameView;
	private TextView valueView;
	private ArrowView rightIcon;

	public NameValueView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(dp2px(44));
		setPadding(dp2px(16), dp2px(10), dp2px(12), dp2px(10));

		nameView = new TextView(context);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		nameView.setTextColor(Color.parseColor("#999999"));
		// The name is 96 dp wide whatever its text, so the values of rows stacked on top of each
		// other line up.
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(dp2px(96), LayoutParams.WRAP_CONTENT);
		nameParams.rightMargin = dp2px(8);
		addView(nameView, nameParams);

		valueView = new TextView(context);
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		valueView.setTextColor(Color.parseColor("#333333"));
		valueView.setSingleLine(true);
		valueView.setEllipsize(TextUtils.TruncateAt.END);
		// Width 0 with weight 1 gives the value the space between the name and the arrow; a long
		// value ends with an ellipsis.
		addView(valueView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		rightIcon = new ArrowView(context);
		rightIcon.setImageResource(R.drawable.cfd_row_arrow);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		iconParams.leftMargin = dp2px(8);
		// The arrow only shows once a click listener is set on the row.
		rightIcon.show(false);
		addView(rightIcon, iconParams);
	}

	private int dp2px(int dp) {
		// At density 3, for example, 16 dp is 48 pixels; any fraction is cut off.
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	/** Sets the name and the value; a null value shows as empty. */
	public void setValue(String name, String value) {
		nameView.setText(name == null ? "" : name);
		valueView.setText(value == null ? "" : value);
	}

	/** The text view holding the value, for styling by mode. */
	public TextView getSizeTextView() {
		return valueView;
	}

	public ImageView getRightIconImageView() {
		return rightIcon;
	}

	/** Shows the arrow with a click listener, unless the caller hid the arrow itself. */
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		if (!rightIcon.hiddenByCaller) {
			// A null listener hides the arrow again.
			rightIcon.show(l != null);
		}
	}

	/** The arrow; once the row's caller hides it, a later click listener does not show it again. */
	private static class ArrowView extends ImageView {
		/**
		 * Set by every outside setVisibility call: true for GONE or INVISIBLE, and false again for
		 * VISIBLE.
		 */
		boolean hiddenByCaller;

		ArrowView(Context context) {
			super(context);
		}

		void show(boolean visible) {
			// Calls ImageView's setVisibility directly, so this internal change leaves
			// hiddenByCaller as it is.
			super.setVisibility(visible ? VISIBLE : GONE);
		}

		@Override
		public void setVisibility(int visibility) {
			hiddenByCaller = visibility != VISIBLE;
			super.setVisibility(visibility);
		}
	}
}
