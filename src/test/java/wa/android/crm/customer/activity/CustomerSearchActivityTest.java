/*
 * Drives the new-customer form's name lookup against the server held by the rule: log in, add a
 * customer from the list, tap the name field to open the search screen, search, then pass the
 * search screen's result back to the form and read its fields. JUnit builds a new test object, and
 * so a new Server rule object, for each test, so one test stopping its server does not reach the
 * others.
 */
package wa.android.crm.customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.yonyoucrm.R;

@RunWith(RobolectricTestRunner.class)
public class CustomerSearchActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void pickingACompanyFillsTheNewCustomersRegistryFields() {
        CustomerNewFormActivity form = AppDriver.addFromList(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "客户");
        AppDriver.tap(form, "客户名称");
        CustomerSearchActivity search = AppDriver.next(form, CustomerSearchActivity.class);
        AppDriver.search(search, "华信");
        // Waits for a result row other than the one to be tapped, because the tap should run only
        // once the result list has loaded.
        AppDriver.await(() -> AppDriver.findText(search.getWindow().getDecorView(), "南京华信商贸有限公司") != null);
        AppDriver.tap(search, "北京华信科技有限公司");
        AppDriver.await(search::isFinishing);
        // RESULT_OK marks a registry match, and the six fields checked below are what that match
        // fills in.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The assertions read the form, so the search screen's result has to be handed back to it
        // first, under request code 910.
        AppDriver.returnResult(form, 910, search);
        assertEquals("北京华信科技有限公司", field(form, "vname"));
        assertEquals("91110108MA01AAAA1X", field(form, "vdef37"));
        assertEquals("010-62000001", field(form, "vmain_tell"));
        assertEquals("http://huaxin.example.com", field(form, "vurl"));
        assertEquals("info@huaxin.example.com", field(form, "vemail"));
        assertEquals("信息技术", field(form, "vdef29"));
    }

    @Test
    public void aNameTheRegistryDoesNotKnowComesBackAlone() {
        CustomerNewFormActivity form = AppDriver.addFromList(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "客户");
        AppDriver.tap(form, "客户名称");
        CustomerSearchActivity search = AppDriver.next(form, CustomerSearchActivity.class);
        AppDriver.search(search, "无名小店");
        AppDriver.await(search::isFinishing);
        // An unknown name ends the search with result code 16 rather than RESULT_OK. The form then
        // keeps only the typed name and leaves the registry fields empty.
        assertEquals(16, shadowOf(search).getResultCode());
        AppDriver.returnResult(form, 910, search);
        assertEquals("无名小店", field(form, "vname"));
        assertEquals("", field(form, "vdef37"));
        assertEquals("", field(form, "vmain_tell"));
    }

    @Test
    public void aSearchTheServerDoesNotAnswerSaysSoAndStays() {
        CustomerNewFormActivity form = AppDriver.addFromList(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "客户");
        AppDriver.tap(form, "客户名称");
        CustomerSearchActivity search = AppDriver.next(form, CustomerSearchActivity.class);
        // Stopped only after the search screen is open, so that just the search request fails.
        server.get().stop();
        // Cleared so that the wait below sees only the toast this search raises.
        ShadowToast.reset();
        AppDriver.search(search, "华信");
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(search.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
    }

    /** The value of the form's field of that key. */
    private static String field(Activity form, String key) {
        return AppDriver.field(form, key).getValue().getValue();
    }
}
