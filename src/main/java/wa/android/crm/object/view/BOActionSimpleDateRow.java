/*
 * Shows a title and a read-only date value in a row that opens a date picker when tapped. The
 * chosen date is formatted with the current pattern and written back into the value text. The
 * pattern starts as a fixed default and can be changed with setFormat, which affects only later
 * picks, not text already shown. getRealValue reads the shown text back and rebuilds it from its
 * space-separated pieces.
 */
package wa.android.crm.object.view;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import wa.android.yonyoucrm.R;

@SuppressLint("SimpleDateFormat")
public class BOActionSimpleDateRow extends LinearLayout {

    private TextView titleText;
    private TextView valueText;
    private LayoutInflater layoutInflater;
    private Context context;
    private DateRowPickerDialog dateTimePickerDialog;
    private String mFormat = "yyyy-MM-dd-hh:mm:ss";
    private ImageView arrow;

    public BOActionSimpleDateRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initView("","");
    }

    public BOActionSimpleDateRow(Context context, AttributeSet attrs, String titleText, String valueText) {
        super(context, attrs);
        this.context = context;
        this.initView(titleText, valueText);
    }


    private void initView(String title, String value){
        layoutInflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(
                R.layout.layout_bo_view_common, null);
        titleText = (TextView) layout.findViewById(R.id.bocommon_view_name);
        valueText = (TextView) layout.findViewById(R.id.bocommon_view_text_view);
        arrow  = (ImageView)layout.findViewById(R.id.bocommon_view_right_array);
        // The arrow is hidden, but the whole row still reacts to taps.
        arrow.setVisibility(View.GONE);

        titleText.setText(title);
        valueText.setText(value);
        addView(layout);
        // A click anywhere on the inflated row opens the picker.
        layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dateSet();
			}
		});
    }

    /**
     * 设置值的显示文案
     * @param value
     */
    public void setValue(String value){
		valueText.setText(value);
	}

    /**
     * 获取值的显示文案
     * @return
     */
    public String getValue(){
        return valueText.getText().toString();
    }

    /**
     * 获取真正的时间值
     * @return
     */
    public String getRealValue(){
		// Splits the shown text on single spaces and keeps the first and third pieces, dropping
		// the second; for example "A B C" becomes "A C". Fewer than three pieces gives an empty
		// string, and empty text is returned unchanged.
		String dateTime = valueText.getText().toString();
		String[] strArray = null;
		if (dateTime != null && !"".equals(dateTime)) {
			strArray = dateTime.split(" ");
			if (strArray.length >= 3) {
				dateTime = strArray[0] + " " + strArray[2];
			} else {
				dateTime = "";
			}
		}
		return dateTime;
	}

    private void dateSet(){
		// The dialog opens on today's date each time, not on the date already shown.
		Calendar c = Calendar.getInstance();

		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year,
								  int monthOfYear, int dayOfMonth) {
				Calendar calendar = Calendar.getInstance();
				// Reads the date from the picker rather than from the callback arguments. Hour,
				// minute and second stay at the moment of picking, because set only replaces year,
				// month and day.
				calendar.set(datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth());
				SimpleDateFormat sdf = new SimpleDateFormat(mFormat);
				String dateTime = sdf.format(calendar.getTime());
				valueText.setText(dateTime);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();


	}
    /**
	 * 获得星期
	 * 
	 * @param calendar
	 * @return
	 */
	public String getWeekDay(Calendar calendar) {
		String weekDay = "";
		// Maps the calendar's day of week to a localized string resource; if no case matches, the
		// empty string is returned.
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			weekDay = context.getString(com.galnovex.summersdk.R.string.sunday);
			break;
		case Calendar.MONDAY:
			weekDay = context.getString(com.galnovex.summersdk.R.string.monday);
			break;
		case Calendar.TUESDAY:
			weekDay = context.getString(com.galnovex.summersdk.R.string.tuesday);
			break;
		case Calendar.WEDNESDAY:
			weekDay = context.getString(com.galnovex.summersdk.R.string.wednesday);
			break;
		case Calendar.THURSDAY:
			weekDay = context.getString(com.galnovex.summersdk.R.string.thursday);
			break;
		case Calendar.FRIDAY:
			weekDay = context.getString(com.galnovex.summersdk.R.string.friday);
			break;
		case Calendar.SATURDAY:
			weekDay = context.getString(com.galnovex.summersdk.R.string.saturday);
			break;
		}

		return weekDay;
	}
	
	public void setFormat(String format){
		// Null, empty or unchanged patterns are ignored and the current pattern stays.
		if(format == null || "".equals(format) || format.equals(mFormat)){
			return ;
		}
		mFormat = format;
	}
}
