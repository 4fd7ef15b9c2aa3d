/*
 * Checks the schedule edit form reached from the visit tab's 编辑 button: loading a stored schedule,
 * saving changes, deleting it, and a save the server refuses. open moves the chosen record to
 * today so it shows in the tab's first load. It keeps the board and list in fields for the delete
 * test to return to, and waits until the form's values are drawn. save taps 保存 and runs the main
 * looper, so the server round trip completes before the assertions read the test server's records.
 */
package wa.android.yonyoucrm.visittask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class VisitTaskCommonFormActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    private static final String TODAY = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(new java.util.Date());

    private MainBoardActivity board;
    private ListView visits;

    /**
     * Board → the visit tab → the row of the schedule id (moved to today) → 编辑: the schedule edit with its
     * delete (the server offers 删除); once its values are shown.
     */
    private VisitTaskCommonFormActivity open(String id) {
        server.get().setRecordField(id, "visitdate", TODAY);
        board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        visits = AppDriver.openVisitTab(board);
        AppDriver.tapVisitButton(visits, id, "编辑");
        VisitTaskCommonFormActivity form = AppDriver.next(board, VisitTaskCommonFormActivity.class);
        assertEquals(id, form.getIntent().getStringExtra("id"));
        // The tab passes isdelete, which makes the form offer 删除.
        assertTrue(form.getIntent().getBooleanExtra("isdelete", false));
        // The values load after the form starts, so visitpurpose is awaited before anything is
        // read.
        AppDriver.await(() -> AppDriver.field(form, "visitpurpose") != null);
        return form;
    }

    private static void save(Activity form) {
        // When a field in vname's group still has focus, 保存 is tapped twice; otherwise it is
        // tapped once.
        ViewGroup fields = (ViewGroup) AppDriver.field(form, "vname").getParent();
        if (fields.getFocusedChild() != null) {
            AppDriver.tap(form, "保存");
        }
        AppDriver.tap(form, "保存");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The schedule loads with its values, is edited and saved to the server. */
    @Test
    public void aScheduleIsLoadedEditedAndSaved() {
        VisitTaskCommonFormActivity form = open("vs1");
        assertEquals("华信季度回访", AppDriver.textBox(AppDriver.field(form, "vname")).getText().toString());
        assertEquals("北京华信科技有限公司", AppDriver.field(form, "pk_account_vname").getShowData());
        AppDriver.textBox(AppDriver.field(form, "vname")).setText("华信年度回访");
        AppDriver.textBox(AppDriver.field(form, "visitpurpose")).setText("续签合同");
        save(form);
        // The form finishes with RESULT_OK only after the server accepted the save.
        AppDriver.await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("华信年度回访", server.get().recordField("vs1", "vname"));
        assertEquals("续签合同", server.get().recordField("vs1", "visitpurpose"));
        // The customer, which was not edited, keeps its value on the server.
        assertEquals("北京华信科技有限公司", server.get().recordField("vs1", "pk_account_vname"));
    }

    /** The delete button removes the schedule and closes with result 17. */
    @Test
    public void aScheduleIsDeleted() {
        VisitTaskCommonFormActivity form = open("vs2");
        AppDriver.tap(form, "删除");
        AppDriver.await(form::isFinishing);
        // The form closes with result code 17 after a delete, which differs from RESULT_OK (-1).
        assertEquals(17, shadowOf(form).getResultCode());
        assertFalse(server.get().recordIds("10").contains("vs2"));
        // back on the board the visit tab loads the day again, without it
        AppDriver.returnResult(board, form);
        AppDriver.await(() -> AppDriver.visitNames(visits).size() == 2);
    }

    /** Code 5: a save the server refuses (the schedule was deleted meanwhile) shows why; the form stays. */
    @Test
    public void aRefusedSaveIsShown() {
        VisitTaskCommonFormActivity form = open("vs1");
        AppDriver.textBox(AppDriver.field(form, "visitpurpose")).setText("续签合同");
        // The record is deleted after the form loaded, so the save reaches the server for a record
        // it no longer has.
        server.get().deleteRecord("vs1");
        save(form);
        AppDriver.await(() -> "数据不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
        // A refused save leaves the form open with its edits.
        assertFalse(form.isFinishing());
    }
}
