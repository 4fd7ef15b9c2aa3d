/*
 * Drives the agent order form end to end against the stub server from the AppDriver.Server rule.
 * Each test logs in, opens the form from an opportunity or from the order list, picks a customer
 * and a material line, and saves. It then checks both the screen and the records the server
 * stored. The @Before step empties the SalesOrder records first, so every customer's used credit
 * starts at zero and the first stored id is the order the test saved. Kept drafts are read back
 * through the settings screen's local storage list, and server questions and refusals are observed
 * through Robolectric's shadow dialogs and toasts.
 */
package wa.android.crm.agentorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.crm.commonform.view.refer.ReferValuesActivity;
import wa.android.crm.activity.CRMSettingActivity;
import wa.android.libs.cache.activity.CacheDataActivity;
import wa.android.localstorage.LocalStorageUtil;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class AgentOrderEditActivityTest {

    /**
     * JUnit builds a new test instance, and so a new rule, for each test method; everything below
     * reaches the server through server.get().
     */
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** The customers start without orders, so their whole credit is free. */
    @Before
    public void noOrders() {
        // Removing every order is what makes the used credit read 0 in the credit line asserted
        // below, and what lets recordIds(...).get(0) be the order a test has just saved.
        for (String id : server.get().recordIds("SalesOrder")) {
            server.get().deleteRecord(id);
        }
    }

    /** From an opportunity, the form holds its customer and credit; a picked material line is saved. */
    @Test
    public void newOrderFromAnOpportunityIsSavedWithItsLines() {
        AgentOrderEditActivity form = AppDriver.orderFormFromOpportunity(
                AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "华信机房扩容");
        assertEquals("北京华信科技有限公司", AppDriver.field(form, "customer").getShowData());
        assertEquals("普通订单", AppDriver.field(form, "ordertype").getShowData());
        // Limit 200000 with used 0 after the @Before clean-up, so the free balance equals the
        // whole limit.
        assertEquals("信用额度: 200000    已用额度: 0    可用余额: 200000",
                ((TextView) form.findViewById(R.id.agentorder_credit)).getText().toString());

        // Quantity 2 at price 35000 gives the line amount 2 × 35000 = 70000, checked below both as
        // the line's nmny and as the order total ntotalmny.
        AppDriver.pickMaterial(form, "服务器", "服务器A型", "2", "35000");
        assertEquals("服务器A型", AppDriver.field(form, "material").getShowData());
        // The static flag is cleared first so the assertion after the save proves that the save
        // itself set it back to true.
        AgentOrderEditActivity.needResumeRefresh = false;
        AppDriver.saveOrder(form);
        // Saving is asynchronous; the form finishing is the sign that the server accepted the
        // order.
        AppDriver.await(form::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(AgentOrderEditActivity.needResumeRefresh);
        String id = server.get().recordIds("SalesOrder").get(0);
        assertEquals("北京华信科技有限公司", server.get().recordField(id, "customer"));
        assertEquals("普通订单", server.get().recordField(id, "ordertype"));
        assertEquals("70000", server.get().recordField(id, "ntotalmny"));
        assertEquals(List.of("服务器A型"), server.get().recordLines(id, "material"));
        assertEquals(List.of("70000"), server.get().recordLines(id, "nmny"));
    }

    /** Back from a form with a customer keeps it as a draft; 本地暂存 reopens it filled, and its save drops it. */
    @Test
    public void aFormKeptOnBackReopensFromTheDrafts() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        AgentOrderEditActivity form = AppDriver.orderFormFromOpportunity(board, "华信机房扩容");
        AppDriver.pickMaterial(form, "硬盘", "硬盘4T", "4", "1200");
        // Back on a form that holds a customer raises a question, and its positive button keeps
        // the form as a local draft.
        form.findViewById(R.id.addback).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.await(form::isFinishing);

        AppDriver.tap(board, "设置");
        CRMSettingActivity settings = AppDriver.next(board, CRMSettingActivity.class);
        AppDriver.tap(settings, "本地暂存");
        CacheDataActivity drafts = AppDriver.next(settings, CacheDataActivity.class);
        // A draft row reads as the order type title and the customer name on two lines.
        AppDriver.tap(drafts, "新建普通订单\n北京华信科技有限公司");
        AgentOrderEditActivity draft = AppDriver.next(drafts, AgentOrderEditActivity.class);
        // Waiting for the credit view makes sure the reopened draft has loaded its customer's
        // credit before its fields are read.
        AppDriver.await(() -> draft.findViewById(R.id.agentorder_credit).isShown());
        assertEquals("北京华信科技有限公司", AppDriver.field(draft, "customer").getShowData());
        assertEquals("硬盘4T", AppDriver.field(draft, "material").getShowData());
        AppDriver.saveOrder(draft);
        AppDriver.await(draft::isFinishing);
        // 4 × 1200 = 4800 shows that the draft's material line came through the round trip.
        assertEquals("4800", server.get().recordField(server.get().recordIds("SalesOrder").get(0), "ntotalmny"));
        // An empty cache afterwards shows that a successful save from a draft drops that draft.
        assertTrue(LocalStorageUtil.getDataFromCache(draft).isEmpty());
    }

    /** Over the customer's credit the server asks first: cancel stores nothing, confirm saves (the list's Add). */
    @Test
    public void overTheCreditLimitOnlyAConfirmedOrderIsSaved() {
        // Opening from the list with an order type starts the form without a customer, so one is
        // picked through the reference picker.
        AgentOrderEditActivity form = AppDriver.orderFormFromList(
                AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "紧急订单");
        AppDriver.field(form, "customer").performClick();
        ReferValuesActivity customers = AppDriver.next(form, ReferValuesActivity.class);
        AppDriver.await(() -> AppDriver.findText(customers.getWindow().getDecorView(), "北京华信科技有限公司") != null);
        AppDriver.tap(customers, "北京华信科技有限公司");
        // returnResult hands the picker's result back to the form, which then loads that
        // customer's credit.
        AppDriver.returnResult(form, customers);
        AppDriver.await(() -> form.findViewById(R.id.agentorder_credit).isShown());
        // 3 × 68000 = 204000 is more than the free credit of 200000, so the server asks before
        // storing.
        AppDriver.pickMaterial(form, "服务器", "服务器B型", "3", "68000");

        AlertDialog ask = save(form);
        assertEquals("订单金额204000超出客户可用信用额度200000，是否继续保存？", shadowOf(ask).getMessage().toString());
        // Cancelling must store nothing and leave the form open for another try.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(server.get().recordIds("SalesOrder").isEmpty());
        assertFalse(form.isFinishing());

        // A second save asks again; confirming this time stores the order with the full 204000
        // total and the list's order type.
        save(form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.await(form::isFinishing);
        String id = server.get().recordIds("SalesOrder").get(0);
        assertEquals("204000", server.get().recordField(id, "ntotalmny"));
        assertEquals("紧急订单", server.get().recordField(id, "ordertype"));
    }

    /** A refusal (flag 1) shows the server's reason and the form stays. */
    @Test
    public void anOrderWithoutCustomerIsRefusedWithTheReason() {
        AgentOrderEditActivity form = AppDriver.orderFormFromList(
                AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "普通订单");
        // Toasts are reset so that the wait below can only be met by the toast this save produces.
        ShadowToast.reset();
        AppDriver.saveOrder(form);
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("客户不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /** A credit the server can't give (the customer deleted meanwhile) shows the reason, and no credit. */
    @Test
    public void aCreditRefusedShowsTheReason() {
        AgentOrderEditActivity form = AppDriver.orderFormFromList(
                AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "普通订单");
        AppDriver.field(form, "customer").performClick();
        ReferValuesActivity customers = AppDriver.next(form, ReferValuesActivity.class);
        AppDriver.await(() -> AppDriver.findText(customers.getWindow().getDecorView(), "恒远制造") != null);
        AppDriver.tap(customers, "恒远制造");
        // The picked customer is removed between picking and returning to the form, so the credit
        // request that follows the return is refused.
        server.get().deleteRecord("cu2");
        ShadowToast.reset();
        AppDriver.returnResult(form, customers);
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("客户不存在", ShadowToast.getTextOfLatestToast());
        // The credit view stays hidden when the credit is refused.
        assertFalse(form.findViewById(R.id.agentorder_credit).isShown());
    }

    /** Saves and waits for the server's question. */
    private static AlertDialog save(AgentOrderEditActivity form) {
        // Resetting first drops dialogs left from earlier saves, so only a dialog raised by this
        // save can end the wait.
        ShadowAlertDialog.reset();
        AppDriver.saveOrder(form);
        // The message must start with the over-credit prefix, so no other dialog shown while
        // saving ends the wait.
        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("订单金额"));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
