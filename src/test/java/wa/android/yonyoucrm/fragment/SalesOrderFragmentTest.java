/*
 * Exercises the sales-order tab of the main board: listing, search, scheme shortcuts, screening,
 * paging and the add flow, all against a stub server. Each test opens the tab through openTab,
 * then reads results through total, which returns the count label, and shown, which flattens the
 * date-grouped expandable list into order numbers in display order. The paging test builds its own
 * server seeded with extra orders and stops it in a finally block, because the rule only manages
 * the default server. Adding an order goes through the order-type dialog and then inspects the
 * Intent the board would start.
 */
package wa.android.yonyoucrm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;
import wa.android.common.AppDriver;
import wa.android.crm.agentorder.activity.AgentOrderEditActivity;
import wa.android.crm.agentorder.data.OrderBnsTypeVO;
import wa.android.crm.agentorder.data.OrderItem;
import wa.android.crm.agentorder.data.PrerequisiteVO;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class SalesOrderFragmentTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void theOrderTabListsSearchesAndAddsAnOrderOfTheChosenType() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        ExpandableListView list = openTab(board);
        // The expected order is the list's own display order, not the sorted order numbers.
        AppDriver.await(() -> "共3条".equals(total(board)));
        assertEquals(List.of("SO202612002", "SO202612001", "SO202612003"), shown(list));

        AppDriver.search(board, "恒远");
        AppDriver.await(() -> "共1条".equals(total(board)));
        assertEquals(List.of("SO202612002"), shown(list));

        // the home tab shows the grid again
        AppDriver.findText(board.findViewById(R.id.mainboard_tabbar), "首页").performClick();
        assertEquals(View.VISIBLE, board.findViewById(R.id.mainboard_grid).getVisibility());
        openTab(board);

        // add (offered by the list's actions) → the two order types → the order form of the chosen one
        View add = board.findViewById(R.id.tasktitlepanel_rightBtn);
        // The add button appears only once the list's actions have loaded, and the type dialog
        // only once its list exists.
        AppDriver.await(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        // Position 1 is the second of the two order types; its id is expected both as the
        // ordertype extra and as the single prerequisite pair.
        assertEquals("紧急订单", types.getListView().getItemAtPosition(1));
        shadowOf(types).clickOnItem(1);
        Intent form = shadowOf(board).getNextStartedActivity();
        assertEquals(AgentOrderEditActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("ot2", ((OrderBnsTypeVO) form.getSerializableExtra("ordertype")).getId());
        PrerequisiteVO type = (PrerequisiteVO) ((List<?>) form.getSerializableExtra("prerequisite")).get(0);
        assertEquals("ordertypeid", type.getStrItemKey());
        assertEquals("ot2", type.getStrItemValue());
        assertEquals("1", form.getStringExtra("createtype"));
    }

    @Test
    public void aSchemeShortcutAndTheScreeningNarrowAndSortTheList() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        ExpandableListView list = openTab(board);
        View shortcuts = board.findViewById(R.id.shutcut_ll);
        // Shortcuts load alongside the list, so the test waits for both before clicking one.
        AppDriver.await(() -> "共3条".equals(total(board)) && AppDriver.findText(shortcuts, "紧急订单") != null);
        AppDriver.findText(shortcuts, "紧急订单").performClick();
        AppDriver.await(() -> "共1条".equals(total(board)));
        assertEquals(List.of("SO202612002"), shown(list));

        // screening starts again from every order: a sort, then a filter that joins it
        View screening = board.findViewById(R.id.screening);
        AppDriver.findText(screening, "排序").performClick();
        AppDriver.findText(screening, "按金额").performClick();
        AppDriver.await(() -> shown(list).size() == 3);
        assertEquals(List.of("SO202612001", "SO202612003", "SO202612002"), shown(list));
        AppDriver.findText(screening, "筛选").performClick();
        // The filter keeps that sort, so the two ordinary orders stay in the amount order shown
        // above.
        AppDriver.findText(screening, "普通订单").performClick();
        AppDriver.findText(screening, "确定").performClick();
        AppDriver.await(() -> "共2条".equals(total(board)));
        assertEquals(List.of("SO202612001", "SO202612003"), shown(list));
    }

    @Test
    public void aSecondPageJoinsTheGroupOfItsDateAndTheLastPageStopsLoading() {
        // i runs from 10 to 37, adding 28 orders that share one bill date, each with a distinct
        // minute in its timestamp; with the three default orders the total is 31.
        CrmServer more = AppDriver.serverWith(seed -> {
            for (int i = 10; i < 38; i++) {
                seed.getAsJsonArray("records").add(JsonParser.parseString("{\"type\": \"SalesOrder\", \"id\": \"odx" + i
                        + "\", \"orgid\": \"o1\", \"owner\": \"1001\", \"ts\": \"2026-12-08 08:" + i + ":00\", \"fields\": "
                        + "{\"vbillcode\": \"SO2026120" + i + "\", \"dbilldate\": \"2026-12-08\", \"ntotalmny\": \"100\"}}"));
            }
        });
        try {
            MainBoardActivity board = AppDriver.loginToBoard(more, "zhangsan", "123456");
            ExpandableListView list = openTab(board);
            AppDriver.await(() -> "共31条".equals(total(board)));
            // Only the first page of 25 is shown, and the footer offers more.
            assertEquals(25, shown(list).size());
            TextView loadMore = board.findViewById(R.id.walistview_footer);
            assertEquals(View.VISIBLE, loadMore.getVisibility());

            loadMore.performClick();
            // The second page brings the 6 left; the 28 seeded orders and two default ones share a
            // date, so one group holds 30 and the other holds 1.
            AppDriver.await(() -> shown(list).size() == 31);
            // 30 orders of 12-08 in one group (the page boundary joined), then 12-02's
            assertEquals(2, list.getExpandableListAdapter().getGroupCount());
            assertEquals(30, list.getExpandableListAdapter().getChildrenCount(0));
            // The footer hides once every order is loaded.
            assertEquals(View.GONE, loadMore.getVisibility());
        } finally {
            more.stop();
        }
    }

    @Test
    public void aSearchWithTheServerDownShowsTheNetworkErrorAndKeepsTheList() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        ExpandableListView list = openTab(board);
        AppDriver.await(() -> "共3条".equals(total(board)));
        // The server is stopped after the list has loaded, so the search fails while the three
        // orders already shown must stay.
        server.get().stop();
        ShadowToast.reset();
        AppDriver.search(board, "恒远");
        // what -10
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(board.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(3, shown(list).size());
    }

    /** Taps the board's sales-order tab; returns its list. */
    public static ExpandableListView openTab(MainBoardActivity board) {
        AppDriver.findText(board.findViewById(R.id.mainboard_tabbar), "销售订单").performClick();
        // Opening the tab hides the home grid and shows the order list; both are asserted before
        // the list is returned.
        assertEquals(View.GONE, board.findViewById(R.id.mainboard_grid).getVisibility());
        ExpandableListView list = board.findViewById(R.id.agentorderList_listview);
        assertTrue(list.isShown());
        return list;
    }

    public static String total(MainBoardActivity board) {
        TextView total = board.findViewById(R.id.totalnum);
        // Returns null until the count label exists, so await polls safely.
        return total == null ? null : total.getText().toString();
    }

    /** The order numbers the list shows, in order. */
    public static List<String> shown(ExpandableListView list) {
        List<String> numbers = new ArrayList<>();
        // The null check runs on every pass, so an empty list comes back while no adapter is set
        // yet.
        for (int g = 0; list.getExpandableListAdapter() != null && g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                // The order number is taken as the value of the first item of each OrderItem.
                numbers.add(((OrderItem) list.getExpandableListAdapter().getChild(g, c)).getItemlist().get(0).getValue());
            }
        }
        return numbers;
    }
}
