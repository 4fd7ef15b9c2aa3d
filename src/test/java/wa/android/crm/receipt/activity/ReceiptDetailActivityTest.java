/*
 * Drives the receipt detail screen against the rule's server. Each test logs in, opens the receipt
 * list function, taps a record and acts through the title bar's actions menu. It then checks both
 * the screen and the record the server stores. The first test returns a submitted receipt, checks
 * that the menu then offers edit and delete, deletes with confirmation and checks the list once
 * the result is handed back. The other two cover a delete the server refuses and a stopped server;
 * in both cases a toast appears and the screen stays open. The helpers find dialog entries and
 * list rows by their text.
 */
package wa.android.crm.receipt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.yonyoucrm.R;

@RunWith(RobolectricTestRunner.class)
public class ReceiptDetailActivityTest {

    /**
     * Each test gets its own server, and server.get() serves two roles: login points at it, and
     * the tests read and change records on it directly.
     */
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void aSubmittedReceiptIsReturnedThenDeletedAndLeavesTheList() {
        Activity list = AppDriver.openFunction(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "CA213000");
        AppDriver.tapRecord(list, "HK202612001");
        ReceiptDetailActivity detail = AppDriver.started();
        // Waiting for the amount means the detail has loaded before the customer is checked or any
        // menu is used.
        AppDriver.await(() -> "70000".equals(AppDriver.valueBeside(detail, "金额")));
        assertEquals("北京华信科技有限公司", AppDriver.valueBeside(detail, "客户"));

        // submitted: only 退回; once returned it is free again and may be edited or deleted
        choose(detail, "退回");
        // Waits for both the delete button and the amount again, so the checks below run after the
        // screen has refreshed from the return.
        AppDriver.await(() -> AppDriver.findText(detail.getWindow().getDecorView(), "删除") != null
                && "70000".equals(AppDriver.valueBeside(detail, "金额")));
        // Reads the state straight from the server, so the return is proven to have reached the
        // record and not only the screen.
        assertEquals("自由", server.get().recordField("rc1", "vstate"));
        detail.findViewById(R.id.cfd_edit).performClick();
        // After the return the menu holds exactly these two entries in this order. It is dismissed
        // so that the next getLatestAlertDialog call sees the delete question, not this menu.
        assertEquals(Arrays.asList("编辑", "删除"), entries(ShadowAlertDialog.getLatestAlertDialog()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // the red button, confirmed
        AppDriver.tap(detail, "删除");
        confirm();
        AppDriver.await(detail::isFinishing);
        // rc1 missing from the ids under key "8" shows the delete reached the server.
        assertFalse(server.get().recordIds("8").contains("rc1"));
        // The list reloads only once the detail's result is delivered to it.
        AppDriver.returnResult(list, detail);
        ListView rows = AppDriver.find(list.getWindow().getDecorView(), ListView.class);
        // The reload is asynchronous, so this waits until the other receipt is shown and the
        // deleted one is gone.
        AppDriver.await(() -> shows(rows, "HK202612002") && !shows(rows, "HK202612001"));
    }

    @Test
    public void aDeleteFromTheMenuThatTheServerRefusesShowsItsReasonAndStays() {
        Activity list = AppDriver.openFunction(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "CA213000");
        AppDriver.tapRecord(list, "HK202612002");
        ReceiptDetailActivity detail = AppDriver.started();
        AppDriver.await(() -> AppDriver.findText(detail.getWindow().getDecorView(), "删除") != null);
        // submitted meanwhile by someone else
        server.get().setRecordField("rc2", "vstate", "已提交");
        // Clears earlier toasts so the wait below fires only on the toast raised by this delete.
        ShadowToast.reset();
        // the menu's own entry this time
        choose(detail, "删除");
        // flag 1: what 10, the server's reason shown
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("单据已提交，不能删除", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        // The record keeps the state set on the server, so nothing was deleted.
        assertEquals("已提交", server.get().recordField("rc2", "vstate"));
    }

    @Test
    public void anActionWithTheServerDownShowsTheNetworkError() {
        Activity list = AppDriver.openFunction(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "CA213000");
        AppDriver.tapRecord(list, "HK202612001");
        ReceiptDetailActivity detail = AppDriver.started();
        AppDriver.await(() -> "70000".equals(AppDriver.valueBeside(detail, "金额")));
        // Stopping the server after the detail has loaded makes only the return action's request
        // fail.
        server.get().stop();
        ShadowToast.reset();
        choose(detail, "退回");
        // what -10
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        // Compared against the app's string resource rather than a literal text.
        assertEquals(detail.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
    }

    /** Opens the actions menu (the title bar's more button) once it is set, and picks the entry. */
    private static void choose(Activity detail, String action) {
        // The menu button gets its listener only once the detail has set its actions; clicking
        // before that would open nothing.
        AppDriver.await(() -> detail.findViewById(R.id.cfd_edit).hasOnClickListeners());
        detail.findViewById(R.id.cfd_edit).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // indexOf gives -1 for a missing entry, which the assertion below turns into a failure
        // naming the action.
        int i = entries(menu).indexOf(action);
        assertTrue("no action " + action, i >= 0);
        shadowOf(menu).clickOnItem(i);
    }

    /**
     * Builds the entries with String.valueOf of each list item, so a menu of 编辑 and 删除 gives
     * ["编辑", "删除"].
     */
    private static List<String> entries(AlertDialog menu) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            names.add(String.valueOf(menu.getListView().getItemAtPosition(i)));
        }
        return names;
    }

    /** The delete question's 确定 (its negative button). */
    private static void confirm() {
        // Relies on the delete question being the latest alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /**
     * Matches only MajorObjectVO items, so rows of other types are skipped; an empty list gives
     * false.
     */
    private static boolean shows(ListView rows, String name) {
        for (int i = 0; i < rows.getCount(); i++) {
            Object item = rows.getItemAtPosition(i);
            if (item instanceof MajorObjectVO && name.equals(((MajorObjectVO) item).getName())) {
                return true;
            }
        }
        return false;
    }
}
