/*
 * Shows a date, date-time or time value as text and edits it through the system date and time
 * dialogs, with the format chosen by the element's item type. A tap on the row or the view opens
 * the pickers, which start from the current text. Every path ends in commit. commit shows the new
 * text and toggles the clear button, and only when the text changed does it push the value to the
 * group and to the formula interface. The Calendar and SimpleDateFormat built in onClick are
 * shared by the chained date and time dialogs.
 */
package wa.android.crm.commonform.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import wa.android.crm.commonform.filed.AbsFieldValue;
import wa.android.crm.commonform.filed.FieldValueCommon;
import wa.android.libs.commonform.data.ElementDataVO;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.yonyoucrm.R;

/**
 * A date ("yyyy-MM-dd"), date-time ("yyyy-MM-dd HH:mm") or time ("HH:mm") field picked with the
 * system pickers; an optional field can be cleared.
 */
public class CFDatePickerView extends AbsCommonFormView implements View.OnClickListener {

	private final TextView textView;
	private final View clearView;
	private final String type;

	public CFDatePickerView(Context context, ElementDataVO viewAttribute) {
		super(context, viewAttribute);
		// A missing item type falls back to plain date, so pattern gives yyyy-MM-dd.
		type = viewAttribute.getItemType() == null ? "datetype" : viewAttribute.getItemType();
		View root = layoutInflater.inflate(R.layout.cf_date_picker_view, null);
		addView(root);
		textView = (TextView) root.findViewById(R.id.cfViewTextEdit);
		clearView = root.findViewById(R.id.cf_date_picker_view_clear);
		clearView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commit("");
			}
		});
		// Both the inflated root and this view listen, so a tap anywhere on the row opens the
		// picker.
		root.setOnClickListener(this);
		setOnClickListener(this);
		if (!isEdit()) {
			textView.setTextColor(0xFFB5B5B5);
		}
	}

	@Override
	public void setTitle(String title) {
		((TextView) findViewById(R.id.cfViewName)).setText(title);
		super.setTitle(title);
	}

	@Override
	public void setDefaultValue(String defaultPk, String defaultString) {
		textView.setText(defaultString == null ? "" : defaultString);
		// Runs after the text is set so the clear button matches the new value.
		showClear();
	}

	@Override
	public AbsFieldValue getValue() {
		return new FieldValueCommon(getItemKey(), textView.getText().toString());
	}

	@Override
	public String getShowData() {
		return textView.getText().toString();
	}

	private String pattern() {
		if ("timetype".equals(type)) {
			return "HH:mm";
		}
		return "datetimetype".equals(type) ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
	}

	@Override
	public void onClick(View v) {
		if (!isEdit() || !isFieldEnabled()) {
			return;
		}
		final Calendar cal = Calendar.getInstance();
		// A fixed locale keeps parsing and formatting of these numeric patterns independent of the
		// device locale.
		final SimpleDateFormat format = new SimpleDateFormat(pattern(), Locale.CHINA);
		try {
			String now = textView.getText().toString();
			if (now.length() > 0) {
				// Seeds the dialog from the shown value; e.g. under the time pattern "09:30" opens
				// the time picker at 9:30, while empty text keeps the current moment.
				cal.setTime(format.parse(now));
			}
		} catch (ParseException e) {
			// an unreadable value: the picker starts from today
		}
		if ("timetype".equals(type)) {
			pickTime(cal, format);
			return;
		}
		new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Only year, month and day change here; for a date-time field pickTime then offers
				// the hour and minute held by the same Calendar.
				cal.set(year, month, day);
				if ("datetimetype".equals(type)) {
					pickTime(cal, format);
				} else {
					commit(format.format(cal.getTime()));
				}
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void pickTime(final Calendar cal, final SimpleDateFormat format) {
		new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				// Writes into the Calendar the date dialog already filled, so a date-time keeps
				// the picked day.
				cal.set(Calendar.HOUR_OF_DAY, hour);
				cal.set(Calendar.MINUTE, minute);
				commit(format.format(cal.getTime()));
			}
		}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
	}

	/** Takes a picked value: shows it, copies it to the same field elsewhere, sends its formula. */
	public void commit(String value) {
		String old = textView.getText().toString();
		textView.setText(value);
		showClear();
		// An unchanged value still refreshes the text and the clear button but propagates nothing,
		// so picking the same value again sends no formula.
		if (old.equals(value)) {
			return;
		}
		if (groupView != null) {
			groupView.setSamekeyValue(getItemKey(), null, value, groupView.isIsheaderGroupView());
		}
		if (isFomulaItem && submitFomulaInterface != null) {
			submitFomulaInterface.handleEditTextChange(value, getItemKey(), getPosition(), false);
		}
	}

	private void showClear() {
		// The clear button appears only for a nullable, editable, enabled field that holds text.
		boolean show = isCanNull() && isEdit() && isFieldEnabled() && textView.getText().length() > 0;
		clearView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setEdited(boolean isEdit) {
		super.setEdited(isEdit);
		// Editability can change after construction, so the clear button is evaluated again.
		showClear();
	}
}
