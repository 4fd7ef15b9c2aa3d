/*
 * Checks that SideBarView calls its listener only when the letter under the finger changes,
 * mirrors that letter in the attached dialog view, and hides the view on release.
 */
package wa.android.libs.sidebar;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SideBarViewTest {

    @Test
    public void touchPicksTheLetterUnderTheFingerAndReleaseHidesTheDialog() {
        SideBarView bar = new SideBarView(RuntimeEnvironment.getApplication());
        TextView dialog = new TextView(RuntimeEnvironment.getApplication());
        bar.setTextView(dialog);
        List<String> picked = new ArrayList<>();
        bar.setOnTouchingLetterChangedListener(picked::add);
        // Layout fixes the bar's height at 560 pixels, and the y positions below are measured
        // against it.
        bar.layout(0, 0, 40, 560);

        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        // y 105 falls on the same letter as y 100, so the listener is not called again, and picked
        // holds F once and then #.
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 105));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 539));
        assertEquals(List.of("F", "#"), picked);
        assertEquals("#", dialog.getText().toString());
        assertEquals(View.VISIBLE, dialog.getVisibility());

        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 539));
        assertEquals(View.INVISIBLE, dialog.getVisibility());
        // After release the choice index stays at 26, the entry picked last at y 539.
        assertEquals(26, bar.getChoose());
    }

    private static MotionEvent touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x 10 lies inside the 40-pixel width set by layout, and the meta state is 0.
        return MotionEvent.obtain(now, now, action, 10, y, 0);
    }
}
