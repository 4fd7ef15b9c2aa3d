/*
 * Checks that an Html5Fragment placed inside an ordinary screen answers page calls the way
 * Html5Activity does. The test logs in, adds the fragment with a url argument over the board's
 * content view, asks for the app context, then makes a summer call. Both the answer and the
 * started TestActivity intent are read through the board, because the board hosts the fragment.
 */
package wa.android.yonyoucrm.h5.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.galnovex.cord.TestActivity;

import io.dcloud.common.util.JSUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wa.android.common.AppDriver;
import wa.android.yonyoucrm.activity.MainBoardActivity;

/** A page held by an Html5Fragment inside another screen (nothing in the tree places one yet). */
@RunWith(RobolectricTestRunner.class)
public class Html5FragmentTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void aPageInsideAnotherScreenIsAnsweredAndOpensItsSummerWindow() throws Exception {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        Html5Fragment fragment = new Html5Fragment();
        Bundle args = new Bundle();
        args.putString("url", "http://127.0.0.1/plan.html");
        fragment.setArguments(args);
        // commitNow attaches the fragment before askPage runs; a plain commit would leave it
        // pending.
        board.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        JSONObject answer = AppDriver.askPage(board,
                "[\"cb1\",{\"service\":{\"name\":\"appcontext\",\"type\":\"context\",\"context\":{}}}]");
        assertEquals(JSUtil.OK, answer.getInt("status"));
        assertEquals("1001", answer.getJSONObject("message").getJSONObject("service").getJSONObject("context")
                .getString("userid"));

        AppDriver.callPage(board, "[\"cb2\",{\"service\":{\"name\":\"summer\",\"type\":\"url\","
                + "\"extend\":{\"params\":{\"url\":\"http://127.0.0.1/rank.html\"}}}}]");
        Intent[] next = new Intent[1];
        // The one-slot array keeps the intent the lambda took, because getNextStartedActivity
        // removes it from the queue and it cannot be read a second time.
        AppDriver.await(() -> (next[0] = shadowOf(board).getNextStartedActivity()) != null);
        assertEquals(TestActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("http://127.0.0.1/rank.html", next[0].getStringExtra("url"));
    }
}
