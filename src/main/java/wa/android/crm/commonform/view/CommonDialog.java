/*
 * Builds a small confirm dialog in code: a title, a message and a row of cancel and OK buttons
 * that share the width. The setters return the dialog so they can be chained before show. Button
 * taps go to the OnClickBottomListener when one is set. Without a listener either button just
 * dismisses; with one, the dialog stays open unless the listener dismisses it.
 */
package wa.android.crm.commonform.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import wa.android.yonyoucrm.R;

/**
 * A confirm dialog: a title, a message and OK / cancel buttons (only OK when single), telling a
 * listener which was pressed.
 */
public class CommonDialog extends Dialog {

	/** What the buttons do. */
	public interface OnClickBottomListener {
		void onPositiveClick();

		void onNegtiveClick();
	}

	private final TextView titleView;
	private final TextView messageView;
	private final Button negativeButton;
	private OnClickBottomListener listener;

	public CommonDialog(Context context) {
		super(context);
		// Must run before setContentView, which the constructor calls last; titleView shows the
		// title in place of the window's own title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16dp converted to pixels for the current screen; e.g. density 2 gives 32px of padding
		// and 16px at the bottom.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad / 2);
		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		titleView.setTextColor(Color.parseColor("#333333"));
		titleView.setGravity(Gravity.CENTER);
		root.addView(titleView);
		messageView = new TextView(context);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		messageView.setTextColor(Color.parseColor("#666666"));
		messageView.setPadding(0, pad, 0, pad);
		root.addView(messageView);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		negativeButton = new Button(context);
		negativeButton.setText(R.string.cancel);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a listener the dialog is not dismissed here; the listener must do that
				// itself.
				if (listener != null) {
					listener.onNegtiveClick();
				} else {
					dismiss();
				}
			}
		});
		Button positiveButton = new Button(context);
		positiveButton.setText(R.string.ok);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPositiveClick();
				} else {
					dismiss();
				}
			}
		});
		// Width 0 with weight 1 on each button splits the row evenly; when setSingle hides cancel
		// with GONE, OK takes the whole row.
		buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
	}

	public CommonDialog setTitle(String title) {
		titleView.setText(title);
		// A null or empty title hides the view, so no blank line sits above the message.
		titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
		return this;
	}

	public CommonDialog setMessage(String message) {
		messageView.setText(message);
		return this;
	}

	/** Only the OK button when true. */
	public CommonDialog setSingle(boolean single) {
		negativeButton.setVisibility(single ? View.GONE : View.VISIBLE);
		return this;
	}

	public CommonDialog setOnClickBottomListener(OnClickBottomListener listener) {
		this.listener = listener;
		return this;
	}
}
