/*
 * Tests the visit tab of the main board: the day's visits, each row's work-item grid, the sign-in
 * and sign-out dialogs, the forms opened from work items, the subordinates' list, the day picker,
 * the monthly rate and ranking, and the board opened from a schedule push. Rows are opened through
 * openRow, which taps a row and waits for its grid, and grid labels are read through itemNames.
 * Forms are checked by reading the Intent the board would start, or by finishing the form and
 * handing its result back to the board. The error test also checks that a reply for a day no
 * longer shown leaves the current list alone.
 */
package wa.android.yonyoucrm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import wa.android.common.AppDriver;
import wa.android.libs.commonform.activity.VisitRecordActivity;
import wa.android.libs.commonform.activity.NewEquipMentActivity;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.visitschedule.activity.VisitScheduleNewFormActivity;
import wa.android.yonyoucrm.activity.MainBoardActivity;
import wa.android.yonyoucrm.vo.CustomerVisitVO;
import wa.android.yonyoucrm.vo.SubVisitVO;

@RunWith(RobolectricTestRunner.class)
public class VisitFragmentTest {

    /**
     * A new stub server for each test; one test edits a record before login, so the state it
     * expects depends on this.
     */
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** The tab lists today's visits; a row opens its work items; the sign-in shows its detail; subordinates. */
    @Test
    public void theVisitTabListsTheDaysVisitsTheirWorkItemsAndTheSubordinates() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        ListView list = AppDriver.openVisitTab(board);
        AppDriver.await(() -> AppDriver.visitNames(list).size() == 2);
        assertEquals(List.of("北京华信科技有限公司", "恒远制造"), AppDriver.visitNames(list));
        // The count label reads done/total for the day shown: none of the two visits is done yet.
        assertEquals("已完成 0/2", text(board, R.id.visit_count));
        assertNotNull(AppDriver.findText(list, "北京市海淀区中关村大街1号"));

        // the row opens its work items: the fixed ones, the schedule's actions, the toggle; "more" shows the rest
        GridView items = openRow(list, 0);
        // A collapsed grid ends with "更多" at position 6; clicking it swaps it for "收起" and appends
        // the hidden item.
        assertEquals(List.of("客户设备", "竞品信息", "签到", "拜访结果", "编辑", "删除", "更多"), itemNames(items));
        items.performItemClick(null, 6, 6);
        assertEquals(List.of("客户设备", "竞品信息", "签到", "拜访结果", "编辑", "删除", "收起", "工作项"), itemNames(items));

        // the sign-in: where and when
        items.performItemClick(null, 2, 2);
        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("09:05"));
        assertEquals("客户：北京华信科技有限公司\n签到时间：09:05\n签到地点：北京市海淀区中关村大街1号",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // and from it the sign-out
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        AppDriver.await(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .contains("签退时间：11:20"));

        // the visit result opens its form with the row's place
        items.performItemClick(null, 3, 3);
        Intent result = shadowOf(board).getNextStartedActivity();
        assertEquals(VisitRecordActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("vs3", result.getStringExtra("id"));
        assertEquals("VisitAction", result.getStringExtra("objectname"));
        assertEquals(0, result.getIntExtra("position", -1));
        assertEquals(1, result.getIntExtra("clickposition", -1));
        // equipment its form, kept under the customer
        items.performItemClick(null, 0, 0);
        Intent equipment = shadowOf(board).getNextStartedActivity();
        assertEquals(NewEquipMentActivity.class.getName(), equipment.getComponent().getClassName());
        assertEquals("cu1", equipment.getStringExtra("id"));

        // the subordinates' visits of the day
        board.findViewById(R.id.visit_tab_sub).performClick();
        ListView subs = board.findViewById(R.id.visit_sublist);
        AppDriver.await(() -> subs.getVisibility() == View.VISIBLE && subs.getCount() == 1);
        assertEquals("金陵商贸", ((SubVisitVO) subs.getItemAtPosition(0)).getCustomername());
        assertNotNull(AppDriver.findText(subs, "拜访人：王五"));
        // the progress shows, though processflag is not the row's last param
        assertEquals(View.VISIBLE, AppDriver.rowAt(subs, 0).findViewById(R.id.processView).getVisibility());
        assertEquals("已完成 1/1", text(board, R.id.visit_count));
        assertEquals("下属拜访", text(board, R.id.visit_title));
    }

    /** The day shown opens the month's days with visits (getScheduleDateList); the chosen one is shown. */
    @Test
    public void theDayOpensTheMonthsDaysWithVisits() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        ListView list = AppDriver.openVisitTab(board);
        AppDriver.await(() -> AppDriver.visitNames(list).size() == 2);
        // The date is remembered before moving back one day, so the picker can later jump back to
        // it.
        String today = text(board, R.id.visit_date);
        board.findViewById(R.id.visit_prev_day).performClick();
        AppDriver.await(() -> !today.equals(text(board, R.id.visit_date)));
        board.findViewById(R.id.visit_date).performClick();
        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        ListView days = ShadowAlertDialog.getLatestAlertDialog().getListView();
        int at = -1;
        for (int i = 0; i < days.getCount(); i++) {
            // Day entries read as the date followed by the number of visits, so the loop finds the
            // row for the remembered day.
            if ((today + "（2个拜访）").equals(days.getItemAtPosition(i))) at = i;
        }
        assertTrue(at >= 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(at);
        AppDriver.await(() -> today.equals(text(board, R.id.visit_date)) && AppDriver.visitNames(list).size() == 2);
    }

    /** The month's share of visits done shows under the day; 排行 ranks the user and the subordinates by visits done. */
    @Test
    public void theMonthsRateAndRanking() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        AppDriver.openVisitTab(board);
        // The month's rate starts at 0% because no visit of the user is done; the denominator is
        // left open.
        AppDriver.await(() -> text(board, R.id.visit_rate).startsWith("本月完成率 0%（0/"));
        board.findViewById(R.id.visit_rank).performClick();
        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        ListView ranks = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The ranking lists three people; the first and last rows show rank, name and done/total.
        assertEquals(3, ranks.getCount());
        assertEquals("1. 王五 已完成 1/1", ranks.getItemAtPosition(0));
        assertEquals("3. 赵六 已完成 0/0", ranks.getItemAtPosition(2));
    }

    /** A schedule's push (from="push" with its date) opens the board on the visit tab at that day. */
    @Test
    public void aSchedulePushOpensTheVisitTabOnItsDay() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        // A second board built with push extras opens straight on the visit tab at the pushed day,
        // showing that day's single visit.
        Intent push = new Intent(board, MainBoardActivity.class);
        push.putExtra("from", "push");
        push.putExtra("date", "2026-12-11");
        MainBoardActivity pushed = Robolectric.buildActivity(MainBoardActivity.class, push).setup().get();
        ListView list = pushed.findViewById(R.id.visit_list);
        AppDriver.await(() -> AppDriver.visitNames(list).equals(List.of("北京华信科技有限公司")));
        assertEquals("2026-12-11", text(pushed, R.id.visit_date));
        assertEquals(View.VISIBLE, pushed.findViewById(R.id.mainboard_page).getVisibility());

        // 新建: a visit schedule planned on that day
        pushed.findViewById(R.id.visit_new).performClick();
        Intent schedule = shadowOf(pushed).getNextStartedActivity();
        assertEquals(VisitScheduleNewFormActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals("2026-12-11", schedule.getStringExtra("currentdate"));
        assertEquals("10", schedule.getStringExtra("objectType"));
    }

    /** The visit result saved in its form marks the row visited and its item done; the day's count follows. */
    @Test
    public void theVisitResultSavedMarksTheRow() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        ListView list = AppDriver.openVisitTab(board);
        AppDriver.await(() -> AppDriver.visitNames(list).size() == 2);
        // Row 1's visit-result item opens the form; choosing status option 1 and submitting
        // finishes it.
        openRow(list, 1).performItemClick(null, 3, 3);
        VisitRecordActivity form = AppDriver.next(board, VisitRecordActivity.class);
        AppDriver.await(() -> AppDriver.findText(form.getWindow().getDecorView(), "拜访状态") != null);
        AppDriver.tap(form, "拜访状态");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppDriver.tap(form, "提交");
        AppDriver.await(form::isFinishing);
        // The finished form's result is passed back to the board, which marks the row's second
        // work item done without a reload.
        AppDriver.returnResult(board, form);
        CustomerVisitVO visit = (CustomerVisitVO) list.getItemAtPosition(1);
        // Status "1" on work item 1 marks it done, while the server stores the visit status text.
        assertEquals("1", visit.getWorkitem().get(1).getStatus());
        assertEquals("已拜访", server.get().recordField("vs4", "visitstatus"));
        AppDriver.await(() -> "已完成 1/2".equals(text(board, R.id.visit_count)));
        assertNotNull(AppDriver.findText(AppDriver.rowAt(list, 1), "已拜访"));
    }

    /**
     * Errors: a visit not signed in (flag 1), the server gone (-10), and a deleted schedule refreshes the tab; the
     * late reply of a day no longer shown does not replace its list.
     */
    @Test
    public void errorsAreToldAndADeletedScheduleRefreshesTheTab() throws InterruptedException {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        ListView list = AppDriver.openVisitTab(board);
        AppDriver.await(() -> AppDriver.visitNames(list).size() == 2);
        ShadowToast.reset();
        // Row 1 has not signed in, so its sign-in item raises a toast instead of a dialog.
        openRow(list, 1).performItemClick(null, 2, 2);
        AppDriver.await(() -> "该拜访尚未签到".equals(ShadowToast.getTextOfLatestToast()));

        // a schedule deleted elsewhere: the board comes back with delPOPSASchedule and the tab reloads
        server.get().deleteRecord("vs4");
        Intent back = new Intent(board, MainBoardActivity.class);
        back.putExtra("delPOPSASchedule", true);
        ReflectionHelpers.callInstanceMethod(board, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, back));
        AppDriver.await(() -> AppDriver.visitNames(list).size() == 1);
        assertEquals(View.VISIBLE, board.findViewById(R.id.mainboard_page).getVisibility());

        // 前一天 is answered but not yet shown when 后一天 goes out, with the server gone: the day shown keeps its list
        String day = text(board, R.id.visit_date);
        board.findViewById(R.id.visit_prev_day).performClick();
        Thread.sleep(500);
        server.get().stop();
        ShadowToast.reset();
        board.findViewById(R.id.visit_next_day).performClick();
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(board.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(day, text(board, R.id.visit_date));
        assertEquals(List.of("北京华信科技有限公司"), AppDriver.visitNames(list));
    }

    /** A visited schedule offers no 编辑 or 删除; one not yet visited both. */
    @Test
    public void aVisitedScheduleOffersNoEditOrDelete() {
        // Visit status "2" is set before login, so row 1 loads without edit and delete while row 0
        // keeps both.
        server.get().setRecordField("vs4", "visitstatus", "2");
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        ListView list = AppDriver.openVisitTab(board);
        AppDriver.await(() -> AppDriver.visitNames(list).size() == 2);
        assertEquals(List.of("客户设备", "竞品信息", "签到", "拜访结果", "更多"), itemNames(openRow(list, 1)));
        assertEquals(List.of("客户设备", "竞品信息", "签到", "拜访结果", "编辑", "删除", "更多"), itemNames(openRow(list, 0)));
    }

    /** Taps the row and returns its work-item grid once shown. */
    static GridView openRow(ListView list, int position) {
        // The clicked view is the row itself, so the list's item-click handler gets a real row
        // view.
        list.performItemClick(AppDriver.rowAt(list, position), position, position);
        // A one-element array lets the await lambda hand back the grid, since lambdas may only
        // capture effectively final locals.
        GridView[] grid = new GridView[1];
        // The row is looked up again on every poll, because the list can rebuild its row views
        // while the grid opens.
        AppDriver.await(() -> (grid[0] = (GridView) AppDriver.rowAt(list, position).findViewById(R.id.work_item)).getVisibility() == View.VISIBLE);
        return grid[0];
    }

    static List<String> itemNames(GridView grid) {
        // Returns the grid's button labels in display order, which the tests compare with whole
        // lists.
        return AppDriver.visitButtons(grid);
    }

    private static String text(MainBoardActivity board, int id) {
        // Casts without a null check, so the view must already exist when this is called.
        return ((android.widget.TextView) board.findViewById(id)).getText().toString();
    }
}
