/*
 * Checks the main board's home page after login: banner images, grid badges and report forms, each
 * loaded from the seeded server. The banner tests vary the screen's qualifiers to show which image
 * size the board asks for, then tap the carousel to open a banner's link. The badge test adds
 * records before logging in to reach the cap, and the last test ends sessions to show each refused
 * part reporting its reason and hiding.
 */
package wa.android.yonyoucrm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.libs.commonform.data.FuncVO;
import wa.android.libs.webview.WAWebViewActivity;
import wa.android.yonyoucrm.R;

/** The main board's home page: banners, grid badges and report forms. */
@RunWith(RobolectricTestRunner.class)
public class MainBoardActivityHomeTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void bannersShowTurnAndOpenTheirLinks() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        ViewPager pager = AppDriver.find(board.findViewById(R.id.mainboard_banner), ViewPager.class);
        AppDriver.await(() -> bannerWidth(board) > 0);
        // The org's two banners, at the width of size code 3 (a 1080 px screen); the timer turns to the second.
        assertEquals(1080, bannerWidth(board));
        // The pager may be past its first pages, so any odd index means the timer has turned to
        // the second banner.
        AppDriver.await(() -> pager.getCurrentItem() % 2 == 1);

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point within 50 ms is a tap, not a swipe, so the pager
        // opens the shown banner's link.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 50, 0));
        WAWebViewActivity web = AppDriver.next(board, WAWebViewActivity.class);
        assertEquals("http://127.0.0.1/crm/banner/yearend.html",
                shadowOf((WebView) web.findViewById(R.id.wawebview_web)).getLastLoadedUrl());
    }

    @Test
    public void bannerImagesComeAtTheScreensSizeCode() {
        // The login intent is made once and reused, so each screen size builds the board from the
        // same session.
        Intent main = AppDriver.login(AppDriver.launch(server.get().getPort()), "zhangsan", "123456");
        // Codes 1 and 2 for exactly 540 and 720 px; any other width sends no code and gets the widest.
        String[][] screens = {{"w360dp-h640dp-hdpi", "540"}, {"w360dp-h640dp-xhdpi", "720"}, {"w480dp-h800dp-xxhdpi", "1080"}};
        for (String[] screen : screens) {
            // Qualifiers must be set before the board is built for its width to be read.
            RuntimeEnvironment.setQualifiers(screen[0]);
            MainBoardActivity board = Robolectric.buildActivity(MainBoardActivity.class, main).setup().get();
            AppDriver.await(() -> bannerWidth(board) > 0);
            // The qualifier string is the failure text, naming the screen that got the wrong
            // width.
            assertEquals(screen[0], Integer.parseInt(screen[1]), bannerWidth(board));
        }
    }

    @Test
    public void gridShowsTheUsersCountsAndCapsThemAt99() {
        for (int i = 0; i < 98; i++) {
            // Records of object type 1 in org o1 owned by user 1001, so they count toward
            // zhangsan's customer badge.
            server.get().addRecord("1", "o1", "1001", "新客户" + i);
        }
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        // 客户: 2 of the seed and 98 new; 线索: 1; 公告 counts nothing.
        AppDriver.await(() -> "99+".equals(badge(board, "CA330002")));
        assertEquals("1", badge(board, "CA210002"));
        // null means the badge view is hidden, not that it shows 0.
        assertNull(badge(board, "M21"));
    }

    @Test
    public void reportFormsOfTheOrgAreListed() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        View reports = board.findViewById(R.id.mainboard_reports);
        AppDriver.await(() -> reports.getVisibility() == View.VISIBLE);
        assertNotNull(AppDriver.findText(reports, "销售漏斗分析"));
        assertNotNull(AppDriver.findText(reports, "客户回款统计"));
        // Belongs to another org, so it is not listed.
        assertNull(AppDriver.findText(reports, "分公司业绩排名"));
    }

    @Test
    public void refusedHomeRequestsShowTheServersReason() {
        // Logs in first, then ends sessions, so only the home page's own requests are refused.
        Intent main = AppDriver.login(AppDriver.launch(server.get().getPort()), "zhangsan", "123456");
        server.get().endSessions();
        ShadowToast.reset();
        MainBoardActivity board = Robolectric.buildActivity(MainBoardActivity.class, main).setup().get();
        // Banners, badges and report forms each say why they were refused; the home page shows none of them.
        AppDriver.await(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("会话已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, board.findViewById(R.id.mainboard_banner).getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.mainboard_reports).getVisibility());
    }

    /** The width of the image the carousel shows, 0 before it shows one. */
    private static int bannerWidth(MainBoardActivity board) {
        // Looks through the pager's children, because the shown page need not be its first child.
        ViewPager pager = AppDriver.find(board.findViewById(R.id.mainboard_banner), ViewPager.class);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only a bitmap background counts, since a placeholder has no width to compare.
            if (pager.getChildAt(i).getBackground() instanceof BitmapDrawable) {
                return ((BitmapDrawable) pager.getChildAt(i).getBackground()).getBitmap().getWidth();
            }
        }
        return 0;
    }

    /** The badge the grid's cell of the function shows, or null when it shows none. */
    private static String badge(MainBoardActivity board, String code) {
        GridView grid = board.findViewById(R.id.mainboard_grid);
        // Finds the cell by function code rather than by position, since grid order follows the
        // server's list.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (code.equals(((FuncVO) grid.getAdapter().getItem(i)).getCode())) {
                // Builds the cell's view afresh from the adapter, so the badge read reflects the
                // adapter's current data.
                TextView badge = grid.getAdapter().getView(i, null, grid).findViewById(R.id.dragGrid_itemBadge);
                return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
            }
        }
        // An absent function fails the test instead of reading as no badge.
        throw new AssertionError("no function " + code);
    }
}
