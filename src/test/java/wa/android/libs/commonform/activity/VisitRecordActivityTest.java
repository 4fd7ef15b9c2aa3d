/*
 * Drives the visit-result form end to end against the test server that the rule holds. Each test
 * logs in to the board and starts VisitRecordActivity with the extras the visit tab's row passes.
 * It then waits on what the form shows. The success path picks a status from a dialog, submits,
 * and checks both the server record and the result handed back to the caller. The failure paths
 * stop or replace the server, then check the toast and that the form stays open. submit taps
 * fields by their labels, so it needs the form to have finished loading first.
 */
package wa.android.libs.commonform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.libs.commonform.util.Constants;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class VisitRecordActivityTest {

    /**
     * The rule gives each test its own server, so tests that stop it or swap in another one do not
     * disturb the others.
     */
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** The visit result of visit id, opened as the visit tab's row opens it (its list positions 1 and 3). */
    private VisitRecordActivity open(String id) {
        return open(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), id);
    }

    /**
     * This overload is for tests that must log in first and then change the server before the form
     * opens, as the template test does.
     */
    private static VisitRecordActivity open(MainBoardActivity board, String id) {
        Intent intent = new Intent(board, VisitRecordActivity.class);
        intent.putExtra("funinfo", Constants.getInfoInstance(board, "CA330002"));
        intent.putExtra("id", id);
        intent.putExtra("type", "10");
        intent.putExtra("objectname", "VisitAction");
        intent.putExtra("title", "拜访结果");
        intent.putExtra("cusname", "北京华信科技有限公司");
        // position and clickposition are only carried through: the first test expects them back
        // unchanged in the result intent as 1 and 3.
        intent.putExtra("position", 1);
        intent.putExtra("clickposition", 3);
        return Robolectric.buildActivity(VisitRecordActivity.class, intent).setup().get();
    }

    private static void submit(VisitRecordActivity form) {
        AppDriver.tap(form, "拜访状态");
        // Picks the second status choice (index 1), which the first test expects to turn the
        // stored status from 未拜访 into 已拜访.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppDriver.tap(form, "提交");
    }

    /** The result is submitted, stored on the visit and handed back with the visit's state. */
    @Test
    public void submitsTheVisitResultAndReturnsItsState() {
        VisitRecordActivity form = open("vs1");
        // Waiting for the visit's subject makes sure the load has finished before the initial
        // status is read.
        AppDriver.await(() -> AppDriver.findText(form.getWindow().getDecorView(), "华信季度回访") != null);
        assertNotNull(AppDriver.findText(form.getWindow().getDecorView(), "未拜访"));
        submit(form);
        // The form finishing signals that the submit round trip is done, so the server record is
        // checked only after it.
        AppDriver.await(form::isFinishing);
        assertEquals("已拜访", server.get().recordField("vs1", "visitstatus"));
        // The caller must receive result code 22 exactly, not RESULT_OK.
        assertEquals(22, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        assertEquals("2", result.getStringExtra("state"));
        assertEquals("VisitAction", result.getStringExtra("type"));
        assertEquals(1, result.getIntExtra("position", -1));
        assertEquals(3, result.getIntExtra("clickposition", -1));
    }

    /** Code 5: the server refuses the load (no such visit): its message is shown. */
    @Test
    public void aVisitTheServerDoesNotKnowShowsItsMessage() {
        VisitRecordActivity form = open("vs404");
        // The wait matches the message text, not just any toast, since other toasts may appear
        // first.
        AppDriver.await(() -> ShadowToast.getLatestToast() != null
                && "数据不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    /** Code 4: a reply the form cannot read (no template in it) is reported, and the screen stays. */
    @Test
    public void aReplyWithoutTheTemplateIsReported() throws Exception {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        int port = server.get().getPort();
        // Stopping frees the port, so the replacement server below can bind to the same address
        // the app was given at login.
        server.get().stop();
        // In the server's place: one that answers every action "ok" with nothing in it.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // The handler echoes the request back with every action in every component keeping its
        // identity but losing params. Each action gets flag 0 and an empty responselist, so the
        // reply parses but carries no template.
        empty.createContext("/", ex -> {
            JsonObject request = JsonParser.parseString(
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement c : request.getAsJsonArray("components")) {
                for (JsonElement a : c.getAsJsonObject().getAsJsonArray("actions")) {
                    a.getAsJsonObject().remove("params");
                    a.getAsJsonObject().addProperty("flag", 0);
                    a.getAsJsonObject().add("responselist", new JsonArray());
                }
            }
            // The length comes from the UTF-8 bytes rather than the string, so the declared length
            // matches what is written.
            byte[] reply = request.toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        empty.start();
        try {
            VisitRecordActivity form = open(board, "vs1");
            AppDriver.await(() -> "没有返回数据".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(form.isFinishing());
        } finally {
            // stop(0) closes at once, so the port is released even when an assertion above fails.
            empty.stop(0);
        }
    }

    /** Code -10: the submit does not reach the server: the error is shown and a draft is offered. */
    @Test
    public void aSubmitThatCannotReachTheServerOffersADraft() {
        VisitRecordActivity form = open("vs1");
        AppDriver.await(() -> AppDriver.findText(form.getWindow().getDecorView(), "华信季度回访") != null);
        // The server is stopped only after the load, so the failure hits the submit and not the
        // load.
        server.get().stop();
        submit(form);
        AppDriver.await(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The draft offer is a dialog shown along with the error toast, and the form stays open so
        // the user can answer it.
        assertEquals("网络信号不好，是否暂存?", shadowOf(offer).getMessage());
        assertFalse(form.isFinishing());
    }
}
