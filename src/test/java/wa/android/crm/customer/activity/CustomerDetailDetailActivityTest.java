/*
 * Robolectric tests of the customer basic-info screen reached from a customer detail. They cover
 * its groups and values, the server-given actions menu for returning a customer to the pool and
 * deleting it, the hiding of actions the server does not allow, and the dialog that confirms a
 * registry match on opening. open walks from the board to the screen, and choose waits for the
 * actions to arrive before picking one from the menu. confirm presses the delete question's
 * confirming button, and actions reads the screen's private action list.
 */
package wa.android.crm.customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.yonyoucrm.R;

@RunWith(RobolectricTestRunner.class)
public class CustomerDetailDetailActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void basicInfoShowsTheGroupsAndReturnsTheCustomerToThePool() {
        CustomerDetailDetailActivity info = open("北京华信科技有限公司");
        // Waits for the customer name value, which shows the basic-info reply has been laid out.
        AppDriver.await(() -> "北京华信科技有限公司".equals(AppDriver.valueBeside(info, "客户名称")));
        assertEquals("客户基本信息", ((android.widget.TextView) info.findViewById(R.id.cfd_title)).getText().toString());
        for (String group : new String[] {"基本信息", "地址", "工商信息"}) {
            assertNotNull(group, AppDriver.findText(info.getWindow().getDecorView(), group));
        }
        assertEquals("正式客户", AppDriver.valueBeside(info, "客户性质"));

        // The server records the pool state on the customer, and the screen stays open after the
        // toast.
        choose(info, "退回公海");
        AppDriver.await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("公海", server.get().recordField("cu1", "vstate"));
        assertFalse(info.isFinishing());

        // the menu stays as it was: a delete now is refused (-1), its reason shown, the screen stays
        ShadowToast.reset();
        choose(info, "删除");
        confirm();
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("公海客户不能删除", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        // The refused delete leaves the customer among the server's type 1 records.
        assertTrue(server.get().recordIds("1").contains("cu1"));
    }

    @Test
    public void deleteAsksThenDeletes() {
        CustomerDetailDetailActivity info = open("恒远制造");
        choose(info, "删除");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除?", shadowOf(ask).getMessage().toString());
        // Asking changes no data; the customer is still stored until the question is confirmed.
        assertTrue(server.get().recordIds("1").contains("cu2"));
        confirm();
        // After a successful delete the screen finishes itself, and only then is the record
        // checked gone.
        AppDriver.await(info::isFinishing);
        assertFalse(server.get().recordIds("1").contains("cu2"));
    }

    @Test
    public void anotherUsersCustomerOffersNoAction() {
        // 金陵商贸 is 王五's: the server allows zhangsan nothing, so no action button shows
        CustomerDetailDetailActivity info = open("金陵商贸");
        // actions(info) stays null until the action reply has been read, so waiting for a non-null
        // list tells no actions apart from not yet loaded.
        AppDriver.await(() -> "金陵商贸".equals(AppDriver.valueBeside(info, "客户名称")) && actions(info) != null);
        assertTrue(actions(info).isEmpty());
        assertEquals(View.GONE, info.findViewById(R.id.cfd_edit).getVisibility());
    }

    @Test
    public void theRegistryConfirmDialogConfirmsAMatch() {
        CustomerDetailDetailActivity info = open("恒远制造");
        // not bound to a registry company yet: its likest one is asked for on opening (145)
        AppDriver.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "客户信息确认") != null);
        // The message holds the original name and the registry name on two lines of one text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(AppDriver.findText(dialog.getWindow().getDecorView(),
                "原客户名称：恒远制造\n天眼查客户名称：上海恒远制造股份有限公司"));
        // Presses the dialog's OK button, found by its text.
        AppDriver.findText(dialog.getWindow().getDecorView(), info.getString(R.string.ok)).performClick();
        // confirmTYCInfo binds the customer (146) and the page reloads with the registry's name
        AppDriver.await(() -> "上海恒远制造股份有限公司".equals(AppDriver.valueBeside(info, "工商名称")));
        // Confirming binds the customer to the registry company tyc2 and marks it as recognised in
        // vdef26.
        assertEquals("tyc2", server.get().recordField("cu2", "pk_company"));
        assertEquals("已识别", server.get().recordField("cu2", "vdef26"));
    }

    /** Board → 客户 → the customer → 基本信息. */
    private CustomerDetailDetailActivity open(String name) {
        CustomerDetailActivity detail = CustomerDetailActivityTest.openCustomer(server.get(), name);
        // The basic-info entry sits on the customer header; AppDriver.next takes the screen that
        // the click starts.
        detail.findViewById(R.id.customer_basic_info).performClick();
        return AppDriver.next(detail, CustomerDetailDetailActivity.class);
    }

    /** The actions the server's reply (17) left on the screen, null before it came. */
    private static List<?> actions(Activity info) {
        try {
            // The field is read by reflection; if it is renamed, the lookup fails and the test
            // stops with an AssertionError.
            Field field = CustomerDetailDetailActivity.class.getDeclaredField("actionlist");
            field.setAccessible(true);
            return (List<?>) field.get(info);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the actions menu once the server's actions are in, and picks the entry. */
    private static void choose(Activity info, String action) {
        // The actions button becomes visible only once the server's actions are in, so the tap
        // waits for it.
        AppDriver.await(() -> info.findViewById(R.id.cfd_edit).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.cfd_edit).performClick();
        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Ends on the last entry equal to action; -1 remains when there is none, so the assertion
        // fails with the action's name.
        int i = -1;
        for (int n = 0; n < menu.getListView().getCount(); n++) {
            if (action.equals(String.valueOf(menu.getListView().getItemAtPosition(n)))) {
                i = n;
            }
        }
        assertTrue("no action " + action, i >= 0);
        shadowOf(menu).clickOnItem(i);
    }

    /** The delete question's 确定 (its negative button). */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }
}
