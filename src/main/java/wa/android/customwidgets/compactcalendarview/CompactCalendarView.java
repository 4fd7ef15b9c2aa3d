/*
 * Subclasses the library calendar without adding anything, so that layouts can name it under the
 * app's own package. Each constructor hands its arguments to the matching superclass constructor.
 */
package wa.android.customwidgets.compactcalendarview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The month calendar the app's layouts name: the served CompactCalendarView library
 * (com.github.sundeepk:compact-calendar-view) under the app's own class name. Its listener
 * (CompactCalendarViewListener: onDayClick, onMonthScroll), setLocale, setUseThreeLetterAbbreviation,
 * setCurrentDate, getFirstDayOfCurrentMonth and show/hideCalendar come from the library.
 */
public class CompactCalendarView extends com.github.sundeepk.compactcalendarview.CompactCalendarView {

	public CompactCalendarView(Context context) {
		super(context);
	}

	/**
	 * The (Context, AttributeSet) form is the one layout inflation calls, so it has to be present
	 * for XML use.
	 */
	public CompactCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CompactCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
