/*
 * Checks the order detail screen opened from the board's sales-order tab. It covers an order's
 * header values and lines, an action menu that deletes after a confirmation, copies into a new
 * order form and reports the server's refusals, and an order deleted meanwhile showing the no-data
 * view. The helpers open the tab through SalesOrderFragmentTest and find an order's row among the
 * date groups of the expandable list. They then pick an action from the menu dialog once the
 * server has sent the actions. Records on the rule's stub server are changed mid-test to stand for
 * other users' edits.
 */
package wa.android.crm.agentorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.crm.agentorder.data.OrderBnsTypeVO;
import wa.android.crm.agentorder.data.OrderItem;
import wa.android.crm.agentorder.data.PrerequisiteVO;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;
import wa.android.yonyoucrm.fragment.SalesOrderFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void anOrderShowsItsLinesAndIsDeletedAfterAsking() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        OrderDetailActivity detail = open(board, "SO202612001");
        // Waiting for one line's material text makes sure the lines have loaded before anything
        // else is read.
        AppDriver.await(() -> AppDriver.findText(detail.getWindow().getDecorView(), "内存条32G") != null);
        assertNotNull(AppDriver.findText(detail.getWindow().getDecorView(), "服务器A型"));
        assertEquals("北京华信科技有限公司", AppDriver.valueBeside(detail, "客户"));
        assertEquals("77200", AppDriver.valueBeside(detail, "价税合计"));

        choose(detail, "删除");
        // asked first: nothing is sent before the confirm (its negative button)
        assertTrue(server.get().recordIds("SalesOrder").contains("od1"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The detail closes only after the server has removed the record, which the next assertion
        // confirms.
        AppDriver.await(detail::isFinishing);
        assertFalse(server.get().recordIds("SalesOrder").contains("od1"));

        // Returning the detail's result to the board makes its list reload, after which it shows
        // the two remaining orders and a total of 2.
        AppDriver.returnResult(board, detail);
        ExpandableListView list = board.findViewById(R.id.agentorderList_listview);
        AppDriver.await(() -> "共2条".equals(SalesOrderFragmentTest.total(board)));
        assertEquals(List.of("SO202612002", "SO202612003"), SalesOrderFragmentTest.shown(list));
    }

    @Test
    public void aDeleteTheServerRefusesShowsItsReasonAndStays() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        OrderDetailActivity detail = open(board, "SO202612002");
        AppDriver.await(() -> AppDriver.findText(detail.getWindow().getDecorView(), "硬盘4T") != null);
        // approved meanwhile
        server.get().setRecordField("od2", "vstate", "审批通过");
        ShadowToast.reset();
        choose(detail, "删除");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        // The server's refusal text comes up as a toast, the detail stays open and the record is
        // kept.
        assertEquals("订单已审批通过，不能删除", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        assertTrue(server.get().recordIds("SalesOrder").contains("od2"));
    }

    @Test
    public void copyOpensANewOrderOfTheSameTypeFilledFromThisOne() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        OrderDetailActivity detail = open(board, "SO202612002");
        choose(detail, "复制");
        // peekNextStartedActivity reads the started intent without consuming it.
        Intent form = shadowOf(detail).peekNextStartedActivity();
        assertEquals(AgentOrderEditActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("紧急订单", ((OrderBnsTypeVO) form.getSerializableExtra("ordertype")).getName());
        List<String> prerequisites = new ArrayList<>();
        // Each prerequisite is written as key=value so the list can be compared in order: the
        // order type id, then the id of the order being copied.
        for (Object p : (List<?>) form.getSerializableExtra("prerequisite")) {
            prerequisites.add(((PrerequisiteVO) p).getStrItemKey() + "=" + ((PrerequisiteVO) p).getStrItemValue());
        }
        assertEquals(List.of("ordertypeid=ot2", "copyorderid=od2"), prerequisites);
        // the new order starts from this one's customer and lines
        AgentOrderEditActivity copy = AppDriver.next(detail, AgentOrderEditActivity.class);
        // The copy form fills from the copied order asynchronously, so the wait is for its
        // material field to exist.
        AppDriver.await(() -> AppDriver.field(copy, "material") != null);
        assertEquals("恒远制造", AppDriver.field(copy, "customer").getShowData());
        assertEquals("硬盘4T", AppDriver.field(copy, "material").getShowData());
    }

    @Test
    public void anOrderGoneMeanwhileShowsNoDataAndNoActions() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        ExpandableListView list = SalesOrderFragmentTest.openTab(board);
        AppDriver.await(() -> SalesOrderFragmentTest.shown(list).contains("SO202612003"));
        // Deleting after the list has shown the order means the row is still there but the
        // detail's request finds nothing.
        server.get().deleteRecord("od3");
        ShadowToast.reset();
        tapOrder(list, "SO202612003");
        OrderDetailActivity detail = AppDriver.started();
        AppDriver.await(() -> "订单不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
        // With no data the no-data view shows and the actions button stays hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cfd_nodata).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.cfd_edit).getVisibility());
    }

    /** Opens the board's sales-order tab and the order with this number. */
    private static OrderDetailActivity open(MainBoardActivity board, String number) {
        ExpandableListView list = SalesOrderFragmentTest.openTab(board);
        AppDriver.await(() -> SalesOrderFragmentTest.shown(list).contains(number));
        tapOrder(list, number);
        return AppDriver.started();
    }

    /** Taps the order's row (a child of its date's group). */
    private static void tapOrder(ExpandableListView list, String number) {
        // Walks every date group and each of its children; the first entry of a child's item list
        // holds the order number.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                if (number.equals(((OrderItem) list.getExpandableListAdapter().getChild(g, c)).getItemlist().get(0).getValue())) {
                    // Group header rows count in the flat list, so the child's packed position is
                    // turned into the flat position that performItemClick expects.
                    int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(null, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
        }
        // Failing here names the missing order instead of letting a later wait time out.
        throw new AssertionError("no order " + number);
    }

    /** Opens the actions menu once the server's actions are in, and picks the entry. */
    private static void choose(Activity detail, String action) {
        View menuButton = detail.findViewById(R.id.cfd_edit);
        // The button stays GONE while no actions are loaded, as the no-data test shows, so the
        // wait keeps the click off a hidden view.
        AppDriver.await(() -> menuButton.getVisibility() == View.VISIBLE);
        menuButton.performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        List<String> names = new ArrayList<>();
        // Labels are collected so that a missing action fails with the names that were offered.
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            names.add(String.valueOf(menu.getListView().getItemAtPosition(i)));
        }
        assertTrue("no action " + action + " in " + names, names.contains(action));
        // clickOnItem takes the index of the label in the menu.
        shadowOf(menu).clickOnItem(names.indexOf(action));
    }
}
