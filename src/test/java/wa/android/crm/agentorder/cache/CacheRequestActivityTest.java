/*
 * Covers keeping an order locally when the server can't be reached, and sending it later. The
 * first test stops the rule's server during a save and accepts the keep prompt. It then starts a
 * new server and logs in to it, so the draft is resent through CacheRequestActivity and leaves the
 * drafts list. The second test shows that a form without a customer gets only the network error
 * and stores nothing under CacheRequestActivity's key in local storage.
 */
package wa.android.crm.agentorder.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;
import wa.android.common.AppDriver;
import wa.android.crm.activity.CRMSettingActivity;
import wa.android.crm.agentorder.activity.AgentOrderEditActivity;
import wa.android.libs.cache.activity.CacheDataActivity;
import wa.android.localstorage.LocalStorageUtil;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class CacheRequestActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** An order the server can't take is kept, listed in 本地暂存, and sent once the server is back. */
    @Test
    public void anOrderKeptOfflineIsSentAndDroppedOnceTheServerIsBack() {
        AgentOrderEditActivity form = AppDriver.orderFormFromOpportunity(
                AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "华信机房扩容");
        // 10 × 900 = 9000 is the total the new server must receive.
        AppDriver.pickMaterial(form, "内存", "内存条32G", "10", "900");
        // With the server stopped the save fails as a network error, which brings up the keep
        // prompt because the form has a customer.
        server.get().stop();
        ShadowAlertDialog.reset();
        AppDriver.saveOrder(form);
        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "当前网络信号不好，是否暂存？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.await(() -> ShadowToast.showedToast("保存成功"));

        // The resend goes to this newly started server; the finally block stops it even when an
        // assertion fails.
        CrmServer back = CrmServer.start(0);
        try {
            // Counting first allows for records the new server already holds; the resent order is
            // expected at index before.
            int before = back.recordIds("SalesOrder").size();
            CacheDataActivity drafts = openDrafts(AppDriver.loginToBoard(back, "zhangsan", "123456"));
            AppDriver.tap(drafts, "新建普通订单\n北京华信科技有限公司");
            CacheRequestActivity resend = AppDriver.next(drafts, CacheRequestActivity.class);
            // The resend screen finishes on its own once the kept request has been sent.
            AppDriver.await(resend::isFinishing);
            assertTrue(ShadowToast.showedToast("提交成功"));
            assertEquals(before + 1, back.recordIds("SalesOrder").size());
            String id = back.recordIds("SalesOrder").get(before);
            assertEquals("北京华信科技有限公司", back.recordField(id, "customer"));
            assertEquals("9000", back.recordField(id, "ntotalmny"));
            // Reopening the drafts list shows its empty view, so a sent draft is removed from
            // local storage.
            assertEquals(View.VISIBLE, openDrafts(AppDriver.loginToBoard(back, "zhangsan", "123456"))
                    .findViewById(R.id.cache_empty).getVisibility());
        } finally {
            back.stop();
        }
    }

    /** Without a customer there is nothing to keep: only the network error shows. */
    @Test
    public void noKeepPromptWhenTheOrderHasNothingToKeep() {
        AgentOrderEditActivity form = AppDriver.orderFormFromList(
                AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "普通订单");
        server.get().stop();
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        AppDriver.saveOrder(form);
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络异常，请检查网络连接", ShadowToast.getTextOfLatestToast());
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Only a showing dialog whose message mentions keeping counts as a keep prompt; an older
        // or dismissed dialog doesn't fail the test.
        assertFalse(latest != null && latest.isShowing() && shadowOf(latest).getMessage() != null
                && shadowOf(latest).getMessage().toString().contains("暂存"));
        // No entry may exist under the resend activity's class name, the key this test reads kept
        // requests from.
        assertNull(LocalStorageUtil.getDataFromCache(RuntimeEnvironment.getApplication()).get(CacheRequestActivity.class.getName()));
        assertFalse(form.isFinishing());
    }

    private static CacheDataActivity openDrafts(MainBoardActivity board) {
        AppDriver.tap(board, "设置");
        CRMSettingActivity settings = AppDriver.next(board, CRMSettingActivity.class);
        AppDriver.tap(settings, "本地暂存");
        return AppDriver.next(settings, CacheDataActivity.class);
    }
}
