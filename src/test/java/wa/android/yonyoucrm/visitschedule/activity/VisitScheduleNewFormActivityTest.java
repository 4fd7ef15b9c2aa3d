/*
 * Checks the visit-schedule form end to end: creating a schedule from the board's visit tab, going
 * on to an assist order, deleting a schedule, and how the form reacts when the server refuses a
 * delete or a customer lookup. Tests reach the form in one of two ways. open first rewrites a
 * stored schedule so it lands on today's tab as POPSA, then taps its edit button; openNew taps the
 * tab's new button. fill and save then drive the fields and the title bar's right button. The
 * board and visits fields are set only by open, and the delete test relies on them to replay the
 * board being brought back. Results are read from the test server and from the intents and result
 * codes Robolectric records.
 */
package wa.android.yonyoucrm.visitschedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import wa.android.common.AppDriver;
import wa.android.crm.customer.activity.CustomerNewFormActivity;
import wa.android.crm.object.activity.MajorObjectListActivity;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;
import wa.android.yonyoucrm.vo.CustomerVisitVO;

@RunWith(RobolectricTestRunner.class)
public class VisitScheduleNewFormActivityTest {

    /**
     * Today's date as yyyy-MM-dd, taken once when the class loads; Locale.ROOT keeps the digits
     * ASCII whatever the default locale.
     */
    private static final String TODAY = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(new java.util.Date());

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /**
     * Set only by open; tests that build their own board through openNew leave it null.
     */
    private MainBoardActivity board;
    private ListView visits;

    /**
     * Board → the visit tab → the row of the POPSA schedule objectid (made with this form; moved to today) →
     * 编辑: the form on the schedule (objectType 10, the schedule template and its detail).
     */
    private VisitScheduleNewFormActivity open(String objectid) {
        // Both fields are rewritten before login, so the first load of today's tab already lists
        // the record, marked POPSA.
        server.get().setRecordField(objectid, "visitdate", TODAY);
        server.get().setRecordField(objectid, "ispopsa", "Y");
        board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        visits = AppDriver.openVisitTab(board);
        AppDriver.tapVisitButton(visits, objectid, "编辑");
        VisitScheduleNewFormActivity form = AppDriver.next(board, VisitScheduleNewFormActivity.class);
        // These extras make the form edit an existing schedule: object type 10, the record id and
        // the edit flag.
        assertEquals("10", form.getIntent().getStringExtra("objectType"));
        assertEquals(objectid, form.getIntent().getStringExtra("objectid"));
        assertTrue(form.getIntent().getBooleanExtra("isedit", false));
        // The template arrives after the form starts and field gives null until then, so vname is
        // awaited before the form is used.
        AppDriver.await(() -> AppDriver.field(form, "vname") != null);
        return form;
    }

    /** Board → the visit tab → 新建: the schedule form on the day the tab shows (today). */
    private static VisitScheduleNewFormActivity openNew(MainBoardActivity board) {
        // The tab must be showing before its new button is tapped; the list it returns isn't
        // needed here.
        AppDriver.openVisitTab(board);
        board.findViewById(R.id.visit_new).performClick();
        VisitScheduleNewFormActivity form = AppDriver.next(board, VisitScheduleNewFormActivity.class);
        AppDriver.await(() -> AppDriver.field(form, "vname") != null);
        return form;
    }

    /** Fills a new schedule: subject, the customer from its list (its location status shown), the purpose. */
    private static void fill(VisitScheduleNewFormActivity form, String customer) {
        AppDriver.textBox(AppDriver.field(form, "vname")).setText("年底回访");
        AppDriver.tap(form, "客户");
        MajorObjectListActivity customers = AppDriver.started();
        AppDriver.tapRecord(customers, customer);
        // Returning the pick to the form starts the customer's status lookup. aNewScheduleIsSaved
        // awaits that lookup's toast, and aRefusedCustomerStatusIsShown makes it fail.
        AppDriver.returnResult(form, customers);
        AppDriver.textBox(AppDriver.field(form, "visitpurpose")).setText("确认续约");
    }

    private static void save(Activity form) {
        form.findViewById(R.id.tasktitlepanel_rightBtn).performClick();
        // Runs the queued main-thread work so the save request and its callbacks go through before
        // the caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new schedule on the day shown (tomorrow) is saved and listed on it; the customer's address is shown on picking it. */
    @Test
    public void aNewScheduleIsSaved() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        ListView list = AppDriver.openVisitTab(board);
        // Moving the tab to the next day shows that the new form takes the tab's day, not today.
        board.findViewById(R.id.visit_next_day).performClick();
        String day = ((android.widget.TextView) board.findViewById(R.id.visit_date)).getText().toString();
        VisitScheduleNewFormActivity form = openNew(board);
        assertEquals(day, AppDriver.field(form, "planstarttime").getValue().getValue());
        fill(form, "北京华信科技有限公司");
        // The toast is the picked customer's name followed by its address, shown when its status
        // arrives.
        AppDriver.await(() -> "北京华信科技有限公司地址：中关村大街1号".equals(ShadowToast.getTextOfLatestToast()));
        save(form);
        AppDriver.await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form hands back the new record's id and its day; the id then finds the record on the
        // server.
        String id = shadowOf(form).getResultIntent().getStringExtra("id");
        assertEquals(day, shadowOf(form).getResultIntent().getStringExtra("date"));
        assertEquals("年底回访", server.get().recordField(id, "vname"));
        assertEquals("北京华信科技有限公司", server.get().recordField(id, "pk_account_vname"));
        assertEquals(day, server.get().recordField(id, "planstarttime"));
        assertEquals("确认续约", server.get().recordField(id, "visitpurpose"));
        // The schedule is stored as not visited and as POPSA, though fill never set either field.
        assertEquals("未拜访", server.get().recordField(id, "visitstatus"));
        assertEquals("Y", server.get().recordField(id, "ispopsa"));
        // Handing the form's result to the board makes the visit tab reload, and the new schedule
        // is awaited as the list's last row.
        AppDriver.returnResult(board, form);
        AppDriver.await(() -> list.getCount() > 0
                && id.equals(((CustomerVisitVO) list.getItemAtPosition(list.getCount() - 1)).getEventid()));
    }

    /** With 是否协访 = 是 the saved schedule goes on to a new assist order for its customer. */
    @Test
    public void anAssistedScheduleGoesOnToTheAssistOrderForm() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        VisitScheduleNewFormActivity form = openNew(board);
        fill(form, "恒远制造");
        AppDriver.tap(form, "是否协访");
        // Item 1 of the choice dialog is stored as Y in vdef4.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Y", AppDriver.field(form, "vdef4").getValue().getValue());
        save(form);
        // With vdef4 = Y, the save starts the assist-order form and the schedule form finishes.
        CustomerNewFormActivity assist = AppDriver.started();
        assertTrue(form.isFinishing());
        assertEquals("9", assist.getIntent().getStringExtra("objectType"));
        assertEquals("协访单", assist.getIntent().getStringExtra("titleStr"));
        // The customer is carried into the assist order and shows once its template has loaded.
        AppDriver.await(() -> AppDriver.field(assist, "pk_account_vname") != null);
        assertEquals("恒远制造", AppDriver.field(assist, "pk_account_vname").getShowData());
    }

    /** Deleting a schedule returns to the board (CLEAR_TOP) asking it to refresh the visit tab. */
    @Test
    public void aDeletedScheduleReturnsToTheBoard() {
        VisitScheduleNewFormActivity form = open("vs2");
        assertEquals("恒远技术交流", AppDriver.textBox(AppDriver.field(form, "vname")).getText().toString());
        AppDriver.tap(form, "删除");
        // In this dialog the negative button is the one that goes on with the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A one-element array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from Robolectric's queue, so it is kept the
        // first time it is non-null.
        AppDriver.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MainBoardActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("delPOPSASchedule", false));
        assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(form.isFinishing());
        assertFalse(server.get().recordIds("10").contains("vs2"));
        // the board, brought back, shows the visit tab without it
        ReflectionHelpers.callInstanceMethod(board, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, next[0]));
        // Once vs2 is gone, the list settles at two names.
        AppDriver.await(() -> AppDriver.visitNames(visits).size() == 2);
    }

    /** Code 5: the server refuses deleting a schedule visited since the form opened; the form shows why and stays. */
    @Test
    public void aVisitedScheduleIsNotDeleted() {
        VisitScheduleNewFormActivity form = open("vs1");
        // The record is marked visited after the form loaded, so the form still offers delete but
        // the server refuses it.
        server.get().setRecordField("vs1", "visitstatus", "2");
        AppDriver.tap(form, "删除");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.await(() -> "已拜访的日程不能删除".equals(ShadowToast.getTextOfLatestToast()));
        // A refused delete leaves the form open, and the record stays on the server.
        assertFalse(form.isFinishing());
        assertTrue(server.get().recordIds("10").contains("vs1"));
    }

    /** Code 0: the customer's status is refused (the customer was deleted meanwhile): the reason is shown. */
    @Test
    public void aRefusedCustomerStatusIsShown() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        VisitScheduleNewFormActivity form = openNew(board);
        AppDriver.tap(form, "客户");
        MajorObjectListActivity customers = AppDriver.started();
        AppDriver.tapRecord(customers, "恒远制造");
        // The customer is deleted after being picked but before the pick is returned, so the
        // status lookup that follows fails.
        server.get().deleteRecord("cu2");
        AppDriver.returnResult(form, customers);
        AppDriver.await(() -> "数据不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
        // The form is still usable after the refusal: its fields remain.
        assertNotNull(AppDriver.field(form, "vname"));
    }
}
