/*
 * Tests the user picker opened from the 负责人 field of a new action form. Searching, picking and
 * going back puts the chosen user in the field, and results arrive in pages of 25 loaded through
 * the list footer. Going back without a pick, even after a failed search, leaves the field as it
 * was. actionForm opens the form through function CA010008 and waits for the default owner. rows
 * and tapRow read and click only the UserVO items of the staff list.
 */
package wa.android.crm.commonform.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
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
import wa.android.crm.commonform.data.UserVO;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void searchPickAndBackPutTheUserInTheField() {
        Activity form = actionForm(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"));
        assertEquals("张三", AppDriver.valueBeside(form, "负责人"));
        AppDriver.tap(form, "负责人");
        UserListActivity picker = AppDriver.started();
        AppDriver.search(picker, R.id.staffsearch_editText, "王");
        // The wait holds until the search results are exactly the one match.
        AppDriver.await(() -> rows(picker).equals(List.of("王五")));
        tapRow(picker, "王五");
        // The pick is handed back through the title's back button, and returnResult then passes it
        // to the form.
        picker.findViewById(R.id.common_title_crm_bkbtn).performClick();
        AppDriver.returnResult(form, picker);
        assertEquals("王五", AppDriver.valueBeside(form, "负责人"));
    }

    @Test
    public void pagesOf25FollowOnFromLine26() {
        // Adds 30 people in one department and one organisation, so a search for their common name
        // prefix matches all of them.
        CrmServer many = AppDriver.serverWith(seed -> {
            JsonArray people = seed.getAsJsonArray("people");
            for (int i = 1; i <= 30; i++) {
                JsonObject p = new JsonObject();
                p.addProperty("id", "t" + i);
                p.addProperty("code", "t" + i);
                // Zero padding keeps text order the same as number order, 01 to 30, as checked row
                // by row below.
                p.addProperty("name", String.format("测试员%02d", i));
                p.addProperty("dept", "d11");
                JsonArray orgs = new JsonArray();
                orgs.add("o1");
                p.add("orgs", orgs);
                people.add(p);
            }
        });
        try {
            Activity form = actionForm(AppDriver.loginToBoard(many, "zhangsan", "123456"));
            AppDriver.tap(form, "负责人");
            UserListActivity picker = AppDriver.started();
            AppDriver.search(picker, R.id.staffsearch_editText, "测试员");
            // The first page holds 25; tapping the footer appends the remaining 5, making 30.
            AppDriver.await(() -> rows(picker).size() == 25);
            picker.findViewById(R.id.walistview_footer).performClick();
            AppDriver.await(() -> rows(picker).size() == 30);
            for (int i = 1; i <= 30; i++) {
                assertEquals(String.format("测试员%02d", i), rows(picker).get(i - 1));
            }
            // a last short page ends the paging
            assertEquals(View.GONE, picker.findViewById(R.id.walistview_footer).getVisibility());
        } finally {
            many.stop();
        }
    }

    @Test
    public void backWithoutAPickKeepsTheFieldAndAFailedSearchShowsNoData() {
        Activity form = actionForm(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"));
        AppDriver.tap(form, "负责人");
        UserListActivity picker = AppDriver.started();
        AppDriver.search(picker, R.id.staffsearch_editText, "王");
        // The first search must show results before the server is stopped, so the later no-data
        // view comes from the failed second search.
        AppDriver.await(() -> picker.findViewById(R.id.stafflist_nodataPanel).getVisibility() == View.GONE);
        server.get().stop();
        AppDriver.search(picker, R.id.staffsearch_editText, "赵");
        // what -10
        AppDriver.await(() -> picker.findViewById(R.id.stafflist_nodataPanel).getVisibility() == View.VISIBLE);
        // Going back without a pick returns nothing, so the field keeps its default owner.
        picker.onBackPressed();
        AppDriver.returnResult(form, picker);
        assertEquals("张三", AppDriver.valueBeside(form, "负责人"));
    }

    private static Activity actionForm(MainBoardActivity board) {
        Activity list = AppDriver.openFunction(board, "CA010008");
        AppDriver.tap(list, "新增");
        Activity form = AppDriver.started();
        // The form is handed out only after its default owner is filled, so later checks start
        // from that value.
        AppDriver.await(() -> "张三".equals(AppDriver.valueBeside(form, "负责人")));
        return form;
    }

    private static List<String> rows(Activity picker) {
        ListView list = picker.findViewById(R.id.Staff_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Only UserVO items count as rows, so other kinds of list items don't appear among the
            // names.
            if (list.getItemAtPosition(i) instanceof UserVO) {
                names.add(((UserVO) list.getItemAtPosition(i)).getName());
            }
        }
        return names;
    }

    private static void tapRow(Activity picker, String name) {
        ListView list = picker.findViewById(R.id.Staff_list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof UserVO && name.equals(((UserVO) item).getName())) {
                // A visible row is found by its offset from the first visible position; a row that
                // isn't on screen gets a new view from the adapter instead.
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                if (row == null) {
                    row = list.getAdapter().getView(i, null, list);
                }
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // Failing here names the missing user instead of letting a later check fail without a
        // hint.
        throw new AssertionError(name);
    }
}
