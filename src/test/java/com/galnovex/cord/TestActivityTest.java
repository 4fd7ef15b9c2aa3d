/*
 * Checks two things under Robolectric against the server replacement: the container window calls
 * reached from the score page, and the by-name resource lookups. The first test walks the board to
 * settings and the score page, then feeds the page a bridge call that opens the first window. It
 * then drives openWindow, showWindow and closeWindow on window activities built from the intents
 * they start, reading each answer from an Answers callback. The second test builds a bare
 * activity, fills SummerRes from it, and works a LoadingProgressDialog through show, a message
 * change and removal.
 */
package com.galnovex.cord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.draveto.summer.resource.SummerRes;
import com.draveto.summer.util.LoadingProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import wa.android.common.AppDriver;
import wa.android.crm.activity.CRMSettingActivity;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;
import wa.android.yonyoucrm.h5.activity.Html5Activity;

/**
 * The summer container's window (TestActivity) opens, shows and closes windows through SummerInvoker and
 * answers each call through its CallbackContext; SummerRes and LoadingProgressDialog find the app's
 * resources by name. The first window is the one the score page's "summer" call opens; its page's
 * calls are made as the container's bridge would make them.
 */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void windowOpensShowsAndClosesAnsweringThroughTheCallback() throws Exception {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        AppDriver.tap(board, "设置");
        CRMSettingActivity settings = AppDriver.next(board, CRMSettingActivity.class);
        AppDriver.tap(settings, "我的积分");
        Html5Activity page = AppDriver.next(settings, Html5Activity.class);
        // A [callbackId, request] pair as the page's bridge passes it: a service of type url whose
        // params carry the page the first window loads.
        AppDriver.callPage(page, "[\"cb1\",{\"service\":{\"name\":\"summer\",\"type\":\"url\","
                + "\"extend\":{\"params\":{\"url\":\"http://127.0.0.1/rank.html\"}}}}]");
        // The window is started after the plug-in has handled the call, so the test waits until
        // the page's start request is queued; peek leaves it in place for next to take.
        AppDriver.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        TestActivity first = AppDriver.next(page, TestActivity.class);
        assertEquals("TestActivity", first.getWindowId());

        Answers opened = new Answers();
        first.openWindow(new JSONObject("{\"id\":\"detail\",\"url\":\"http://127.0.0.1/detail.html\","
                + "\"pageParam\":{\"billid\":\"b1\"}}"), opened);
        assertTrue("answered only once the window is up", opened.results.isEmpty());
        Intent open = shadowOf(first).getNextStartedActivity();
        assertEquals("http://127.0.0.1/detail.html", open.getStringExtra("url"));
        // Building and setting up the started window is what lets openWindow answer; the answer
        // names the new window's id, and the request's pageParam becomes what
        // SummerRes.getPageParamJson returns.
        TestActivity detail = Robolectric.buildActivity(TestActivity.class, open).setup().get();
        assertEquals("detail", detail.getWindowId());
        opened.assertAnswered(PluginResult.Status.OK, "{\"id\":\"detail\"}");
        assertEquals("b1", SummerRes.getPageParamJson().getString("billid"));

        Answers shown = new Answers();
        first.showWindow(new JSONObject("{\"id\":\"detail\"}"), shown);
        Intent show = shadowOf(first).getNextStartedActivity();
        assertEquals("detail", show.getStringExtra("winId"));
        // Showing an open window restarts it by id with REORDER_TO_FRONT, so the existing activity
        // is brought forward instead of a second one being made, and the answer is sent at once.
        assertTrue((show.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        shown.assertAnswered(PluginResult.Status.OK, "{\"id\":\"detail\"}");

        Answers closed = new Answers();
        // An empty request closes the window it is called on, and the answer still names that
        // window.
        detail.closeWindow(new JSONObject(), closed);
        assertTrue(detail.isFinishing());
        closed.assertAnswered(PluginResult.Status.OK, "{\"id\":\"detail\"}");

        Answers gone = new Answers();
        // Once the window is closed its id is unknown: the answer is an ERROR whose message is the
        // JSON string shown, and the calling window stays open.
        first.showWindow(new JSONObject("{\"id\":\"detail\"}"), gone);
        gone.assertAnswered(PluginResult.Status.ERROR, "\"no window: detail\"");
        assertFalse(first.isFinishing());
    }

    @Test
    public void containerResourcesAreFoundByName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Fills the SummerRes fields by looking their names up in the app's resources; each must
        // equal the R constant of the same name.
        SummerRes.initResourceValue(activity);
        assertEquals(R.anim.h_movein_fragment_enter_left, SummerRes.anim.h_movein_fragment_enter_left);
        assertEquals(R.anim.v_fragment_pop_exit, SummerRes.anim.v_fragment_pop_exit);
        assertEquals(R.drawable.ic_expandable, SummerRes.drawable.ic_expandable);
        assertEquals(R.id.isexpand, SummerRes.id.isexpand);
        // A loaded animation with a non-zero duration shows that the id resolves to a real
        // animation resource.
        assertNotEquals(0, AnimationUtils.loadAnimation(activity, SummerRes.anim.h_fragment_fade_in_left).getDuration());

        LoadingProgressDialog dialog = new LoadingProgressDialog(activity, "正在提交…");
        dialog.show();
        TextView message = dialog.findViewById(R.id.loadingmsg_tv);
        assertEquals("正在提交…", message.getText().toString());
        // showProgressDialog on a dialog already shown only changes the message: the same dialog
        // stays the latest one and keeps showing.
        dialog.showProgressDialog("正在保存…");
        assertTrue(dialog.isShowing());
        assertEquals("正在保存…", message.getText().toString());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        dialog.removeProgressDialog();
        assertFalse(dialog.isShowing());
    }

    /** A page's callback: keeps each answer. */
    private static final class Answers extends CallbackContext {
        final List<PluginResult> results = new ArrayList<PluginResult>();

        Answers() {
            // No web view is given; sendPluginResult is overridden to keep the results, so nothing
            // is sent to a page.
            super("callback", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        void assertAnswered(PluginResult.Status status, String message) {
            assertEquals(1, results.size());
            // getStatus returns an int, hence the comparison with the enum's ordinal; exactly one
            // answer is expected per call.
            assertEquals(status.ordinal(), results.get(0).getStatus());
            assertEquals(message, results.get(0).getMessage());
        }
    }
}
