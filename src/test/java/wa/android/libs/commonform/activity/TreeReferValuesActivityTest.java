/*
 * Tests the tree picker behind the 协访部门 field of a new record. The picker first lists the top
 * nodes, and tapping a node with children shows those children. Back goes up a level, a long press
 * picks a node even when it has children, and tapping a leaf picks it. rows reads node names from
 * the picker's list, and tapRow taps or long-presses the named node. The third test seeds a server
 * with 27 more children under one node to check that children come in pages, with a footer that
 * loads the rest.
 */
package wa.android.libs.commonform.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CrmServer;
import wa.android.common.AppDriver;
import wa.android.libs.commonform.data.TreeNodeVO;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class TreeReferValuesActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void topNodesThenANodesChildrenAndAPickFillsTheField() {
        Activity form = assistOrderForm(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"));
        AppDriver.tap(form, "协访部门");
        TreeReferValuesActivity picker = AppDriver.started();
        // The two top-level nodes of the department tree.
        AppDriver.await(() -> rows(picker).equals(List.of("总部", "华东分公司")));
        tapRow(picker, "总部", false);
        AppDriver.await(() -> rows(picker).equals(List.of("销售一部", "销售二部", "服务部")));
        // Tapping a leaf picks it; returning the result fills the form's field.
        tapRow(picker, "销售二部", false);
        AppDriver.returnResult(form, picker);
        assertEquals("销售二部", AppDriver.valueBeside(form, "协访部门"));
    }

    @Test
    public void backGoesUpALevelAndALongPressPicksANodeWithChildren() {
        Activity form = assistOrderForm(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"));
        AppDriver.tap(form, "协访部门");
        TreeReferValuesActivity picker = AppDriver.started();
        AppDriver.await(() -> rows(picker).size() == 2);
        tapRow(picker, "华东分公司", false);
        AppDriver.await(() -> rows(picker).equals(List.of("上海销售部")));
        picker.onBackPressed();
        AppDriver.await(() -> rows(picker).equals(List.of("总部", "华东分公司")));
        // A long press picks 华东分公司 instead of opening its children.
        tapRow(picker, "华东分公司", true);
        AppDriver.returnResult(form, picker);
        assertEquals("华东分公司", AppDriver.valueBeside(form, "协访部门"));
    }

    @Test
    public void childPagesFollowOnFromLine26() {
        // serverWith hands over the seed JSON, and this adds 27 nodes with pid d2 to the 部门 tree.
        CrmServer many = AppDriver.serverWith(seed -> {
            JsonArray tree = seed.getAsJsonObject("trees").getAsJsonArray("部门");
            for (int i = 1; i <= 27; i++) {
                JsonObject node = new JsonObject();
                node.addProperty("id", "dx" + i);
                // For i = 1 this gives code 0202 and name 分部01; for i = 27 it gives 0228 and 分部27.
                node.addProperty("code", String.format("02%02d", i + 1));
                node.addProperty("name", String.format("分部%02d", i));
                node.addProperty("pid", "d2");
                tree.add(node);
            }
        });
        // This server is not the rule's, so it is stopped in finally even when an assertion fails.
        try {
            Activity form = assistOrderForm(AppDriver.loginToBoard(many, "zhangsan", "123456"));
            AppDriver.tap(form, "协访部门");
            TreeReferValuesActivity picker = AppDriver.started();
            AppDriver.await(() -> rows(picker).size() == 2);
            tapRow(picker, "华东分公司", false);
            // With 28 children the first page shows 25; the footer click loads the other 3 for 28
            // in all.
            AppDriver.await(() -> rows(picker).size() == 25);
            picker.findViewById(R.id.walistview_footer).performClick();
            AppDriver.await(() -> rows(picker).size() == 28);
            // The existing child 上海销售部 stays first, followed by 分部01 to 分部27 in order.
            assertEquals("上海销售部", rows(picker).get(0));
            for (int i = 1; i <= 27; i++) {
                assertEquals(String.format("分部%02d", i), rows(picker).get(i));
            }
        } finally {
            many.stop();
        }
    }

    /**
     * Opens the function's list, taps 新增 and waits until the form shows the field.
     */
    private static Activity assistOrderForm(MainBoardActivity board) {
        Activity list = AppDriver.openFunction(board, "CA340020");
        AppDriver.tap(list, "新增");
        Activity form = AppDriver.started();
        AppDriver.await(() -> AppDriver.findText(form.getWindow().getDecorView(), "协访部门") != null);
        return form;
    }

    private static List<String> rows(Activity picker) {
        ListView list = picker.findViewById(R.id.Staff_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Items that are not TreeNodeVO are skipped, so counts such as 25 and 28 include nodes
            // only.
            if (list.getItemAtPosition(i) instanceof TreeNodeVO) {
                names.add(((TreeNodeVO) list.getItemAtPosition(i)).getName());
            }
        }
        return names;
    }

    private static void tapRow(Activity picker, String name, boolean longPress) {
        ListView list = picker.findViewById(R.id.Staff_list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof TreeNodeVO && name.equals(((TreeNodeVO) item).getName())) {
                if (longPress) {
                    // Invokes the long-click listener directly with the row's position and id,
                    // passing null as the view.
                    list.getOnItemLongClickListener().onItemLongClick(list, null, i, list.getItemIdAtPosition(i));
                } else {
                    list.performItemClick(list, i, list.getItemIdAtPosition(i));
                }
                return;
            }
        }
        // Fails naming the node when no row matches.
        throw new AssertionError(name);
    }
}
