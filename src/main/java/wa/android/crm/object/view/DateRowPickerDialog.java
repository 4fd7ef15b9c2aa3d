/*
 * Opens a DatePickerDialog on the given calendar's day. When a day is picked, it formats that day
 * with the caller's SimpleDateFormat pattern in the default locale and writes it into the given
 * text view.
 */
package wa.android.crm.object.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker for a date row: opens on the given day and writes the picked day into the row's
 * value view in the row's format.
 */
public class DateRowPickerDialog extends DatePickerDialog {

	public DateRowPickerDialog(Context context, final TextView valueView, final String format, Calendar initial) {
		// Months are zero-based both in Calendar and in DatePicker, so the month passes through
		// unchanged.
		super(context, null, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH),
				initial.get(Calendar.DAY_OF_MONTH));
		setOnDateSetListener(new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				// getInstance starts from the current moment and set changes only the date, so any
				// time fields in the pattern show the current time of day.
				picked.set(year, month, dayOfMonth);
				valueView.setText(new SimpleDateFormat(format, Locale.getDefault()).format(picked.getTime()));
			}
		});
	}
}
