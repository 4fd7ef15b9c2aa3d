/*
 * Robolectric tests of how common-form detail screens show field values: a percent, a file and a
 * picture each appear as their display mode gives, values that name records act as links to those
 * records' detail screens, and a long body is cut at fifty lines with a toast. Each test logs in
 * through AppDriver against a server, opens a board function by its code and taps a record. It
 * then waits for the detail's fields to arrive before asserting.
 */
package wa.android.crm.commonform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;
import wa.android.common.AppDriver;
import wa.android.crm.customer.activity.CustomerDetailActivity;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class ViewCFUtilTest {

    /**
     * Gives each test its own server through server.get(); a test that needs other seed data
     * starts one with serverWith and stops it itself.
     */
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void percentFileAndPictureValuesShowAsTheirModeSays() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        AppDriver.tapRecord(AppDriver.openFunction(board, "CA211010"), "华信机房扩容");
        Activity opportunity = AppDriver.started();
        // The detail loads its fields after it starts, so the test waits for the label's value to
        // appear instead of reading it at once.
        AppDriver.await(() -> AppDriver.valueBeside(opportunity, "赢单率") != null);
        assertEquals("30%", AppDriver.valueBeside(opportunity, "赢单率"));

        AppDriver.tapRecord(AppDriver.openFunction(board, "CA450001"), "满意度调查");
        Activity form = AppDriver.started();
        AppDriver.await(() -> AppDriver.valueBeside(form, "附件") != null);
        assertEquals("满意度报告.pdf", AppDriver.valueBeside(form, "附件"));
        assertEquals("现场照片.jpg", AppDriver.valueBeside(form, "照片"));
    }

    @Test
    public void valuesNamingRecordsOpenTheirDetails() {
        AppDriver.tapRecord(AppDriver.openFunction(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"),
                "CA402000"), "服务器故障报修");
        Activity order = AppDriver.started();
        AppDriver.await(() -> AppDriver.valueBeside(order, "联系人") != null);
        // Tapping the customer value opens the customer's own detail class, as the class check
        // below requires, and not a generic refer detail.
        AppDriver.tap(order, "北京华信科技有限公司");
        Activity customer = AppDriver.started();
        assertEquals(CustomerDetailActivity.class, customer.getClass());
        AppDriver.await(() -> AppDriver.valueBeside(customer, "行业") != null);
        assertEquals("信息技术", AppDriver.valueBeside(customer, "行业"));
        // The order screen is still alive under the customer detail, so its contact value can be
        // tapped without going back first.
        AppDriver.tap(order, "马工");
        Activity contact = AppDriver.started();
        assertEquals(ReferDetailActivity.class, contact.getClass());
        AppDriver.await(() -> AppDriver.valueBeside(contact, "职务") != null);
        assertEquals("技术总监", AppDriver.valueBeside(contact, "职务"));
    }

    @Test
    public void bodyLinesBeyondFiftyAreCutWithTheMoreOnPcToast() {
        // Gives record so1 sixty body lines, each with a spec and count of its own index, so ten
        // of them lie past the fifty-line limit.
        CrmServer many = AppDriver.serverWith(seed -> {
            for (JsonElement r : seed.getAsJsonArray("records")) {
                JsonObject record = r.getAsJsonObject();
                if ("so1".equals(record.get("id").getAsString())) {
                    JsonArray body = new JsonArray();
                    for (int i = 1; i <= 60; i++) {
                        JsonObject line = new JsonObject();
                        line.addProperty("vspec", "规格" + i);
                        line.addProperty("nnum", String.valueOf(i));
                        body.add(line);
                    }
                    record.add("body", body);
                }
            }
        });
        try {
            Activity list = AppDriver.openFunction(AppDriver.loginToBoard(many, "zhangsan", "123456"), "CA402000");
            AppDriver.tapRecord(list, "服务器故障报修");
            Activity detail = AppDriver.started();
            // Body lines are numbered from 1., so the appearance of 50. shows rendering is done;
            // 51. must then be absent while the toast sends the user to the PC.
            AppDriver.await(() -> AppDriver.findText(detail.getWindow().getDecorView(), "50.") != null);
            assertEquals(detail.getString(R.string.moretoPC), ShadowToast.getTextOfLatestToast());
            assertNotNull(AppDriver.findText(detail.getWindow().getDecorView(), "1."));
            assertNull(AppDriver.findText(detail.getWindow().getDecorView(), "51."));
        } finally {
            many.stop();
        }
    }
}
