/*
 * Robolectric tests of the refer picker that fills a form field from a server list of archives.
 * Search narrows the list, and a pick is written back into the field and remembered for the next
 * opening. A stale search reply must not overwrite the list, rows page in 25 at a time, and a
 * picker whose filter depends on another field stays shut until that field is filled. Forms are
 * reached with newForm, while rows and pick read and click the picker's Staff_list, counting only
 * ArchiveVO items.
 */
package wa.android.crm.commonform.view.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;
import wa.android.common.AppDriver;
import wa.android.crm.object.activity.MajorObjectListActivity;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class ReferValuesActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void searchAndPickFillTheFieldAndThePickIsOfferedNextTime() {
        // The new form of CA330002 has an industry field whose picker lists the four seeded
        // industries.
        Activity form = newForm(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "CA330002", "行业");
        AppDriver.tap(form, "行业");
        ReferValuesActivity picker = AppDriver.started();
        AppDriver.await(() -> rows(picker).size() == 4);
        // Of the four names only 信息技术 contains 信息, so the search leaves one row.
        AppDriver.search(picker, R.id.staffsearch_editText, "信息");
        AppDriver.await(() -> rows(picker).size() == 1);
        pick(picker, "信息技术");
        // AppDriver.returnResult passes the picker's result to the form, which then shows the pick
        // beside its label.
        AppDriver.returnResult(form, picker);
        assertEquals("信息技术", AppDriver.valueBeside(form, "行业"));

        AppDriver.tap(form, "行业");
        ReferValuesActivity again = AppDriver.started();
        // the refer's earlier picks, without asking the server
        assertEquals(List.of("信息技术"), rows(again));
    }

    /** A search answered but not yet shown when the next goes out (and fails): its rows do not come over the list. */
    @Test
    public void anEarlierSearchsReplyIsNotShownOverALaterOne() throws InterruptedException {
        Activity form = newForm(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "CA330002", "行业");
        AppDriver.tap(form, "行业");
        ReferValuesActivity picker = AppDriver.started();
        AppDriver.await(() -> rows(picker).size() == 4);
        // This search goes out first; the half-second sleep lets its reply come back before the
        // server stops, so only the next search fails.
        AppDriver.search(picker, R.id.staffsearch_editText, "零");
        Thread.sleep(500);
        server.get().stop();
        AppDriver.search(picker, R.id.staffsearch_editText, "信息");
        AppDriver.await(() -> picker.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        // The list still holds the four rows first loaded, in their order, and neither the earlier
        // search's rows nor an empty list.
        assertEquals(List.of("制造业", "信息技术", "零售", "金融"), rows(picker));
    }

    @Test
    public void pagesFollowOnFromLine26() {
        // Replaces the seeded industries with thirty whose zero-padded codes and names run from 01
        // to 30, so page order can be checked by index.
        CrmServer many = AppDriver.serverWith(seed -> {
            JsonArray industries = new JsonArray();
            for (int i = 1; i <= 30; i++) {
                JsonObject a = new JsonObject();
                a.addProperty("id", "ind" + i);
                a.addProperty("code", String.format("%02d", i));
                a.addProperty("name", String.format("行业%02d", i));
                industries.add(a);
            }
            seed.getAsJsonObject("archives").add("行业", industries);
        });
        try {
            Activity form = newForm(AppDriver.loginToBoard(many, "zhangsan", "123456"), "CA330002", "行业");
            AppDriver.tap(form, "行业");
            ReferValuesActivity picker = AppDriver.started();
            // The first page stops at 25 rows; the footer asks for the rest, and the remaining 5
            // (rows 26 to 30) are appended, making 30.
            AppDriver.await(() -> rows(picker).size() == 25);
            picker.findViewById(R.id.walistview_footer).performClick();
            AppDriver.await(() -> rows(picker).size() == 30);
            for (int i = 1; i <= 30; i++) {
                assertEquals(String.format("行业%02d", i), rows(picker).get(i - 1));
            }
        } finally {
            many.stop();
        }
    }

    @Test
    public void anEmptyRequiredFilterBlocksThePickerAndAFilledOneNarrowsIt() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        Activity customerForm = newForm(board, "CA330002", "行业");
        AppDriver.tap(customerForm, "行业");
        ReferValuesActivity industries = AppDriver.started();
        AppDriver.await(() -> rows(industries).size() == 4);
        pick(industries, "信息技术");

        Activity form = newForm(board, "CA402000", "联系人");
        AppDriver.tap(form, "联系人");
        // The contact picker depends on the customer field, so while that field is empty the tap
        // starts no screen at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        AppDriver.tap(form, "客户");
        MajorObjectListActivity customers = AppDriver.started();
        AppDriver.tapRecord(customers, "北京华信科技有限公司");
        AppDriver.returnResult(form, customers);
        AppDriver.tap(form, "联系人");
        ReferValuesActivity picker = AppDriver.started();
        AppDriver.await(() -> !rows(picker).isEmpty());
        // the customer's contacts from the server, not the picks made before
        assertEquals(List.of("刘经理", "马工"), rows(picker));
        pick(picker, "马工");
        AppDriver.returnResult(form, picker);
        assertEquals("马工", AppDriver.valueBeside(form, "联系人"));

        // Choosing another customer must replace the contact list: only that customer's single
        // contact is offered, and none of the earlier customer's.
        AppDriver.tap(form, "客户");
        MajorObjectListActivity other = AppDriver.started();
        AppDriver.tapRecord(other, "恒远制造");
        AppDriver.returnResult(form, other);
        AppDriver.tap(form, "联系人");
        ReferValuesActivity again = AppDriver.started();
        AppDriver.await(() -> !rows(again).isEmpty());
        assertEquals(List.of("陈工"), rows(again));
    }

    /** The new-record form of the board function's list, once it shows the field. */
    static Activity newForm(MainBoardActivity board, String code, String field) {
        Activity list = AppDriver.openFunction(board, code);
        AppDriver.tap(list, "新增");
        Activity form = AppDriver.started();
        // The form lays out its fields after starting, so this waits for the field's label before
        // callers tap it.
        AppDriver.await(() -> AppDriver.findText(form.getWindow().getDecorView(), field) != null);
        return form;
    }

    /**
     * Names of the list's ArchiveVO items in list order; items of any other type are skipped, so a
     * list still loading gives an empty result.
     */
    private static List<String> rows(Activity picker) {
        ListView list = picker.findViewById(R.id.Staff_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof ArchiveVO) {
                names.add(((ArchiveVO) list.getItemAtPosition(i)).getName());
            }
        }
        return names;
    }

    /**
     * Clicks the first row whose ArchiveVO name equals name through performItemClick, as a tap
     * would; a name not listed fails the test with that name as the message.
     */
    private static void pick(Activity picker, String name) {
        ListView list = picker.findViewById(R.id.Staff_list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ArchiveVO && name.equals(((ArchiveVO) item).getName())) {
                list.performItemClick(list, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError(name);
    }
}
