/*
 * Robolectric tests for the object list screen opened from the board. They cover the total in
 * totalnum, search by Enter in the edit box, the scheme, filter and sort panel, paging through the
 * footer, search history, batch confirm and a lost server. Each test logs in on the rule's server
 * and works on the list that AppDriver.next returns after a board tap. The private helpers skip
 * the ListView's header views, so row 0 means the first record.
 */
package wa.android.crm.object.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.crm.customer.activity.CustomerDetailActivity;
import wa.android.crm.opportunity.activity.BOObjectListActivity;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class MajorObjectListActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** O1: the customer list from the board: count, search, scheme, filter and sort, row to its detail. */
    @Test
    public void customerListSearchesFiltersAndOpensARow() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        AppDriver.tap(board, "客户");
        MajorObjectListActivity list = AppDriver.next(board, MajorObjectListActivity.class);
        ListView rows = list.findViewById(R.id.Staff_list);
        TextView total = list.findViewById(R.id.totalnum);
        // Waiting on the total text ensures the first reply has filled the list before rowCount is
        // read.
        AppDriver.await(() -> "共3条".contentEquals(total.getText()));
        assertEquals(3, rowCount(rows));

        search(list, "华信");
        AppDriver.await(() -> "共1条".contentEquals(total.getText()));
        // row() reads the adapter's MajorObjectVO, so getId gives the record id rather than any
        // view text.
        assertEquals("cu1", row(rows, 0).getId());
        // The row keeps the last visit time beside the registry name.
        View first = AppDriver.rowAt(rows, rows.getHeaderViewsCount());
        assertEquals("2026-12-01", ((TextView) first.findViewById(R.id.typevalue5)).getText().toString());
        assertEquals("北京华信科技有限公司", ((TextView) first.findViewById(R.id.typevalue8)).getText().toString());

        // The click on the search box comes before the tap on 我负责的, which then cuts the total from
        // 3 to 2.
        list.findViewById(R.id.staffsearch_editText).performClick();
        AppDriver.tap(list, "我负责的");
        AppDriver.await(() -> "共2条".contentEquals(total.getText()));

        View screening = list.findViewById(R.id.screening);
        AppDriver.findText(screening, "筛选").performClick();
        AppDriver.findText(screening, "普通客户").performClick();
        AppDriver.findText(screening, "确定").performClick();
        // The total stays at 2 under 普通客户, so the wait also checks the row count and that cu3
        // leads, to be sure the filtered reply has arrived.
        AppDriver.await(() -> "共2条".contentEquals(total.getText()) && rowCount(rows) == 2
                && "cu3".equals(row(rows, 0).getId()));

        // A sort joins the filter instead of replacing it.
        AppDriver.findText(screening, "排序").performClick();
        AppDriver.findText(screening, "按名称").performClick();
        // Sorting by name puts cu2 first while the count stays at 2, which shows the filter still
        // applies.
        AppDriver.await(() -> "cu2".equals(row(rows, 0).getId()));
        assertEquals(2, rowCount(rows));

        // tapRow adds the header count, so 1 is the second record, cu3 after the sort.
        tapRow(rows, 1);
        CustomerDetailActivity detail = AppDriver.next(list, CustomerDetailActivity.class);
        assertEquals("cu3", detail.getIntent().getStringExtra("id"));
        AppDriver.await(() -> AppDriver.findText(detail.getWindow().getDecorView(), "金陵商贸") != null);
    }

    /** O1: every object function of the board opens its list (the opportunity one its own screen) with the count. */
    @Test
    public void everyObjectFunctionOpensItsListWithItsCount() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        // Each pair is a board function and the total its list must show from the rule's seed.
        String[][] functions = {{"客户", "3"}, {"线索", "2"}, {"联系人", "3"}, {"商机", "3"}, {"行动", "2"},
                {"客户表单", "2"}, {"服务单", "2"}, {"回款单", "2"}, {"协访单", "2"}};
        for (String[] f : functions) {
            AppDriver.tap(board, f[0]);
            // The started intent is read directly so its class can be checked before Robolectric
            // builds the screen from it.
            Intent intent = shadowOf(board).getNextStartedActivity();
            Class<? extends Activity> screen = "商机".equals(f[0]) ? BOObjectListActivity.class : MajorObjectListActivity.class;
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            Activity list = Robolectric.buildActivity(screen, intent).setup().get();
            TextView total = list.findViewById(R.id.totalnum);
            // f is a fresh variable in each iteration, so the lambda checks the current pair's
            // count.
            AppDriver.await(() -> ("共" + f[1] + "条").contentEquals(total.getText()));
        }
    }

    /** Pages of 25: the first load asks from line 1, scrolling on from 26 and then 51, until the last row. */
    @Test
    public void scrollingLoadsTheNextPages() {
        // 57 added leads plus the 2 seeded ones give 59. Pages of 25 mean the list grows to 25, 50
        // and then 59 rows.
        for (int i = 1; i <= 57; i++) {
            server.get().addRecord("2", "o1", "1001", String.format("线索%02d", i));
        }
        MajorObjectListActivity list = open("线索");
        ListView rows = list.findViewById(R.id.Staff_list);
        TextView total = list.findViewById(R.id.totalnum);
        View more = list.findViewById(R.id.walistview_footer);
        AppDriver.await(() -> "共59条".contentEquals(total.getText()));
        assertEquals(25, rowCount(rows));
        // The footer stays visible while more rows remain on the server.
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        AppDriver.await(() -> rowCount(rows) == 50);
        // Index 25 is the first row of the second page.
        assertEquals("线索26", row(rows, 25).getName());
        more.performClick();
        AppDriver.await(() -> rowCount(rows) == 59);
        assertEquals("线索51", row(rows, 50).getName());
        // The last row, 吴先生, is a seeded lead. With all 59 rows in, the footer is GONE.
        assertEquals("吴先生", row(rows, 58).getName());
        assertEquals(View.GONE, more.getVisibility());
    }

    /** A search with no hits shows the no-data view; past searches stay in the history and search again. */
    @Test
    public void emptyResultShowsNoDataAndHistoryKeepsSearches() {
        MajorObjectListActivity list = open("联系人");
        ListView rows = list.findViewById(R.id.Staff_list);
        TextView total = list.findViewById(R.id.totalnum);
        AppDriver.await(() -> "共3条".contentEquals(total.getText()));

        search(list, "刘");
        AppDriver.await(() -> "共1条".contentEquals(total.getText()));
        search(list, "不存在的人");
        AppDriver.await(() -> "共0条".contentEquals(total.getText()));
        // With no hits, the no-data panel replaces the list rather than showing beside it.
        assertEquals(View.VISIBLE, list.findViewById(R.id.stafflist_nodataPanel).getVisibility());
        assertEquals(View.GONE, rows.getVisibility());

        ListView history = list.findViewById(R.id.search_listview);
        // History lists the newest search first: index 0 is the last search and index 1 the one
        // before it.
        assertEquals("不存在的人", history.getAdapter().getItem(0));
        assertEquals("刘", history.getAdapter().getItem(1));
        // Tapping history item 1 repeats the 刘 search, which brings back a visible list led by
        // ct1.
        history.performItemClick(null, 1, 1);
        AppDriver.await(() -> "共1条".contentEquals(total.getText()));
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals("ct1", row(rows, 0).getId());
    }

    /** Batch confirm on the customer list: the unidentified rows can be chosen and are bound to their registry entries. */
    @Test
    public void batchConfirmBindsTheChosenCustomers() {
        MajorObjectListActivity list = open("客户");
        ListView rows = list.findViewById(R.id.Staff_list);
        TextView total = list.findViewById(R.id.totalnum);
        AppDriver.await(() -> "共3条".contentEquals(total.getText()));
        // totalEnsure switches to batch confirm. Rows 1 and 2 must show isChecked 1 and 2, and
        // tapping row 1 turns it to 3.
        list.findViewById(R.id.totalEnsure).performClick();
        assertEquals(1, row(rows, 1).isChecked);
        assertEquals(2, row(rows, 2).isChecked);
        tapRow(rows, 1);
        assertEquals(3, row(rows, 1).isChecked);
        ShadowToast.reset();
        // txtEnsure submits the choice. cu2, the tapped row, becomes 已识别 on the server while cu3
        // stays 未识别.
        list.findViewById(R.id.txtEnsure).performClick();
        AppDriver.await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已识别", server.get().recordField("cu2", "vdef26"));
        assertEquals("未识别", server.get().recordField("cu3", "vdef26"));
    }

    /** A list request the server never answers (code -10): the no-data view and the network toast. */
    @Test
    public void lostServerShowsNoDataAndSaysSo() {
        MajorObjectListActivity list = open("联系人");
        TextView total = list.findViewById(R.id.totalnum);
        AppDriver.await(() -> "共3条".contentEquals(total.getText()));
        // Once the server stops, the next search fails, and the screen must show both the toast
        // and the no-data panel.
        server.get().stop();
        ShadowToast.reset();
        search(list, "刘");
        AppDriver.await(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.await(() -> list.findViewById(R.id.stafflist_nodataPanel).getVisibility() == View.VISIBLE);
    }

    private MajorObjectListActivity open(String function) {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        AppDriver.tap(board, function);
        return AppDriver.next(board, MajorObjectListActivity.class);
    }

    /** Taps the list's row i, as a finger on it would. */
    private static void tapRow(ListView rows, int i) {
        // Adds the header count so that i counts records, and passes the adapter's own id for that
        // position.
        int position = i + rows.getHeaderViewsCount();
        rows.performItemClick(null, position, rows.getAdapter().getItemId(position));
    }

    private static void search(MajorObjectListActivity list, String text) {
        EditText box = list.findViewById(R.id.staffsearch_editText);
        box.setText(text);
        // Only the ACTION_DOWN Enter event is sent, so the screen has to start its search on
        // key-down.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static int rowCount(ListView rows) {
        // With header or footer views, getAdapter wraps them in with the data, so both kinds are
        // subtracted.
        return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    private static MajorObjectVO row(ListView rows, int i) {
        // The cast holds only for record positions, because a header index would not yield a
        // MajorObjectVO.
        return (MajorObjectVO) rows.getAdapter().getItem(i + rows.getHeaderViewsCount());
    }
}
