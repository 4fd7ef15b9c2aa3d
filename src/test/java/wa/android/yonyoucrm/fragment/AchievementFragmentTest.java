/*
 * Checks the achievement tab of the main board: the headline total, the target status line and the
 * figure rows for orders, then for opportunities. A second pass changes server data, leaves the
 * tab and returns, proving that showing the tab again refetches both the figures and the per-kind
 * counts. A second test stops the server before opening the tab and expects a network toast with
 * no kind rows built. Small helpers click tabs by label and read texts and rows.
 */
package wa.android.yonyoucrm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class AchievementFragmentTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void theTabShowsTheUsersOrderAndOpportunityFiguresAgainstTheTarget() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        tab(board, "业绩");
        // The figures arrive asynchronously, so the test waits for the order total before reading
        // the other labels.
        AppDriver.await(() -> "157200.00".equals(text(board, R.id.achievement_total_data)));
        assertEquals("订单金额", text(board, R.id.achievement_total_type));
        assertEquals("已超过销售指标", text(board, R.id.achievement_overtime));
        assertEquals(List.of("订单数 3", "客户数 2", "最大订单 77200.00"), items(board));

        // Clicking the opportunity kind swaps the headline to the won amount, which starts at zero
        // because no opportunity is won yet.
        AppDriver.findText(board.findViewById(R.id.achievement_types), "商机 (2)").performClick();
        AppDriver.await(() -> "赢单金额".equals(text(board, R.id.achievement_total_type)));
        assertEquals("0.00", text(board, R.id.achievement_total_data));
        assertEquals("未达到销售指标", text(board, R.id.achievement_overtime));
        assertEquals(List.of("进行中 2", "成功关闭 0", "失败关闭 0"), items(board));

        // an opportunity won and one added meanwhile: the tab shown again counts them, its kinds too
        server.get().setRecordField("bo1", "vstate", "成功关闭");
        server.get().addRecord("4", "o1", "1001", "新商机");
        // Leaving for the home tab and coming back is what triggers the reload.
        tab(board, "首页");
        tab(board, "业绩");
        AppDriver.await(() -> "140000.00".equals(text(board, R.id.achievement_total_data)));
        assertEquals(List.of("进行中 2", "成功关闭 1", "失败关闭 0"), items(board));
        assertNotNull(AppDriver.findText(board.findViewById(R.id.achievement_types), "商机 (3)"));
        assertEquals("已超过销售指标", text(board, R.id.achievement_overtime));
    }

    @Test
    public void withTheServerDownTheTabSaysSo() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        // The server is stopped after login but before the tab loads, and toasts are cleared, so
        // the awaited toast can only come from the failed load.
        server.get().stop();
        ShadowToast.reset();
        tab(board, "业绩");
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络连接错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) board.findViewById(R.id.achievement_types)).getChildCount());
    }

    private static void tab(MainBoardActivity board, String name) {
        TextView tab = AppDriver.findText(board.findViewById(R.id.mainboard_tabbar), name);
        assertNotNull(name, tab);
        tab.performClick();
    }

    private static String text(MainBoardActivity board, int id) {
        View view = board.findViewById(id);
        // Returns null while the view does not exist yet, so await conditions can poll before the
        // tab is built without throwing.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Each figure as "name value". */
    private static List<String> items(MainBoardActivity board) {
        ViewGroup rows = board.findViewById(R.id.achievement_items);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            // Each row's first child holds the name and its second the value, joined by one space,
            // for example "订单数 3".
            items.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText());
        }
        return items;
    }
}
