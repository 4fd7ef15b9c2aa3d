/*
 * A horizontal row with a fixed 24dp icon and a text that takes the remaining width, centred
 * vertically with a 44dp minimum height. setIcon and setValue may be called any time after
 * construction and replace what is shown.
 */
package wa.android.libs.groupview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row with an icon on the left and a text beside it */
public class WARow4ValueIcon extends LinearLayout {
	private ImageView iconView;
	private TextView valueView;

	public WARow4ValueIcon(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(dp2px(44));
		setPadding(dp2px(16), dp2px(8), dp2px(16), dp2px(8));

		iconView = new ImageView(context);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp2px(24), dp2px(24));
		iconParams.rightMargin = dp2px(12);
		addView(iconView, iconParams);

		valueView = new TextView(context);
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		valueView.setTextColor(Color.parseColor("#333333"));
		// Width 0 with weight 1 gives the text all the space left after the icon and its 12dp
		// margin.
		addView(valueView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	private int dp2px(int dp) {
		// Truncates toward zero, so at density 1.5 the 24dp icon becomes 36 pixels.
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	public void setValue(String value) {
		valueView.setText(value);
	}

	public void setIcon(int resId) {
		iconView.setImageResource(resId);
	}
}
