/*
 * Shows a month calendar in a dialog and reports tapped days to one registered listener, passing
 * the dialog itself so the caller can dismiss it. Scrolling to another month rewrites the title
 * view as year and month. When the dialog is created, its window height is set to 290 dp converted
 * to pixels, which needs the context to be an Activity.
 */
package wa.android.crm.object.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import wa.android.customwidgets.compactcalendarview.CompactCalendarView;
import wa.android.yonyoucrm.R;

public class WACalenderDialog extends Dialog implements CompactCalendarView.CompactCalendarViewListener {

    private Context mContext;
    private CompactCalendarView mCompactCalendarView;

    private TextView mTitleView;
    private onClickCalenderDialogListener mListener;

    public WACalenderDialog(Context context) {
        this(context, R.style.calenderDialog);
    }

    public WACalenderDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_calender_view, null);
        mCompactCalendarView = (CompactCalendarView) dialogView.findViewById(R.id.compactcalendar_view);
        mCompactCalendarView.setListener(this);

        // Sets the default time zone for the whole process, not only for this dialog, before
        // handing it to the calendar view.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        mCompactCalendarView.setLocale(TimeZone.getDefault(),
                Locale.CHINESE);

        mCompactCalendarView.setUseThreeLetterAbbreviation(true);
        mTitleView =  (TextView) dialogView.findViewById(com.galnovex.emm.data.R.id.title);
        setContentView(dialogView);
    }

    /**
     * Inflates nothing and sets no listener, so mCompactCalendarView and mTitleView are left null.
     */
    protected WACalenderDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setCurrentDate(Date date) {
        mCompactCalendarView.setCurrentDate(date);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialog(this);
    }

    public void setDialog(Dialog dialog) {
        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();
            // Casts the context to Activity; any other context type makes this throw
            // ClassCastException.
            WindowManager m = ((Activity) mContext).getWindowManager();
            m.getDefaultDisplay();
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // Only the height is changed; the width keeps the window's current value.
            p.height = dip2px(290);
            dialogWindow.setAttributes(p);

        }
    }

    private int dip2px(float dpValue) {
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
        final float scale = displaysMetrics.density;
        // Adding 0.5 before truncating rounds to the nearest pixel; at density 2.75, 290 dp gives
        // 797.5, plus 0.5 is 798.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onDayClick(Date dateClicked) {
        if (mListener != null) {
            mListener.onClickCalenderForDate(this, dateClicked);
        }
    }

    @Override
    public void onMonthScroll(Date firstDayOfNewMonth) {
        // Date.getYear counts from 1900 and getMonth from 0, so both are shifted. The month is not
        // zero-padded, so month index 2 shows as 3.
        int year = firstDayOfNewMonth.getYear() + 1900;
        int month = firstDayOfNewMonth.getMonth() + 1;
        setTitle(year + "-" + month);

    }

    @Override
    public void setTitle(CharSequence title) {
        // A null title is ignored and the title view keeps its text.
        if (title != null) {
            mTitleView.setText(title);
        }
    }

    public void setOnListener(onClickCalenderDialogListener listener) {
        // Null and the listener already set are both ignored, so once a listener is set it can
        // only be replaced, never cleared.
        if (mListener != listener && listener != null) {
            mListener = null;
            mListener = listener;
        }
    }

    public interface onClickCalenderDialogListener {
        void onClickCalenderForDate(WACalenderDialog dialog, Date clickDate);
    }

}
