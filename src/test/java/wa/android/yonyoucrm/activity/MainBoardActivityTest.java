/*
 * Logs in as lisi, whose three functions fit on a single home tab, and checks that tapping the
 * grid opens the right screens. The first function opens the object list with its object type and
 * function info, and the third opens the settings.
 */
package wa.android.yonyoucrm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wa.android.common.AppDriver;
import wa.android.crm.activity.CRMSettingActivity;
import wa.android.crm.object.activity.MajorObjectListActivity;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.FuncVO;
import wa.android.yonyoucrm.R;

@RunWith(RobolectricTestRunner.class)
public class MainBoardActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void showsTheUsersFunctionsAndOpensTheirScreens() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "lisi", "654321");
        ViewGroup tabs = board.findViewById(R.id.mainboard_tabbar);
        // With so few functions the tab bar holds only the home tab.
        assertEquals(1, tabs.getChildCount());
        assertEquals("首页", ((TextView) tabs.getChildAt(0)).getText().toString());
        GridView grid = board.findViewById(R.id.mainboard_grid);
        // lisi's main list is CA330200, CA210002 and M03, in that order.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("联系人", ((FuncVO) grid.getAdapter().getItem(0)).getName());

        // Position 0 is CA330200, the contacts function, whose list screen gets objectType 3.
        grid.performItemClick(null, 0, 0);
        Intent list = shadowOf(board).getNextStartedActivity();
        assertEquals(MajorObjectListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("3", list.getStringExtra("objectType"));
        assertEquals("CA330200", ((FunInfoVO) list.getSerializableExtra("funInfo")).getFuncode());
        // Position 2 is M03, which opens the CRM settings screen.
        grid.performItemClick(null, 2, 0);
        AppDriver.next(board, CRMSettingActivity.class);
    }
}
