/*
 * Robolectric tests of the message centre opened as function "M22". The first level lists four
 * groups with unread badges. Tapping a group swaps the list and the title to that group's
 * messages, and opening a message shows it in a dialog and marks its row read. A warning opens to
 * the customers it lists, and each back press climbs one level until the activity finishes. Other
 * tests check that a group loads its next 25 messages when a drag comes to rest at its end, and
 * that a refused or unreachable request shows a toast while the list stays. The helpers lay the
 * RecyclerView out at a fixed size before every read, because it creates row views only during
 * layout.
 */
package wa.android.yonyoucrm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;
import wa.android.common.AppDriver;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.adapter.MsgNotifyListAdapter;
import wa.android.yonyoucrm.view.BadgeView;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    /**
     * The rule supplies the stub server used by the first and last tests; the paging test builds
     * its own.
     */
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void groupsThenAGroupsMessagesReadOnOpeningAndAWarningsLostCustomers() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        MessageCenterActivity centre = (MessageCenterActivity) AppDriver.openFunction(board, "M22");
        RecyclerView list = centre.findViewById(R.id.msgcenter_list);
        // The groups arrive after the activity starts, so the test waits until four group rows are
        // laid out.
        AppDriver.await(() -> rows(list).size() == 4);
        // name, then the badge of unread messages (none shown for the outbox)
        assertEquals(List.of("通知 1", "收件箱 1", "发件箱 -", "流失客户预警 1"), groups(list));
        // A group row also shows the theme of the group's latest message, found here among the
        // group rows.
        assertNotNull(AppDriver.findText(list, "年终冲刺动员"));

        tapRow(list, "收件箱");
        // the group's row shows its latest theme too: wait for the sender, shown only on a message row
        AppDriver.await(() -> AppDriver.findText(list, "李四") != null);
        assertEquals("收件箱", ((TextView) centre.findViewById(R.id.msgcenter_title)).getText().toString());
        assertNotNull(AppDriver.findText(list, "客户拜访安排"));
        // Row 0 is the unread message, marked with the unread drawable before it is opened.
        assertEquals(R.drawable.list_ic_noread, marker(list, 0));

        // opening it shows its text and reads it: the row and the group's badge say so
        ShadowAlertDialog.reset();
        tapRow(list, "客户拜访安排");
        // the progress dialog counts as an AlertDialog too: wait for the message's own
        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "客户拜访安排".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("下周二一起拜访恒远制造。"));
        // The row's marker switches to read without the group being reloaded.
        assertEquals(R.drawable.list_ic_read, marker(list, 0));
        centre.onBackPressed();
        // Back returns to the groups, which are fetched again. The inbox badge is gone because its
        // one unread message was just read.
        AppDriver.await(() -> rows(list).size() == 4 && groups(list).contains("收件箱 -"));

        // a lost-customer warning lists its customers
        tapRow(list, "流失客户预警");
        // The warning group holds a single warning message.
        AppDriver.await(() -> rows(list).size() == 1 && AppDriver.findText(list, "流失客户预警") != null);
        // Tapping the warning itself replaces the list with its customers, each shown with a phone
        // number.
        tapRow(list, "流失客户预警");
        AppDriver.await(() -> AppDriver.findText(list, "恒远制造") != null);
        assertNotNull(AppDriver.findText(list, "金陵商贸"));
        assertNotNull(AppDriver.findText(list, "021-58000002"));
        centre.onBackPressed();
        AppDriver.await(() -> AppDriver.findText(list, "流失客户预警") != null && rows(list).size() == 1
                && marker(list, 0) == R.drawable.list_ic_read);
        centre.onBackPressed();
        AppDriver.await(() -> rows(list).size() == 4
                && groups(list).equals(List.of("通知 1", "收件箱 -", "发件箱 -", "流失客户预警 -")));
        centre.onBackPressed();
        // At the group level, back has no level left to climb and finishes the activity.
        assertTrue(centre.isFinishing());
    }

    /** 100 newer mails, read: the groups count all messages; a group at rest at its end loads its next 25. */
    @Test
    public void groupsCountAllMessagesAndAGroupPagesOn() {
        // A separate server is seeded with 100 more mails. Because the rule does not own it, it is
        // stopped in the finally block.
        CrmServer many = AppDriver.serverWith(seed -> {
            for (int i = 1; i <= 100; i++) {
                // Each mail goes from user 1002 to user 1001 and is already read by 1001, so it
                // adds to the inbox without adding to its unread count.
                seed.getAsJsonArray("messages").add(JsonParser.parseString(String.format("{\"id\":\"mx%1$d\",\"kind\":"
                        + "\"mail\",\"orgid\":\"o1\",\"from\":\"1002\",\"to\":[\"1001\"],\"theme\":\"邮件%1$03d\","
                        + "\"time\":\"2026-12-20 %1$03d\",\"readby\":[\"1001\"]}", i)));
            }
        });
        try {
            MainBoardActivity board = AppDriver.loginToBoard(many, "zhangsan", "123456");
            MessageCenterActivity centre = (MessageCenterActivity) AppDriver.openFunction(board, "M22");
            RecyclerView list = centre.findViewById(R.id.msgcenter_list);
            AppDriver.await(() -> rows(list).size() == 4);
            // The badges match the unseeded server's: the 100 extra mails are all read, so the
            // inbox still shows 1.
            assertEquals(List.of("通知 1", "收件箱 1", "发件箱 -", "流失客户预警 1"), groups(list));
            tapRow(list, "收件箱");
            // The item count, not the laid-out rows, measures a page, because only the rows that
            // fit in the layout become children.
            AppDriver.await(() -> list.getAdapter().getItemCount() == 25);
            // scrolled to the end, a drag comes to rest there
            list.scrollToPosition(24);
            // Laying out again after the jump makes the last rows the visible ones before the
            // drag.
            rows(list);
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, 100, 0));
            // This is a 300-pixel upward drag, from y 400 to y 100 over one second, that ends with
            // the list at rest at its end. That is when the next page is asked for.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
            AppDriver.await(() -> list.getAdapter().getItemCount() == 50);
            // Newest comes first, so the first page holds mails 100 down to 076 and item 25 is
            // 075. This shows the second page continues the first rather than repeating it.
            assertEquals("邮件075", ((MsgNotifyListAdapter) list.getAdapter()).getItem(25).getMsgtheme());
        } finally {
            many.stop();
        }
    }

    @Test
    public void aRefusedOrFailedRequestIsToldAndTheListStays() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        MessageCenterActivity centre = (MessageCenterActivity) AppDriver.openFunction(board, "M22");
        RecyclerView list = centre.findViewById(R.id.msgcenter_list);
        AppDriver.await(() -> rows(list).size() == 4);
        tapRow(list, "流失客户预警");
        // The test moves into the warning group so that a request for the warning's customers can
        // then be refused.
        AppDriver.await(() -> rows(list).size() == 1 && AppDriver.findText(list, "流失客户预警") != null);

        // -111: the warning was withdrawn meanwhile, the server refuses its customers
        assertTrue(server.get().deleteMessage("ms5"));
        ShadowToast.reset();
        tapRow(list, "流失客户预警");
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("消息不存在或已被删除", ShadowToast.getTextOfLatestToast());

        // -10: the server can't be reached
        server.get().stop();
        ShadowToast.reset();
        centre.onBackPressed();
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络连接错误", ShadowToast.getTextOfLatestToast());
        // The failed request leaves the list as it was, so no group row replaces it.
        assertNull(AppDriver.findText(list, "通知"));
        // back from the group too: the groups can't be had, and the warning still listed opens as before
        ShadowToast.reset();
        centre.onBackPressed();
        // The second back fails the same way; only its toast is awaited before the next step.
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        ShadowToast.reset();
        // The warning row is still listed, and tapping it runs its request again, which fails like
        // the others.
        tapRow(list, "流失客户预警");
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络连接错误", ShadowToast.getTextOfLatestToast());
    }

    /** The rows the list shows, laid out as on a screen. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        // An exact 480 by 1600 measure and layout make the RecyclerView bind the rows that fit,
        // using the adapter's current data.
        list.layout(0, 0, 480, 1600);
        List<View> rows = new ArrayList<>();
        // The children are only the rows laid out in that height, not every item in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Taps the list's row showing text. */
    static void tapRow(RecyclerView list, String text) {
        // The list is laid out first so that the row holding the text exists as a view.
        rows(list);
        View view = AppDriver.findText(list, text);
        assertNotNull(text, view);
        // The climb goes from the matched text view up to the list's direct child, so the click
        // goes to the row itself and not to the inner text view.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Each group row as "name badge", "-" when it shows no badge. */
    private static List<String> groups(RecyclerView list) {
        List<String> groups = new ArrayList<>();
        for (View row : rows(list)) {
            BadgeView badge = AppDriver.find(row, BadgeView.class);
            // A badge that is missing and one that is present but not visible both read as "-", so
            // an emptied group reads, for example, "收件箱 -".
            groups.add(((TextView) row.findViewById(R.id.msg_group_name)).getText() + " "
                    + (badge == null || badge.getVisibility() != View.VISIBLE ? "-" : badge.getText()));
        }
        return groups;
    }

    /** The read marker of a message row. */
    private static int marker(RecyclerView list, int row) {
        ImageView isread = rows(list).get(row).findViewById(R.id.isread);
        // The drawable's resource id is recorded when it is created, so it can be compared with
        // R.drawable values.
        return shadowOf(isread.getDrawable()).getCreatedFromResId();
    }
}
