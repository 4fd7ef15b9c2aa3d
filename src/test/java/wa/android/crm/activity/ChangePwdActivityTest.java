/*
 * Changes the password from the settings screen and checks both outcomes against the stub server's
 * user store. A wrong old password leaves the server copy and the screen untouched. A correct one
 * updates the server, the saved login config and what the next login accepts.
 */
package wa.android.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.common.network.login.SavedLoginConfig;
import wa.android.yonyoucrm.R;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /**
     * Fills the old, new and repeated password fields, submits, and waits for the resulting toast
     * before returning the screen.
     */
    private ChangePwdActivity change(String old, String next) {
        CRMSettingActivity settings = CRMSettingActivityTest.open(server.get(), "zhangsan", "123456");
        AppDriver.tap(settings, "修改密码");
        ChangePwdActivity change = AppDriver.next(settings, ChangePwdActivity.class);
        AppDriver.type(change, R.id.pwdOG, old);
        AppDriver.type(change, R.id.pwdNew, next);
        AppDriver.type(change, R.id.pwdAg, next);
        // Clearing earlier toasts makes the wait below stop only on the toast the submit produces,
        // not one left over from login.
        ShadowToast.reset();
        change.findViewById(R.id.submit).performClick();
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        return change;
    }

    @Test
    public void aWrongOldPasswordShowsTheServersMessage() {
        ChangePwdActivity change = change("nope", "abc789");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        // The server still holds the original password after the rejected change.
        assertEquals("123456", server.get().store().password("zhangsan"));
    }

    @Test
    public void theNewPasswordIsSavedAndTheNextLoginNeedsIt() {
        ChangePwdActivity change = change("123456", "abc789");
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abc789", server.get().store().password("zhangsan"));
        // The saved login config is updated too, so a later automatic login uses the new password.
        assertEquals("abc789", SavedLoginConfig.getInstance(change).getPassword());
        // The old password must now fail, while the new one still reaches the board.
        assertNull(AppDriver.login(AppDriver.launch(server.get().getPort()), "zhangsan", "123456"));
        AppDriver.loginToBoard(server.get(), "zhangsan", "abc789");
    }
}
