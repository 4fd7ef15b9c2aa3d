/*
 * A Robolectric test that opens a customer's detail from function "CA330002" and works its linked
 * values. It checks that the e-mail, phone and web values are drawn underlined in one link colour.
 * Tapping them starts, in turn, a mail intent wrapped in another, a dial intent, and, after a
 * confirm dialog, a browser intent. Equipment and competitor rows each open an
 * EquipmentDetailActivity filled from the server, and a repeated tap opens the record again. Last,
 * with activity checking on and only another browser resolvable, the browser intent goes out with
 * no component.
 */
package wa.android.libs.viewcf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import wa.android.common.AppDriver;
import wa.android.libs.viewcf.activity.EquipmentDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class ViewCFUtilTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void customerRowsMailDialBrowseAndOpenTheEquipmentAndCompetitorDetails() {
        Activity list = AppDriver.openFunction(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "CA330002");
        AppDriver.tapRecord(list, "北京华信科技有限公司");
        Activity detail = AppDriver.started();
        // The detail's sections load after it starts, so the test waits for the equipment label to
        // have a value beside it.
        AppDriver.await(() -> AppDriver.valueBeside(detail, "客户设备") != null);

        for (String value : new String[] {"info@huaxin.example.com", "010-62000001", "http://huaxin.example.com"}) {
            TextView shown = AppDriver.findText(detail.getWindow().getDecorView(), value);
            // Each value is passed as the assertion message, so a failure names which of the three
            // links broke.
            assertTrue(value, (shown.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
            // Color.rgb(31, 0, 160) packs to the int 0xFF1F00A0, which is compared with the text's
            // current colour.
            assertEquals(value, Color.rgb(31, 0, 160), shown.getCurrentTextColor());
        }
        AppDriver.tap(detail, "info@huaxin.example.com");
        // The started intent carries the mailto intent in its EXTRA_INTENT extra, so the address
        // is read from the inner one.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:info@huaxin.example.com", mail.getDataString());
        AppDriver.tap(detail, "010-62000001");
        assertEquals("tel:010-62000001", next().getDataString());
        AppDriver.tap(detail, "http://huaxin.example.com");
        // A web link starts nothing at first; it shows a dialog titled with the address, and only
        // its positive button goes on.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("http://huaxin.example.com", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browse = next();
        assertEquals("http://huaxin.example.com", browse.getDataString());
        // By default the browser intent names the stock browser's package explicitly.
        assertEquals("com.android.browser", browse.getComponent().getPackageName());

        AppDriver.tap(detail, "核心交换机");
        // The equipment row opens EquipmentDetailActivity, whose fields fill only once its own
        // request returns, hence the wait on the serial number.
        EquipmentDetailActivity equipment = AppDriver.started();
        AppDriver.await(() -> AppDriver.valueBeside(equipment, "序列号") != null);
        assertEquals("核心交换机", AppDriver.valueBeside(equipment, "设备名称"));
        assertEquals("服务器", AppDriver.valueBeside(equipment, "设备类型"));
        AppDriver.tap(detail, "甲科技");
        // Competitor rows open the same activity class, here showing the competitor's name and
        // note.
        EquipmentDetailActivity competitor = AppDriver.started();
        AppDriver.await(() -> AppDriver.valueBeside(competitor, "竞争对手") != null);
        assertEquals("甲科技", AppDriver.valueBeside(competitor, "竞争对手"));
        assertEquals("对方报价较低。", AppDriver.valueBeside(competitor, "说明"));

        // A second tap opens the same record again.
        AppDriver.tap(detail, "核心交换机");
        EquipmentDetailActivity again = AppDriver.started();
        AppDriver.await(() -> AppDriver.valueBeside(again, "设备名称") != null);
        assertEquals("核心交换机", AppDriver.valueBeside(again, "设备名称"));

        // Without the stock browser, the link goes to the browser the device has.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://huaxin.example.com")), browser);
        AppDriver.tap(detail, "http://huaxin.example.com");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        browse = next();
        assertEquals("http://huaxin.example.com", browse.getDataString());
        // With the stock browser unavailable, the intent has no component and is left to whichever
        // browser resolves it.
        assertNull(browse.getComponent());
    }

    private static Intent next() {
        // getNextStartedActivity takes the oldest unread started intent off the queue, so each
        // call returns the next one, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
