/*
 * Checks the weekly work plan: from the board's function grid to the week screen, into a day's
 * edit screen, then back to submit the week, keep it as a draft, or be stopped by a missing field
 * or by the server. The week screen is held in an ActivityController, so a test can pause it while
 * a day is edited and resume it on return. The day screen and the pickers are taken with
 * AppDriver.started. Planning always targets next week's Monday, a date still to come on any run.
 * The helpers find rows, fields and list items by their visible label, hint or name, and visit
 * finds the server record a submit made.
 */
package wa.android.yonyoucrm.workplan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.crm.commonform.view.refer.ReferValuesActivity;
import wa.android.crm.object.activity.MajorObjectListActivity;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.FuncVO;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;
import wa.android.yonyoucrm.view.WorkPlanAddItem;

@RunWith(RobolectricTestRunner.class)
public class WorkPlanActivity1Test {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** Monday of next week: every day of that week is still to come, so it can be planned. */
    private static final String MONDAY;

    static {
        // setFirstDayOfWeek comes before set(DAY_OF_WEEK), so the week runs Monday to Sunday and
        // the Monday set is the one on or before today; adding 7 then always lands on next week's
        // Monday. On a Sunday this gives the Monday six days back, then the day after today; on a
        // Wednesday, two days back, then five days ahead.
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.add(Calendar.DATE, 7);
        // Same pattern and locale as date(), so MONDAY parses back to the Date handed to
        // onDayClick.
        MONDAY = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    /** A day of next week planned (customer, contact, assist user, purpose; two visits) and the week submitted. */
    @Test
    public void aWeekPlannedFromTheBoardIsSubmitted() throws Exception {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        ActivityController<WorkPlanActivity1> plan = open(board);
        EditWorkPlanActivity day = openMonday(plan);
        // the contact is offered only once the row has a customer
        tapIn(row(day, 0), "被拜访人");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        fill(day, 0, "北京华信科技有限公司", "刘经理", "拜访目的", "季度回访");
        // The assist-user picker uses the same Staff_list view as the contact picker, so pick
        // serves both.
        tapIn(row(day, 0), "协访人");
        ReferValuesActivity users = AppDriver.started();
        pick(users, "王五");
        AppDriver.returnResult(day, users);
        // all five POPSA texts: the visit counts as POPSA (Y); the second visit has only its purpose (N)
        tapIn(row(day, 0), "展开");
        typeIn(row(day, 0), "拜访目标", "续签年度合同");
        typeIn(row(day, 0), "客户现状", "设备老化");
        typeIn(row(day, 0), "拜访策略", "带方案演示");
        typeIn(row(day, 0), "客户问题", "预算有限");
        // 添加客户 appends a second row, index 1, to the day's container.
        AppDriver.tap(day, "添加客户");
        fill(day, 1, "恒远制造", "陈工", "拜访目的", "技术交流");
        // Back resumes the week screen; cell 0 then lists both customers in the order they were
        // added.
        back(plan, day);
        assertEquals(List.of("北京华信科技有限公司", "恒远制造"), names(plan.get(), 0));

        // The screen finishes only once the server accepts the submitted week.
        plan.get().findViewById(R.id.submitplan).performClick();
        AppDriver.await(plan.get()::isFinishing);
        String huaxin = visit("北京华信科技有限公司");
        assertEquals(MONDAY, server.get().recordField(huaxin, "planstarttime"));
        assertEquals("刘经理", server.get().recordField(huaxin, "pk_contact_vname"));
        // vdef5 holds the POPSA flag: Y for the visit with all five texts, N for the one with only
        // its purpose.
        assertEquals("Y", server.get().recordField(huaxin, "vdef5"));
        assertEquals("N", server.get().recordField(visit("恒远制造"), "vdef5"));

        // opened again, the week shows the plan the server keeps, still editable
        ActivityController<WorkPlanActivity1> again = open(board);
        // onDayClick is called directly with the Monday to move to that week.
        again.get().onDayClick(date(MONDAY));
        AppDriver.await(() -> names(again.get(), 0).size() == 2);
        // A submitted week still offers submit but no longer offers temp-save.
        assertEquals(View.VISIBLE, again.get().findViewById(R.id.submitplan).getVisibility());
        assertEquals(View.GONE, again.get().findViewById(R.id.tempsave).getVisibility());
    }

    /** Temp-save keeps the week as a draft on the device; the week opened again offers it back. */
    @Test
    public void aTempSavedWeekComesBackAsADraft() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        ActivityController<WorkPlanActivity1> plan = open(board);
        EditWorkPlanActivity day = openMonday(plan);
        fill(day, 0, "北京华信科技有限公司", "刘经理", "拜访目的", "季度回访");
        back(plan, day);
        // Temp-save finishes the screen but stores no visit; the check looks for the name a
        // submitted visit would carry, the customer followed by 拜访.
        plan.get().findViewById(R.id.tempsave).performClick();
        assertEquals("暂存成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(plan.get().isFinishing());
        assertTrue(server.get().recordIds("10").stream().noneMatch(id -> "北京华信科技有限公司拜访".equals(
                server.get().recordField(id, "vname"))));

        ActivityController<WorkPlanActivity1> again = open(board);
        again.get().onDayClick(date(MONDAY));
        // Reopening the same Monday announces the draft with a toast before its cells fill.
        AppDriver.await(() -> "读取暂存数据成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("北京华信科技有限公司"), names(again.get(), 0));
    }

    /** A started row without its contact (or purpose) is refused: the day stays open with the message. */
    @Test
    public void aStartedRowWithoutContactIsRefused() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        ActivityController<WorkPlanActivity1> plan = open(board);
        EditWorkPlanActivity day = openMonday(plan);
        // Only the customer and the purpose are set; the contact stays empty.
        tapIn(row(day, 0), "客户名称");
        MajorObjectListActivity customers = AppDriver.started();
        AppDriver.tapRecord(customers, "北京华信科技有限公司");
        AppDriver.returnResult(day, customers);
        typeIn(row(day, 0), "拜访目的", "季度回访");
        // Back is where the day screen checks required rows, and here it refuses to close.
        day.onBackPressed();
        assertEquals("信息不完整,请补全必填项!", ShadowToast.getTextOfLatestToast());
        assertFalse(day.isFinishing());
    }

    /** Code -1: the server refuses the week (a customer deleted meanwhile): its message shows, the week stays. */
    @Test
    public void aRefusedSubmitShowsTheServersMessage() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        ActivityController<WorkPlanActivity1> plan = open(board);
        EditWorkPlanActivity day = openMonday(plan);
        fill(day, 0, "恒远制造", "陈工", "拜访目的", "技术交流");
        back(plan, day);
        // The customer is deleted after the day was filled, so the submit names a customer the
        // server no longer has.
        server.get().deleteRecord("cu2");
        plan.get().findViewById(R.id.submitplan).performClick();
        // The server's message is prefixed with the day it concerns: MONDAY followed by ：客户不存在.
        AppDriver.await(() -> (MONDAY + "：客户不存在").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(plan.get().isFinishing());
    }

    /** Taps the work-plan function of the board; the week screen it opens, once its week is loaded. */
    private static ActivityController<WorkPlanActivity1> open(MainBoardActivity board) {
        GridView grid = board.findViewById(R.id.mainboard_grid);
        // The function is found by its code, not by its place in the grid; the intent it started
        // is checked below.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("dbl_popsa".equals(((FuncVO) grid.getAdapter().getItem(i)).getCode())) {
                grid.performItemClick(null, i, i);
            }
        }
        // Clicking the item only records the start intent; the week screen is built from that
        // intent next.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        // setup runs create, start, postCreate, resume and visible, so the screen loads its week
        // as a launched activity would.
        ActivityController<WorkPlanActivity1> plan = Robolectric.buildActivity(WorkPlanActivity1.class, intent).setup();
        // The button row becomes visible once the week has loaded.
        AppDriver.await(() -> plan.get().findViewById(R.id.btns).getVisibility() == View.VISIBLE);
        // The grid must hold eight cells; the helpers read cell 0 as the week's Monday.
        assertEquals(8, ((GridView) plan.get().findViewById(R.id.grid)).getAdapter().getCount());
        return plan;
    }

    /** Picks next week's Monday in the calendar, then taps that day: its edit screen. */
    private static EditWorkPlanActivity openMonday(ActivityController<WorkPlanActivity1> plan) {
        // The month button opens the calendar before a day is chosen.
        plan.get().findViewById(R.id.month).performClick();
        plan.get().onDayClick(date(MONDAY));
        // MONDAY.substring(8) is the two-digit day, e.g. "07" from yyyy-MM-07; the week has moved
        // once cell 0's title begins with it.
        AppDriver.await(() -> title(plan.get(), 0).startsWith(MONDAY.substring(8)));
        GridView grid = plan.get().findViewById(R.id.grid);
        // getView builds a fresh view for cell 0 to pass as the clicked view.
        View cell = grid.getAdapter().getView(0, null, grid);
        grid.performItemClick(cell, 0, 0);
        EditWorkPlanActivity day = AppDriver.started();
        // The week screen is paused while the day screen is in front, and back resumes it.
        plan.pause();
        return day;
    }

    /** Leaves the day screen as the user does (back), and the week screen comes back. */
    private static void back(ActivityController<WorkPlanActivity1> plan, EditWorkPlanActivity day) {
        day.onBackPressed();
        // A day that passes its checks finishes on back.
        assertTrue(day.isFinishing());
        plan.resume();
    }

    /** Fills row i: its customer and contact from their pickers, and one text. */
    private static void fill(EditWorkPlanActivity day, int i, String customer, String contact, String text, String value) {
        tapIn(row(day, i), "客户名称");
        MajorObjectListActivity customers = AppDriver.started();
        AppDriver.tapRecord(customers, customer);
        AppDriver.returnResult(day, customers);
        tapIn(row(day, i), "被拜访人");
        ReferValuesActivity contacts = AppDriver.started();
        // the picker opens on the customer's contacts (its relate filter); a search narrows them
        AppDriver.search(contacts, contact);
        ListView rows = contacts.findViewById(R.id.Staff_list);
        // Waits until the named contact is the only data row, with headers and footers left out of
        // the count, before it is picked.
        AppDriver.await(() -> position(rows, contact) >= 0
                && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        pick(contacts, contact);
        AppDriver.returnResult(day, contacts);
        typeIn(row(day, i), text, value);
    }

    private static WorkPlanAddItem row(EditWorkPlanActivity day, int i) {
        return (WorkPlanAddItem) ((ViewGroup) day.findViewById(R.id.editplan_container)).getChildAt(i);
    }

    /** Taps the field of the row with this name. */
    private static void tapIn(View row, String label) {
        // The label's own view may not be clickable, so the loop climbs its parents to the first
        // one with a click listener.
        View view = AppDriver.findText(row, label);
        assertNotNull(label, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Types into the row's text whose hint is the name. */
    private static void typeIn(View row, String hint, String text) {
        EditText box = find(row, hint);
        assertNotNull(hint, box);
        box.setText(text);
    }

    /**
     * Depth-first search for the first EditText whose hint matches; contentEquals compares the
     * name with the hint's CharSequence.
     */
    private static EditText find(View root, String hint) {
        if (root instanceof EditText && hint.contentEquals(((EditText) root).getHint())) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = find(((ViewGroup) root).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void pick(Activity picker, String name) {
        ListView list = picker.findViewById(R.id.Staff_list);
        AppDriver.await(() -> position(list, name) >= 0);
        int i = position(list, name);
        // Clicking by position hands the picker's listener the matching item and its id.
        list.performItemClick(list, i, list.getItemIdAtPosition(i));
    }

    /**
     * Counts positions with headers included; items that aren't ArchiveVO never match, and -1
     * means no item has the name.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ArchiveVO && name.equals(((ArchiveVO) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The customer names the week's cell shows. */
    private static List<String> names(WorkPlanActivity1 plan, int position) {
        GridView grid = plan.findViewById(R.id.grid);
        View cell = grid.getAdapter().getView(position, null, grid);
        List<String> names = new ArrayList<>();
        // Reads the cell's four name slots and skips empty ones, so a cell with one customer gives
        // a one-item list.
        for (int id : new int[] {R.id.name1, R.id.name2, R.id.name3, R.id.name4}) {
            CharSequence text = ((TextView) cell.findViewById(id)).getText();
            if (text.length() > 0) {
                names.add(text.toString());
            }
        }
        return names;
    }

    /**
     * Reads the title of the cell at position from a freshly built view.
     */
    private static String title(WorkPlanActivity1 plan, int position) {
        GridView grid = plan.findViewById(R.id.grid);
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.title)).getText().toString();
    }

    /** The visit record the submitted plan made for the customer. */
    private String visit(String customer) {
        // A record must match both the customer name and MONDAY; the first match is returned, and
        // an AssertionError naming the customer is thrown if none matches.
        for (String id : server.get().recordIds("10")) {
            if (customer.equals(server.get().recordField(id, "pk_account_vname"))
                    && MONDAY.equals(server.get().recordField(id, "planstarttime"))) {
                return id;
            }
        }
        throw new AssertionError(customer);
    }

    /**
     * Parses yyyy-MM-dd to a Date at midnight in the default time zone; a bad string fails the
     * test.
     */
    private static java.util.Date date(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day);
        } catch (java.text.ParseException e) {
            throw new AssertionError(e);
        }
    }
}
