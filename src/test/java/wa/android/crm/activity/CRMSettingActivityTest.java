/*
 * Opens the settings screen from the main board after a real login against the stub server, then
 * checks the rows it shows and what tapping them does. The same open helper is reused by the
 * password test. Separate cases cover a user whose score row is absent, the notification toggle
 * written to preferences, and logout clearing the session and returning to login.
 */
package wa.android.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.CrmServer;
import wa.android.common.AppDriver;
import wa.android.common.activity.AboutActivity;
import wa.android.common.activity.LoginActivity;
import wa.android.common.activity.LogoutActivity;
import wa.android.common.network.login.SavedLoginConfig;
import wa.android.common.utils.PreferencesUtil;
import wa.android.libs.cache.activity.CacheDataActivity;
import wa.android.libs.poll.WAPollConfigUtil;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class CRMSettingActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /**
     * Logs in, taps the settings entry on the board and returns the activity that tap started, so
     * callers begin on a fully built settings screen.
     */
    static CRMSettingActivity open(CrmServer server, String user, String password) {
        MainBoardActivity board = AppDriver.loginToBoard(server, user, password);
        AppDriver.tap(board, "设置");
        return AppDriver.next(board, CRMSettingActivity.class);
    }

    @Test
    public void showsTheConfigRowsAndTheScoreFromTheServer() {
        CRMSettingActivity settings = open(server.get(), "zhangsan", "123456");
        // The score arrives from the server after the screen is shown, so the test waits until the
        // text view holds 86 instead of reading it at once.
        AppDriver.await(() -> "86".equals(((TextView) settings.findViewById(R.id.options_score)).getText().toString()));
        for (String row : new String[] {"切换组织", "修改密码", "连接设置", "我的积分", "接收消息通知", "本地暂存", "关于", "退出登录"}) {
            assertNotNull(row, AppDriver.findText(settings.getWindow().getDecorView(), row));
        }
        AppDriver.tap(settings, "关于");
        // Each tapped row must start the named activity; next fails the test otherwise.
        AppDriver.next(settings, AboutActivity.class);
        AppDriver.tap(settings, "本地暂存");
        CacheDataActivity drafts = AppDriver.next(settings, CacheDataActivity.class);
        // With no locally stored drafts, the empty marker on the drafts screen is visible.
        assertEquals(View.VISIBLE, drafts.findViewById(R.id.cache_empty).getVisibility());
    }

    @Test
    public void noScoreRowWithoutTheScoreFunction() {
        CRMSettingActivity settings = open(server.get(), "lisi", "654321");
        // For this user the score row is not built at all, so the text lookup finds nothing.
        assertNull(AppDriver.findText(settings.getWindow().getDecorView(), "我的积分"));
    }

    @Test
    public void thePollRowStoresItsState() {
        CRMSettingActivity settings = open(server.get(), "zhangsan", "123456");
        // After login polling is already marked as running, so the tap below turns it off.
        assertEquals("true", PreferencesUtil.readPreference(settings, WAPollConfigUtil.KEY_RUNNING));
        AppDriver.tap(settings, "接收消息通知");
        // A single tap writes false both under this key and under the running flag.
        assertEquals("false", PreferencesUtil.readPreference(settings, "NSMYYCRM161109DSMPollConfig"));
        assertEquals("false", PreferencesUtil.readPreference(settings, WAPollConfigUtil.KEY_RUNNING));
    }

    @Test
    public void logoutEndsTheSessionAndGoesBackToLogin() {
        CRMSettingActivity settings = open(server.get(), "zhangsan", "123456");
        AppDriver.tap(settings, "退出登录");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs work posted to the main looper, so the logout screen has been started before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        LogoutActivity logout = AppDriver.next(settings, LogoutActivity.class);
        Intent login = shadowOf(logout).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent must clear the task, so back cannot return to screens from the ended
        // session.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Logout leaves an empty session id in the saved login config and the poll flag no longer
        // true.
        assertEquals("", SavedLoginConfig.getInstance(settings).getSessionId());
        assertFalse(PreferencesUtil.readPreference(settings, WAPollConfigUtil.KEY_RUNNING).equals("true"));
    }
}
