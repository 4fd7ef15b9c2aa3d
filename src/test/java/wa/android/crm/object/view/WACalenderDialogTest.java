/*
 * Checks the calendar dialog in a bare activity. It sets a current date, scrolls the month view
 * right and back, and checks the month title after each scroll. It then taps a day cell with
 * synthetic touch events and reads the date handed to the listener. The main looper is idled for
 * fixed times after each step, so the dialog's posted layout, animations and callbacks run before
 * the assertions. The default time zone is restored after each test.
 */
package wa.android.crm.object.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wa.android.customwidgets.compactcalendarview.CompactCalendarView;
import wa.android.yonyoucrm.R;

@RunWith(RobolectricTestRunner.class)
public class WACalenderDialogTest {

    /** The dialog sets the process's default time zone; the other tests keep their own. */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // The dialog changes the process-wide default, so the value saved at construction is put
        // back after every test.
        TimeZone.setDefault(zone);
    }

    /** O7: the dialog shows a month, names the month scrolled to, and a tap on a day hands that date over. */
    @Test
    public void showsAMonthAndADayTapSetsTheDate() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WACalenderDialog dialog = new WACalenderDialog(activity);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        // The date is parsed in GMT+8, so the current date is midnight of 14 December there
        // whatever the default zone is.
        day.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        dialog.setCurrentDate(day.parse("2026-12-14"));
        Date[] picked = new Date[1];
        // The array lets the lambda store the picked date where the test can read it afterwards.
        dialog.setOnListener((d, date) -> picked[0] = date);
        dialog.show();
        // A short idle lets the dialog lay out, so the calendar has a width and a height per day
        // before it is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        CompactCalendarView calendar = dialog.findViewById(R.id.compactcalendar_view);
        calendar.scrollRight();
        // The scroll animates, so the looper is advanced 500 ms before the title is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView title = dialog.findViewById(com.galnovex.emm.data.R.id.title);
        // Scrolling right from December 2026 reaches January 2027, and the title shows the month
        // without a leading zero.
        assertEquals("2027-1", title.getText().toString());

        calendar.scrollLeft();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("2026-12", title.getText().toString());

        // The first column of the fourth row under the day names: Monday 14 December.
        float x = calendar.getWidth() / 14f, y = calendar.getHeightPerDay() * 4.5f;
        // The coordinates above aim at cell centres: width/14 is the middle of the first of seven
        // columns, and 4.5 rows down is the middle of the band below four full rows.
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event shares the down event's down time and comes 50 ms later, so together they
        // read as a tap rather than a drag.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The picked date is formatted in the same GMT+8 zone it was parsed in, so the compared
        // day does not depend on the zone the dialog set.
        assertEquals("2026-12-14", day.format(picked[0]));
    }
}
