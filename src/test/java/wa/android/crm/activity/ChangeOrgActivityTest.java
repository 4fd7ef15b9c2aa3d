/*
 * Switches organisation from settings and checks that the main board then shows the functions for
 * the new one. The board is built through a controller with the intent that login returned, so the
 * test can later pause and resume it. The new org id must be stored before that resume, because
 * the board reloads its grid then.
 */
package wa.android.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import wa.android.common.AppDriver;
import wa.android.libs.commonform.data.FuncVO;
import wa.android.libs.commonform.util.Constants;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class ChangeOrgActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void pickingAnOrgReloadsTheFunctionsTheBoardShows() {
        // The login result is used as the intent that starts the board; a failed login would pass
        // null here.
        ActivityController<MainBoardActivity> board = Robolectric.buildActivity(MainBoardActivity.class,
                AppDriver.login(AppDriver.launch(server.get().getPort()), "zhangsan", "123456")).setup();
        AppDriver.tap(board.get(), "设置");
        CRMSettingActivity settings = AppDriver.next(board.get(), CRMSettingActivity.class);
        AppDriver.tap(settings, "切换组织");
        ChangeOrgActivity change = AppDriver.next(settings, ChangeOrgActivity.class);
        ListView list = change.findViewById(R.id.list);
        AppDriver.await(() -> list.getAdapter() != null);
        // The stub server offers two organisations, and the second one is the one picked below.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("华东分公司", ((Map<?, ?>) list.getAdapter().getItem(1)).get("name"));

        // Clicking position 1 picks that row; the activity then finishes once the switch is done,
        // which the next line waits for.
        list.performItemClick(null, 1, 1);
        AppDriver.await(change::isFinishing);
        assertEquals("o2", Constants.getOrgId(change));

        // Pausing and resuming makes the board reload, and the grid then has three functions led
        // by CA330200, with no sales order entry.
        board.pause().resume();
        GridView grid = board.get().findViewById(R.id.mainboard_grid);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("CA330200", ((FuncVO) grid.getAdapter().getItem(0)).getCode());
        assertTrue(AppDriver.findText(board.get().getWindow().getDecorView(), "销售订单") == null);
    }
}
