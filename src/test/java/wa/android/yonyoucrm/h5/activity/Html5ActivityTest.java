/*
 * Drives the logged-in app through Robolectric to the score web page, then checks how that page is
 * loaded and how the native side answers the JSON calls the page sends. Each test gets a fresh
 * server from the rule and logs in as the seed user. It reaches Html5Activity through the settings
 * row or the board tile, sends a callback-id-and-service array through AppDriver.askPage, and
 * reads the answer's status and message. request() builds the business request envelope, and
 * action() pulls one action's result out of the echoed wacomponents. The tests cover business
 * requests, the app context, opening a summer window and two refused calls.
 */
package wa.android.yonyoucrm.h5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.draveto.summer.resource.SummerRes;
import com.galnovex.cord.TestActivity;

import io.dcloud.common.util.JSUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.crm.activity.CRMSettingActivity;
import wa.android.libs.commonform.data.FuncVO;
import wa.android.yonyoucrm.activity.MainBoardActivity;
import wa.android.yonyoucrm.h5.fragment.Html5View;

@RunWith(RobolectricTestRunner.class)
public class Html5ActivityTest {

    /**
     * Every test gets its own server, and server.get() is what the login is pointed at.
     */
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** 设置 → 我的积分: the score page, as the seed user. */
    private Html5Activity openScorePage() {
        // Login, then the settings screen, then the score row: each step expects the screen opened
        // by the step before it.
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        AppDriver.tap(board, "设置");
        CRMSettingActivity settings = AppDriver.next(board, CRMSettingActivity.class);
        AppDriver.tap(settings, "我的积分");
        return AppDriver.next(settings, Html5Activity.class);
    }

    /**
     * Wraps a wacomponents JSON array in the page's call format: a callback id "cb1", then a
     * service named request of type business. The argument is spliced in as raw text, so it must
     * already be a valid JSON array; request("[]") gives
     * ["cb1",{"service":{"name":"request","type":"business","wacomponents":[]}}].
     */
    private static String request(String wacomponents) {
        return "[\"cb1\",{\"service\":{\"name\":\"request\",\"type\":\"business\",\"wacomponents\":" + wacomponents + "}}]";
    }

    /**
     * Walks answer.message.service.wacomponents to the component with the given id, then through
     * its actions to the given action type, and returns that action's result object. The first
     * match wins, so a repeated action type only ever yields its earliest entry. A missing level
     * throws from the JSON get calls, and no match fails the test with the whole answer in the
     * message.
     */
    private static JSONObject action(JSONObject answer, String componentid, String actiontype) throws Exception {
        JSONArray components = answer.getJSONObject("message").getJSONObject("service").getJSONArray("wacomponents");
        for (int i = 0; i < components.length(); i++) {
            JSONObject component = components.getJSONObject(i);
            if (componentid.equals(component.getString("componentid"))) {
                JSONArray actions = component.getJSONArray("actions");
                for (int j = 0; j < actions.length(); j++) {
                    if (actiontype.equals(actions.getJSONObject(j).getString("actiontype"))) {
                        return actions.getJSONObject(j).getJSONObject("result");
                    }
                }
            }
        }
        throw new AssertionError("no " + actiontype + " in " + answer);
    }

    @Test
    public void theScoreRowOpensTheScorePageWithItsParameters() {
        Html5Activity page = openScorePage();
        Html5View view = AppDriver.find(page.getWindow().getDecorView(), Html5View.class);
        // The score row passes the logged-in user's code as a query parameter, and the URL is
        // compared exactly, parameters included.
        assertEquals("http://127.0.0.1/score.html?usercode=zhangsan", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void theBoardsScoreTileOpensTheSamePage() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        // Opening the function by its code from the board must end at the same Html5Activity and
        // the same URL as the settings row.
        Html5Activity page = (Html5Activity) AppDriver.openFunction(board, "MEX10233");
        Html5View view = AppDriver.find(page.getWindow().getDecorView(), Html5View.class);
        assertEquals("http://127.0.0.1/score.html?usercode=zhangsan", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aRequestGetsTheServersAnswersEchoedIntoItsRequest() throws Exception {
        Html5Activity page = openScorePage();
        // One component carries two actions, getOrgList with empty reqparams and getDefaultOrg
        // with none, and both results must come back under that one component.
        JSONObject answer = AppDriver.askPage(page, request("[{\"componentid\":\"WA00053\",\"actions\":["
                + "{\"actiontype\":\"getOrgList\",\"reqparams\":{}},{\"actiontype\":\"getDefaultOrg\"}]}]"));
        assertEquals(JSUtil.OK, answer.getInt("status"));
        assertEquals("request", answer.getJSONObject("message").getJSONObject("service").getString("name"));
        // The answer echoes the request's structure: one component in, one component out, each
        // action now holding a result.
        assertEquals(1, answer.getJSONObject("message").getJSONObject("service").getJSONArray("wacomponents").length());
        JSONArray orgs = action(answer, "WA00053", "getOrgList").getJSONObject("orglist").getJSONArray("org");
        assertEquals(2, orgs.length());
        assertEquals("总部", orgs.getJSONObject(0).getString("name"));
        assertEquals("华东分公司", orgs.getJSONObject(1).getString("name"));
        assertEquals("o1", action(answer, "WA00053", "getDefaultOrg").getJSONObject("defaultorg").getString("id"));
    }

    @Test
    public void nestedObjectsAndArraysReachTheServerAsParameterGroups() throws Exception {
        Html5Activity page = openScorePage();
        // reqparams mixes scalars with a nested object (funinfo) and an array of
        // paramid/paramvalue pairs. Only one row, cu3, is expected back, so the nested values have
        // to reach the server for its filter to apply.
        JSONObject answer = AppDriver.askPage(page, request("[{\"componentid\":\"WA00053\",\"actions\":["
                + "{\"actiontype\":\"getCustomerList\",\"reqparams\":{\"condition\":\"\",\"startline\":1,\"count\":25,"
                + "\"funinfo\":{\"orgid\":\"o1\",\"funcode\":\"CA330002\"},"
                + "\"paramitemlist\":[{\"paramid\":\"userlist\",\"paramvalue\":\"1003\"}]}}]}]"));
        JSONObject list = action(answer, "WA00053", "getCustomerList").getJSONObject("majorlist");
        JSONArray rows = list.getJSONArray("majorobject");
        assertEquals(1, rows.length());
        assertEquals("cu3", rows.getJSONObject(0).getString("id"));
    }

    @Test
    public void appContextGivesTheUserTheOrgAndTheFunctions() throws Exception {
        Html5Activity page = openScorePage();
        // The board's function list size is taken before the call, so the final assert can show
        // that building the context did not change it.
        int grid = FuncVO.getFuncList("show_list", page).size();
        // appcontext is only accepted with type context; the same name with type business is
        // refused, as aWrongServiceTypeFails shows.
        JSONObject answer = AppDriver.askPage(page,
                "[\"cb2\",{\"service\":{\"name\":\"appcontext\",\"type\":\"context\",\"context\":{}}}]");
        assertEquals(JSUtil.OK, answer.getInt("status"));
        JSONObject context = answer.getJSONObject("message").getJSONObject("service").getJSONObject("context");
        assertEquals("1001", context.getString("userid"));
        assertEquals("o1", context.getString("orgid"));
        JSONArray funlist = context.getJSONArray("funlist");
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < funlist.length(); i++) {
            codes.add(funlist.getJSONObject(i).getString("funcode"));
        }
        // The collected codes are the failure message, so a missing code shows what was actually
        // returned.
        assertTrue(codes.toString(), codes.contains("MEX10233") && codes.contains("M06"));
        // If CA330002 is absent, indexOf gives -1 and getJSONObject throws instead of reading a
        // wrong entry.
        JSONObject customers = funlist.getJSONObject(codes.indexOf("CA330002"));
        assertEquals("customer", customers.getString("bnstype"));
        assertEquals("w1", customers.getString("winid"));
        // The board's own list is left as it was.
        assertEquals(grid, FuncVO.getFuncList("show_list", page).size());
    }

    @Test
    public void aSummerCallOpensTheSummerWindowOnItsPage() throws Exception {
        Html5Activity page = openScorePage();
        // callPage reads no answer, and the summer window starts asynchronously, so the test waits
        // for a started activity before following it.
        AppDriver.callPage(page, "[\"cb3\",{\"service\":{\"name\":\"summer\",\"type\":\"url\","
                + "\"extend\":{\"params\":{\"url\":\"http://127.0.0.1/rank.html\",\"month\":\"11\"}}}}]");
        AppDriver.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        TestActivity window = AppDriver.next(page, TestActivity.class);
        WebView view = AppDriver.find(window.getWindow().getDecorView(), WebView.class);
        assertEquals("http://127.0.0.1/rank.html", shadowOf(view).getLastLoadedUrl());
        // Params other than url reach the new page as page params; here month is "11".
        assertEquals("11", SummerRes.getPageParamJson().getString("month"));
    }

    @Test
    public void aWrongServiceTypeFails() throws Exception {
        Html5Activity page = openScorePage();
        // The name appcontext with type business fails the type check: the answer carries ERROR
        // with the message, and the same text is shown as a toast.
        JSONObject answer = AppDriver.askPage(page,
                "[\"cb4\",{\"service\":{\"name\":\"appcontext\",\"type\":\"business\",\"wacomponents\":[]}}]");
        assertEquals(JSUtil.ERROR, answer.getInt("status"));
        assertEquals("服务类型错误", answer.getString("message"));
        assertEquals("服务类型错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRequestWithoutAnActionTypeFails() throws Exception {
        Html5Activity page = openScorePage();
        JSONObject answer = AppDriver.askPage(page,
                request("[{\"componentid\":\"WA00053\",\"actions\":[{\"reqparams\":{}}]}]"));
        assertEquals(JSUtil.ERROR, answer.getInt("status"));
        assertEquals("JS请求参数异常!", answer.getString("message"));
    }
}
