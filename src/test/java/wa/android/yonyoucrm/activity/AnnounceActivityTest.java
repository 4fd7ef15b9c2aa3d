/*
 * Opens the announcements function from the main board and checks its list, search, detail and
 * link behaviour against the seeded server. The first test shows that only the user's org and
 * all-org announcements are listed, that search narrows the list, that a plain item opens its text
 * and time, and that a linked item opens the web screen at its URL. The second ends the server's
 * sessions to get a refused detail, then stops the server to get no answer at all.
 */
package wa.android.yonyoucrm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.libs.webview.WAWebViewActivity;
import wa.android.yonyoucrm.R;

/** The announcements (公告, M21) from the main board: list, search, detail text, a linked one's web screen. */
@RunWith(RobolectricTestRunner.class)
public class AnnounceActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void listSearchDetailAndLink() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        AnnounceActivity list = (AnnounceActivity) AppDriver.openFunction(board, "M21");
        View root = list.getWindow().getDecorView();
        // The org's announcements and those for every org; not another org's.
        AppDriver.await(() -> AppDriver.findText(root, "关于年终客户回访安排的通知") != null);
        assertNotNull(AppDriver.findText(root, "总部季度销售表彰"));
        // Belongs to another org, so it must not appear.
        assertNull(AppDriver.findText(root, "华东分公司办公地址变更"));

        AppDriver.search(list, "表彰");
        // The search has finished once an item without the word is gone.
        AppDriver.await(() -> AppDriver.findText(root, "关于年终客户回访安排的通知") == null);
        AppDriver.tap(list, "总部季度销售表彰");
        AnnounceDetailActivity detail = AppDriver.next(list, AnnounceDetailActivity.class);
        TextView content = detail.findViewById(R.id.content_txt);
        // The detail text arrives asynchronously, so the test waits for any text before comparing
        // it.
        AppDriver.await(() -> content.getText().length() > 0);
        assertEquals("第三季度销售冠军：张三。感谢各位同事的努力。", content.getText().toString());
        assertEquals("2026-11-28 10:00", ((TextView) detail.findViewById(R.id.atime_txt)).getText().toString());

        AppDriver.search(list, "指南");
        // A second search on the same list replaces the first result.
        AppDriver.await(() -> AppDriver.findText(root, "CRM移动端新版使用指南") != null);
        AppDriver.tap(list, "CRM移动端新版使用指南");
        WAWebViewActivity web = AppDriver.next(list, WAWebViewActivity.class);
        // A linked announcement opens the web screen at its URL instead of the detail screen.
        assertEquals("http://127.0.0.1/crm/notice/guide.html",
                shadowOf((WebView) web.findViewById(R.id.wawebview_web)).getLastLoadedUrl());
        assertEquals("公告详情", ((TextView) web.findViewById(R.id.wawebview_title)).getText().toString());
    }

    @Test
    public void refusedAndFailedRequests() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        AnnounceActivity list = (AnnounceActivity) AppDriver.openFunction(board, "M21");
        View root = list.getWindow().getDecorView();
        AppDriver.await(() -> AppDriver.findText(root, "总部季度销售表彰") != null);

        // A refused detail (the session ended) says why (code 5).
        server.get().endSessions();
        ShadowToast.reset();
        AppDriver.tap(list, "总部季度销售表彰");
        AppDriver.next(list, AnnounceDetailActivity.class);
        // The toast text is the server's reason for code 5.
        AppDriver.await(() -> "会话已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));

        // No answer at all (-10): the list shows its no-data panel.
        server.get().stop();
        AppDriver.search(list, "通知");
        AppDriver.await(() -> list.findViewById(R.id.stafflist_nodataPanel).getVisibility() == View.VISIBLE);
    }
}
