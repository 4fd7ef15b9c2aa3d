/*
 * Starts the server replacement on a free port and drives the launcher and login as a user would.
 * It opens the main board from the intent the login started, then prints the board's title, tabs,
 * grid functions with their codes and badges, and report form titles. Printing waits on the
 * board's asynchronous loads, and the server is stopped in finally in every case.
 */
package wa.android;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;
import wa.android.common.AppDriver;
import wa.android.common.activity.LoginActivity;
import wa.android.libs.commonform.data.FuncVO;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

/**
 * The start command (README): the server replacement and the app under Robolectric, from the
 * launcher to the main board, printing what the board shows. Not a test; run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Port 0 lets the server pick a free port, which getPort then reports.
        CrmServer server = CrmServer.start(0);
        try {
            System.out.println("Server replacement on http://127.0.0.1:" + server.getPort());
            LoginActivity login = AppDriver.launch(server.getPort());
            // The start.user and start.password system properties override the default seed login.
            Intent main = AppDriver.login(login, System.getProperty("start.user", "zhangsan"),
                    System.getProperty("start.password", "123456"));
            // A failed login starts nothing, so the intent is null and the failure message carries
            // the toast the login showed.
            assertNotNull("login failed: " + ShadowToast.getTextOfLatestToast(), main);
            MainBoardActivity board = Robolectric.buildActivity(MainBoardActivity.class, main).setup().get();
            System.out.println("Main board: " + ((TextView) board.findViewById(R.id.mainboard_title)).getText());
            ViewGroup tabs = board.findViewById(R.id.mainboard_tabbar);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                System.out.println("  tab:  " + ((TextView) tabs.getChildAt(i)).getText());
            }
            // The home page's banners and report forms (and the badges asked for with them).
            ViewGroup reports = board.findViewById(R.id.mainboard_reports);
            View banner = board.findViewById(R.id.mainboard_banner);
            // The banners and reports arrive from the server after the board is shown, so printing
            // waits until both are visible.
            AppDriver.await(() -> reports.getVisibility() == View.VISIBLE && banner.getVisibility() == View.VISIBLE);
            System.out.println("  banners: shown, turning");
            GridView grid = board.findViewById(R.id.mainboard_grid);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                FuncVO func = (FuncVO) grid.getAdapter().getItem(i);
                System.out.println("  grid: " + func.getName() + " (" + func.getCode() + ")"
                        + (func.getBadge() != null ? " [" + func.getBadge() + "]" : ""));
            }
            // The loop starts at 1, so child 0 of the reports group is never printed as a form
            // title.
            for (int i = 1; i < reports.getChildCount(); i++) {
                System.out.println("  report form: " + ((TextView) reports.getChildAt(i)).getText());
            }
        } finally {
            server.stop();
        }
    }
}
