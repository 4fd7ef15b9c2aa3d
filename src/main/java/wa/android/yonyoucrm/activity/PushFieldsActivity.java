/*
 * Sets up the shared push_fields layout in onCreate and leaves subclasses to fill it through
 * setTitleText, addRow and addText, each row appended below the previous one.
 */
package wa.android.yonyoucrm.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import wa.android.common.activity.BaseActivity;
import wa.android.yonyoucrm.R;

/**
 * Base of the push targets that show what their message carries: a title bar with back, and
 * label/value rows or the message's text, filled from the extras; nothing is asked of the server.
 */
public abstract class PushFieldsActivity extends BaseActivity {

	/**
	 * Set in onCreate, so subclasses may add rows only after it; rows appear in the order of the
	 * calls.
	 */
	private ViewGroup fields;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_fields);
		fields = (ViewGroup) findViewById(R.id.push_fields);
		findViewById(R.id.tasktitlepanel_leftBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only finishes this screen.
				finish();
			}
		});
	}

	protected void setTitleText(String title) {
		((TextView) findViewById(R.id.tasktitlepanel_titleTextView)).setText(title == null ? "" : title);
	}

	/** A row with the label and the value; an empty or missing value shows no row. */
	protected void addRow(int label, String value) {
		if (value == null || value.length() == 0) {
			return;
		}
		// The row is inflated against the container without being attached, so it takes the
		// container's layout params; it is attached once filled.
		View row = LayoutInflater.from(this).inflate(R.layout.layout_push_field, fields, false);
		((TextView) row.findViewById(R.id.push_field_label)).setText(label);
		((TextView) row.findViewById(R.id.push_field_value)).setText(value);
		fields.addView(row);
	}

	/** The text across the screen, without a label. */
	protected void addText(String text) {
		View row = LayoutInflater.from(this).inflate(R.layout.layout_push_field, fields, false);
		// The label is hidden so the value has the row to itself; a null text shows as empty.
		row.findViewById(R.id.push_field_label).setVisibility(View.GONE);
		((TextView) row.findViewById(R.id.push_field_value)).setText(text == null ? "" : text);
		fields.addView(row);
	}
}
