/*
 * Drives the app through Robolectric from login to the visit detail screen and checks what that
 * screen shows. The data comes from a test server held by the rule, whose records a test can
 * change between steps. Each test logs in, opens the visit tab and waits for its two rows. It then
 * taps a row's expand-menu button and takes the detail activity that tap starts. The second test
 * deletes that row's record first, so the detail's load is refused and only a toast appears.
 */
package wa.android.yonyoucrm.visitrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class VisitDetailActivityTest {

    /**
     * JUnit makes a new instance of the class for each test method, so each test builds its own
     * Server.
     */
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** Board → visit tab → the row's detail button: the visit's own groups, with its sign-in. */
    private VisitDetailActivity open(int row) {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        ListView visits = AppDriver.openVisitTab(board);
        // The list loads asynchronously; both rows must be there before one is picked by index.
        AppDriver.await(() -> visits.getCount() == 2);
        AppDriver.rowAt(visits, row).findViewById(R.id.expand_menu).performClick();
        return AppDriver.next(board, VisitDetailActivity.class);
    }

    /** The detail shows the visit's groups, the sign-in group only for a visit signed in. */
    @Test
    public void aVisitRowOpensTheVisitsGroups() {
        VisitDetailActivity detail = open(0);
        // The groups arrive after the activity starts, so the sign-in label is awaited before the
        // other groups and values are read.
        AppDriver.await(() -> AppDriver.findText(detail.getWindow().getDecorView(), "签到地点") != null);
        assertNotNull(AppDriver.findText(detail.getWindow().getDecorView(), "拜访结果"));
        assertEquals("北京华信科技有限公司", AppDriver.valueBeside(detail, "客户"));
        assertEquals("华信上门拜访", AppDriver.valueBeside(detail, "主题"));
        assertEquals("09:05", AppDriver.valueBeside(detail, "签到时间"));
        // The title bar carries the customer name as well.
        assertEquals("北京华信科技有限公司", ((android.widget.TextView) detail.findViewById(R.id.cfd_title)).getText().toString());
    }

    /** A visit deleted after the list was shown: the server's refusal (5) is told. */
    @Test
    public void aVisitGoneIsTold() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        ListView visits = AppDriver.openVisitTab(board);
        AppDriver.await(() -> visits.getCount() == 2);
        // Row 1's record is deleted after the list was drawn, so the row can still be tapped but
        // the detail's own request for it fails.
        server.get().deleteRecord("vs4");
        // Earlier toasts are cleared so the awaited text can only come from this detail load.
        ShadowToast.reset();
        AppDriver.rowAt(visits, 1).findViewById(R.id.expand_menu).performClick();
        VisitDetailActivity detail = AppDriver.next(board, VisitDetailActivity.class);
        AppDriver.await(() -> "数据不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
        // When the load is refused, no group is drawn.
        assertNull(AppDriver.findText(detail.getWindow().getDecorView(), "拜访结果"));
    }
}
