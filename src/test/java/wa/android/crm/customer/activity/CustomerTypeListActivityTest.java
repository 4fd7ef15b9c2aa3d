/*
 * Covers turning a potential customer into an official one by picking a customer type. Each test
 * opens the customer's detail, presses the convert button, waits for the type list and confirms
 * with the title bar's right button. Results are checked in three places: the toast, the screen's
 * result, and the record the server holds for cu2. One test edits that stored record directly
 * before confirming, so the screen and the server disagree.
 */
package wa.android.crm.customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.crm.customer.data.BaseCustomTypeVO;
import wa.android.yonyoucrm.R;

@RunWith(RobolectricTestRunner.class)
public class CustomerTypeListActivityTest {

    private static final int REQUEST = 7;

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void aPotentialCustomerFiledUnderAPickedTypeIsOfficial() {
        // The list fills asynchronously, so each test waits for all four types before acting on
        // it.
        CustomerTypeListActivity types = open("恒远制造");
        // the types a customer can be filed under (the leaves of the type tree)
        AppDriver.await(() -> names(types).size() == 4);
        assertEquals(List.of("批发客户", "零售客户", "集团客户", "海外代理商"), names(types));
        // Typing into the search box narrows the loaded list to matching type names, and the wait
        // expects exactly one to remain.
        AppDriver.search(types, R.id.staffsearch_editText, "零售");
        AppDriver.await(() -> names(types).equals(List.of("零售客户")));

        // The tap only selects the type. Nothing is sent until the right title button is clicked.
        AppDriver.tap(types, "零售客户");
        types.findViewById(R.id.tasktitlepanel_rightBtn).performClick();
        AppDriver.await(types::isFinishing);
        assertEquals("已转为正式客户", ShadowToast.getTextOfLatestToast());
        // Result code 1 with the objectid and isofficial extras is what the opener receives. The
        // two server fields confirm that the change was stored and not just reported.
        assertEquals(1, shadowOf(types).getResultCode());
        Intent result = shadowOf(types).getResultIntent();
        assertEquals("cu2", result.getStringExtra("objectid"));
        assertEquals("isofficial", result.getStringExtra("isofficial"));
        assertEquals("正式客户", server.get().recordField("cu2", "misoffical"));
        assertEquals("零售客户", server.get().recordField("cu2", "pk_custclass"));
    }

    @Test
    public void confirmingWithNoTypePickedSendsNothing() {
        CustomerTypeListActivity types = open("恒远制造");
        AppDriver.await(() -> names(types).size() == 4);
        // Confirming before any type is tapped is refused on the screen itself: a prompt toast
        // appears, the screen stays open and the record is still potential.
        types.findViewById(R.id.tasktitlepanel_rightBtn).performClick();
        assertEquals("请选择客户基本分类", ShadowToast.getTextOfLatestToast());
        assertFalse(types.isFinishing());
        assertEquals("潜在客户", server.get().recordField("cu2", "misoffical"));
    }

    @Test
    public void aCustomerMadeOfficialMeanwhileIsRefusedWithTheServersReason() {
        CustomerTypeListActivity types = open("恒远制造");
        AppDriver.await(() -> names(types).size() == 4);
        AppDriver.tap(types, "批发客户");
        // Changes the stored record after the list has loaded, so the screen still offers the
        // conversion while the server now refuses it.
        server.get().setRecordField("cu2", "misoffical", "Y");
        // Cleared so that the wait below catches only the refusal toast.
        ShadowToast.reset();
        types.findViewById(R.id.tasktitlepanel_rightBtn).performClick();
        // flag 1: what 10, its desc shown; the screen stays
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("该客户已是正式客户", ShadowToast.getTextOfLatestToast());
        assertFalse(types.isFinishing());
        // The refused request must not have filed the customer under the picked type.
        assertFalse("批发客户".equals(server.get().recordField("cu2", "pk_custclass")));
    }

    /** Board → 客户 → the potential customer → 转为正式客户. */
    private CustomerTypeListActivity open(String name) {
        CustomerDetailActivity detail = CustomerDetailActivityTest.openCustomer(server.get(), name);
        // The button is clicked only once it is shown, so the detail screen has finished
        // displaying the customer before the conversion starts.
        AppDriver.await(() -> detail.findViewById(R.id.customer_official).isShown());
        detail.findViewById(R.id.customer_official).performClick();
        return AppDriver.next(detail, CustomerTypeListActivity.class);
    }

    private static List<String> names(CustomerTypeListActivity types) {
        ListView list = types.findViewById(R.id.custype_listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Only BaseCustomTypeVO items are counted, so any other kind of row in the adapter is
            // left out of the names.
            if (item instanceof BaseCustomTypeVO) {
                names.add(((BaseCustomTypeVO) item).getName());
            }
        }
        return names;
    }
}
