/*
 * Checks what a login stores on the device: the bottom bar and main list functions in the server's
 * order, the function version, the org, the attachment size, the score flag, the user id and the
 * poll session. The same test then logs in again, and then as another user. This shows that the
 * saved list is kept, that the poll setting is added only once, and that the org follows whoever
 * logs in.
 */
package wa.android.wamodulecrm;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wa.android.common.App;
import wa.android.common.AppDriver;
import wa.android.common.activity.SettingOption;
import wa.android.common.network.login.SavedLoginConfig;
import wa.android.common.utils.PreferencesUtil;
import wa.android.libs.commonform.data.FuncVO;
import wa.android.libs.commonform.util.Constants;
import wa.android.libs.poll.PollServiceSettingOption;

@RunWith(RobolectricTestRunner.class)
public class ModuleCRMTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void loginSavesTheFunctionsOrgAndAttachmentSizeAndOpensTheBoard() {
        AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        Context app = RuntimeEnvironment.getApplication();

        // codes keeps order, so a reordered bar or main list fails as surely as a missing
        // function.
        assertEquals(List.of("M01", "M06", "CA340011", "M23"), codes(FuncVO.getFuncList(FuncVO.TYPE_BOTTOM_BAR, app)));
        assertEquals(List.of("CA330002", "CA211010", "CA210002", "CA330200", "CA010008", "CA450001",
                "CA402000", "CA213000", "CA340020", "MEX10233", "M21", "M03", "M07", "dbl_popsa", "M22", "M16"),
                codes(FuncVO.getFuncList(FuncVO.TYPE_MAIN_LIST, app)));
        // The saved version joins the org and a number, o1-1 for this seed.
        assertEquals("o1-1", FuncVO.getFuncVersion(app));
        assertEquals("o1", Constants.getOrgId(app));
        assertEquals("4096", PreferencesUtil.readPreference(app, "ATTSIZE"));
        assertEquals("Y", PreferencesUtil.readPreference(app, "hasscore"));
        assertEquals("1001", PreferencesUtil.readPreference(app, "USER_ID"));
        // The poll session is a JSON array of service code and user id, compared as exact text.
        assertEquals("[{\"servicecode\":\"WA00053\",\"usrid\":\"1001\"}]",
                SavedLoginConfig.getInstance(app).getLoginSession4Poll());
        // A second login: the server has nothing newer than the saved version, so the list stays.
        // Without a push server the poll row joins the settings, once however often one logs in.
        AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        // Still 16 after the second login, so the saved list is neither doubled nor emptied.
        assertEquals(16, FuncVO.getFuncList(FuncVO.TYPE_MAIN_LIST, app).size());
        int polls = 0;
        // Counts poll rows among all setting options: two logins must leave exactly one.
        for (SettingOption option : ((App) app).getConfig().getSetOptions()) {
            polls += option instanceof PollServiceSettingOption ? 1 : 0;
        }
        assertEquals(1, polls);
        // Another user on the same device: the org saved for zhangsan is not lisi's, so lisi gets his own.
        AppDriver.loginToBoard(server.get(), "lisi", "654321");
        // lisi's org replaces zhangsan's, and his main list holds only his three functions.
        assertEquals("o2", Constants.getOrgId(app));
        assertEquals(List.of("CA330200", "CA210002", "M03"), codes(FuncVO.getFuncList(FuncVO.TYPE_MAIN_LIST, app)));
    }

    /**
     * Maps functions to their codes, keeping their order so the lists above compare as sequences.
     */
    static List<String> codes(List<FuncVO> funcs) {
        List<String> codes = new ArrayList<>();
        for (FuncVO func : funcs) {
            codes.add(func.getCode());
        }
        return codes;
    }
}
