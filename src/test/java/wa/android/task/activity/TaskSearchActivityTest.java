/*
 * Covers two task helpers without a real task list. TaskListUtil.setRightBtnListener shows or
 * hides a given button. When the button is shown, it opens TaskSearchActivity, whose search text
 * comes back through the host activity to the fragment's onActivityResult. TaskList stands in for
 * that fragment and keeps the result. The button group test lays out three buttons at a fixed 300
 * by 48 size, and checks that a click always reaches the listener but moves the highlight only
 * when the listener returns true.
 */
package wa.android.task.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wa.android.common.AppDriver;
import wa.android.task.activityutil.TaskListUtil;
import wa.android.task.btngroupview.TaskButtonGroupViewForNewUE;

/**
 * The task helpers: a task list's right button (TaskListUtil) opens the task search, whose words come
 * back to the list's fragment; the button group lays its buttons out in a row and moves the highlight.
 * Nothing in the tree holds a task list, so a plain fragment stands for it.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskSearchActivityTest {

    @Test
    public void rightButtonOpensTheSearchWhoseWordsComeBackToTheList() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TaskList list = new TaskList();
        // commitNow attaches the fragment synchronously, so it is part of the host before the
        // button can start an activity for it.
        host.getSupportFragmentManager().beginTransaction().add(list, "tasks").commitNow();
        Button right = new Button(host);
        // true makes the button visible and lets it open the search, while the editing test passes
        // false.
        TaskListUtil.setRightBtnListener(right, true, host, list);
        assertEquals(View.VISIBLE, right.getVisibility());

        right.performClick();
        TaskSearchActivity search = AppDriver.next(host, TaskSearchActivity.class);
        AppDriver.search(search, "季度回访");
        // The result goes to the host, which hands it to the fragment that started the search, so
        // list then holds RESULT_OK and the words.
        AppDriver.returnResult(host, search);
        assertEquals(Activity.RESULT_OK, list.resultCode);
        assertEquals("季度回访", list.condition);
    }

    @Test
    public void editingListHidesTheRightButton() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Button right = new Button(host);
        TaskListUtil.setRightBtnListener(right, false, host, new Fragment());
        assertEquals(View.INVISIBLE, right.getVisibility());
        // The hidden button still takes the click, but nothing is started.
        right.performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void buttonGroupLaysOutItsButtonsAndMovesTheHighlightWhenTheListenerAgrees() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TaskButtonGroupViewForNewUE group = new TaskButtonGroupViewForNewUE(host);
        List<String> clicked = new ArrayList<String>();
        // The two nulls are passed as they are, and the listener records every title clicked but
        // refuses position 1.
        group.setData(Arrays.asList("全部", "未完成", "已完成"), null, null, (title, position) -> {
            clicked.add(title);
            return position != 1;
        });
        host.setContentView(group);
        // EXACTLY specs fix the group at 300 by 48, so each of the three buttons gets about 100
        // pixels, and the check below allows 2 pixels for rounding.
        group.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        group.layout(0, 0, 300, 48);

        assertEquals(3, group.getChildCount());
        for (int i = 0; i < 3; i++) {
            TextView button = (TextView) group.getChildAt(i);
            assertEquals(Arrays.asList("全部", "未完成", "已完成").get(i), button.getText().toString());
            assertEquals(48, button.getHeight());
            assertTrue("side by side", i == 0 || button.getLeft() > group.getChildAt(i - 1).getLeft());
            assertTrue("a third each", Math.abs(button.getWidth() - 100) <= 2);
        }
        // The first button starts highlighted in #f7b517.
        assertEquals(Color.parseColor("#f7b517"), color(group, 0));

        group.getChildAt(1).performClick();
        // Clicking 未完成 at position 1 is refused, so the highlight stays on the first button even
        // though the click was recorded.
        assertEquals(Color.parseColor("#f7b517"), color(group, 0));
        group.getChildAt(2).performClick();
        // Clicking 已完成 is accepted, which moves the highlight from index 0 to index 2 and turns
        // index 0 to #666666.
        assertEquals(Color.parseColor("#666666"), color(group, 0));
        assertEquals(Color.parseColor("#f7b517"), color(group, 2));
        assertEquals(Arrays.asList("未完成", "已完成"), clicked);
    }

    private static int color(TaskButtonGroupViewForNewUE group, int index) {
        return ((TextView) group.getChildAt(index)).getCurrentTextColor();
    }

    /** Stands for a task list: keeps what the search handed back. */
    public static class TaskList extends Fragment {
        /**
         * Package-private so the test reads the kept values directly.
         */
        int resultCode;
        String condition;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.resultCode = resultCode;
            // A null intent leaves condition null instead of throwing.
            condition = data == null ? null : data.getStringExtra(TaskSearchActivity.EXTRA_CONDITION);
        }
    }
}
