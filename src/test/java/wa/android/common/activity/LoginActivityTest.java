/*
 * Drives the login screen against the stub server that the rule starts, and checks the two failure
 * paths. A password the server rejects and a server that cannot be reached must each leave the
 * server's or app's message in a toast and keep the activity open.
 */
package wa.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = AppDriver.launch(server.get().getPort());
        // A null result from the driver's login means no follow-on screen was started.
        assertNull(AppDriver.login(login, "zhangsan", "wrong"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void serverDownSaysItCannotBeReached() {
        int port = server.get().getPort();
        // The port is read before stopping, so the app is pointed at an address where nothing
        // listens any more.
        server.get().stop();
        LoginActivity login = AppDriver.launch(port);
        assertNull(AppDriver.login(login, "zhangsan", "123456"));
        assertEquals("无法连接服务器", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
