/*
 * Shows a title and a value with an arrow, using the common row layout inflated into this
 * LinearLayout. Callers set the value after a pick through setValue. setOnClickListener is
 * overridden so that taps on the inflated content reach the same listener with this row as the
 * view.
 */
package wa.android.crm.object.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import wa.android.yonyoucrm.R;

/**
 * A row of an opportunity action form whose value is picked from a list (next stage, success type,
 * drop reason): title, the picked value and an arrow. A tap anywhere on the row goes to the click
 * listener set on it, which fetches the choices.
 */
public class BOActionReferRow extends LinearLayout {

	private TextView titleText;
	private TextView valueText;
	private View layout;

	/**
	 * The XML constructor starts with an empty title and value, and callers fill them in later.
	 */
	public BOActionReferRow(Context context, AttributeSet attrs) {
		this(context, attrs, "", "");
	}

	public BOActionReferRow(Context context, AttributeSet attrs, String title, String value) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent and then added with full width and wrapped
		// height, so the row spans its container.
		layout = inflater.inflate(R.layout.layout_bo_view_common, null);
		titleText = (TextView) layout.findViewById(R.id.bocommon_view_name);
		valueText = (TextView) layout.findViewById(R.id.bocommon_view_text_view);
		ImageView arrow = (ImageView) layout.findViewById(R.id.bocommon_view_right_array);
		// The arrow is always shown, marking the row as one that opens a choice.
		arrow.setVisibility(View.VISIBLE);
		titleText.setText(title);
		valueText.setText(value);
		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Shows the picked value. */
	public void setValue(String value) {
		valueText.setText(value);
	}

	/** The listener hears taps on the whole row, the inflated content included. */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		// The inflated layout fills the row and takes its own taps. It gets a wrapper that
		// forwards to the same listener, passing this row rather than the inner layout as the
		// clicked view. A null listener clears both.
		super.setOnClickListener(listener);
		final OnClickListener rowListener = listener;
		layout.setOnClickListener(listener == null ? null : new OnClickListener() {
			@Override
			public void onClick(View v) {
				rowListener.onClick(BOActionReferRow.this);
			}
		});
	}
}
