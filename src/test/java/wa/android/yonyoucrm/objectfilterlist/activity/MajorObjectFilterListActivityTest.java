/*
 * Opens MajorObjectFilterListActivity the way a user does from an early-warning push, and checks
 * three list types: overdue opportunities, base amounts and lost customers. The server's pre-login
 * is seeded with a push server so that the login registers for pushes. Each test then delivers a
 * push whose funcode and type parameter choose the list, follows PushActivity to the list, and
 * waits on the list's adapter. row() lays the ListView out at a fixed size so that row views exist
 * before they are searched. The server is stopped after every test.
 */
package wa.android.yonyoucrm.objectfilterlist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;
import wa.android.common.AppDriver;
import wa.android.crm.PushActivity;
import wa.android.crm.opportunity.activity.BOActionActivity;
import wa.android.crm.opportunity.data.BOAction;
import wa.android.libs.push.PushClient;
import wa.android.yonyoucrm.R;

@RunWith(RobolectricTestRunner.class)
public class MajorObjectFilterListActivityTest {

    /** A server whose pre-login names a push server, so that a login registers for pushes. */
    private final CrmServer server = AppDriver.serverWith(seed -> {
        // Host and port are Base64-encoded by base64() before they go into the prelogin seed.
        seed.getAsJsonObject("prelogin").addProperty("xmppip", base64("127.0.0.1"));
        seed.getAsJsonObject("prelogin").addProperty("xmppport", base64("5222"));
    });

    /**
     * This class uses no rule, so the server built in the field initializer has to be stopped
     * here.
     */
    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void overdueOpportunitiesFromThePushGetANewDateOrAreClosed() {
        // Both opportunities get past estimated dates, so both count as overdue and the list has
        // two rows.
        server.setRecordField("bo1", "estimatedtime", "2020-01-31");
        server.setRecordField("bo2", "estimatedtime", "2020-02-29");
        MajorObjectFilterListActivity list = open("BNSOportunity");
        ListView view = list.findViewById(R.id.filterlist_list);
        // The adapter count includes header and footer views, so two data rows means headers plus
        // footers plus 2.
        AppDriver.await(() -> view.getAdapter().getCount() == view.getHeaderViewsCount() + view.getFooterViewsCount() + 2);
        assertEquals("逾期商机", ((TextView) list.findViewById(R.id.filterlist_title)).getText().toString());
        View row = row(view, "华信机房扩容");
        assertEquals("30", ((TextView) row.findViewById(R.id.rate)).getText().toString());
        assertEquals("2020-01-31", ((TextView) row.findViewById(R.id.estimated_time)).getText().toString());

        // estimated date: a new date from the picker; no longer overdue, it leaves the list
        ShadowToast.reset();
        // The earlier reset clears old toasts, so the wait below can only see the toast from this
        // change.
        row.findViewById(R.id.estimated).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months are zero-based: updateDate(2027, 5, 30) is 30 June, which is saved as
        // "2027-06-30".
        picker.updateDate(2027, 5, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait needs all three: the toast, the edited row gone and the other row still listed,
        // because the list is reloaded after the save.
        AppDriver.await(() -> ShadowToast.getLatestToast() != null && AppDriver.findText(view, "华信机房扩容") == null
                && AppDriver.findText(view, "恒远存储项目") != null);
        assertEquals("预计完成日期已修改", ShadowToast.getTextOfLatestToast());
        assertEquals("2027-06-30", server.recordField("bo1", "estimatedtime"));

        // fail close: the opportunity action screen closes it, the list then has none
        row(view, "恒远存储项目").findViewById(R.id.fail_close).performClick();
        BOActionActivity action = AppDriver.next(list, BOActionActivity.class);
        // The fail close button hands BOActionActivity a BOAction of type shutFailed.
        assertEquals("shutFailed", ((BOAction) action.getIntent().getSerializableExtra("boaction")).getType());
        // The reset makes the wait below see the reason list dialog, not the earlier date picker.
        ShadowAlertDialog.reset();
        AppDriver.tap(action, "失败原因");
        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        // Picks the first failure reason; the title's right button then submits the close.
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        action.findViewById(R.id.bo_action_title_rightBtn).performClick();
        AppDriver.await(action::isFinishing);
        assertEquals("失败关闭", server.recordField("bo2", "vstate"));
        // Delivers the finished action screen's result to the list under request code 2; once the
        // closed opportunity is gone, the list shows its empty view.
        AppDriver.returnResult(list, 2, action);
        AppDriver.await(() -> list.findViewById(R.id.filterlist_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void baseAmountsKeepFourIntegerAndTwoDecimalDigitsAndAreSaved() {
        MajorObjectFilterListActivity list = open("BaseAmount");
        ListView view = list.findViewById(R.id.filterlist_list);
        AppDriver.await(() -> AppDriver.findText(view, "恒远制造") != null);
        View row = row(view, "恒远制造");
        // The shown rate matches (volume − base) / base: (1.20 − 5.00) / 5.00 = −0.76, shown as
        // −76.0%.
        assertEquals("-76.0%", ((TextView) row.findViewById(R.id.percent)).getText().toString());
        assertEquals("1.20", ((TextView) row.findViewById(R.id.volume)).getText().toString());
        EditText amount = row.findViewById(R.id.baseamount);
        assertEquals("5.00", amount.getText().toString());
        // Amounts stay read-only until the edit button is tapped.
        assertFalse(amount.isEnabled());

        AppDriver.tap(list, "编辑");
        // The row is looked up again after the edit tap instead of reusing the view found before
        // it.
        amount = row(view, "恒远制造").findViewById(R.id.baseamount);
        assertTrue(amount.isEnabled());
        Editable text = amount.getText();
        text.replace(0, text.length(), "5");  // a selection typed over
        assertEquals("5", text.toString());
        text.clear();
        text.append(".");                      // a point first becomes "0."
        assertEquals("0.", text.toString());
        text.clear();
        text.append("0");
        text.append("7");                      // after a leading 0 only a point
        assertEquals("0", text.toString());
        text.clear();
        text.append("1.");
        text.delete(0, 1);                     // a deletion leaving a point alone is kept
        assertEquals(".", text.toString());
        text.clear();
        // Characters are typed one at a time so the input filter sees each one. Digits beyond four
        // before the point and two after it are dropped: "123456.789" becomes "1234" + "." + "78"
        // = "1234.78".
        for (char c : "123456.789".toCharArray()) {
            text.append(String.valueOf(c));
        }
        assertEquals("1234.78", text.toString());

        ShadowToast.reset();
        AppDriver.tap(list, "保存");
        // saved, then the list again from the server: the new base amount and the rate it gives
        AppDriver.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())
                && "-99.9%".equals(((TextView) row(view, "恒远制造").findViewById(R.id.percent)).getText().toString()));
        // With base 1234.78 the rate is (1.20 − 1234.78) / 1234.78 ≈ −0.9990, shown as −99.9%;
        // after the save the field is read-only again.
        assertEquals("1234.78", ((TextView) row(view, "恒远制造").findViewById(R.id.baseamount)).getText().toString());
        assertFalse(((EditText) row(view, "恒远制造").findViewById(R.id.baseamount)).isEnabled());

        // an amount left empty is refused (code 5) and nothing is saved
        AppDriver.tap(list, "编辑");
        ((EditText) row(view, "北京华信科技有限公司").findViewById(R.id.baseamount)).getText().clear();
        ShadowToast.reset();
        AppDriver.tap(list, "保存");
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        // The refusal names the customer whose amount is wrong.
        assertEquals("业务量额度格式不正确: 北京华信科技有限公司", ShadowToast.getTextOfLatestToast());
        // The button still reads 保存, so a refused save leaves the list in edit mode.
        assertEquals("保存", ((TextView) list.findViewById(R.id.filterlist_edit)).getText().toString());
    }

    @Test
    public void lostCustomersFromThePushAreThoseTheWarningsName() {
        MajorObjectFilterListActivity list = open("Customer");
        ListView view = list.findViewById(R.id.filterlist_list);
        AppDriver.await(() -> view.getAdapter().getCount() == view.getHeaderViewsCount() + view.getFooterViewsCount() + 2);
        assertEquals("客户", ((TextView) list.findViewById(R.id.filterlist_title)).getText().toString());
        assertNotNull(AppDriver.findText(view, "恒远制造"));
        assertNotNull(AppDriver.findText(view, "金陵商贸"));
    }

    /** Logs in, then taps the early-warning push of the type (funcode CA330002 or, for opportunities, CA211010). */
    private MajorObjectFilterListActivity open(String type) {
        // The board returned by the login is not used; the push, not the board, opens the list.
        AppDriver.loginToBoard(server, "zhangsan", "123456");
        // Only BNSOportunity uses CA211010; every other type is sent with CA330002.
        String fun = "BNSOportunity".equals(type) ? "CA211010" : "CA330002";
        assertTrue(PushClient.deliver(RuntimeEnvironment.getApplication(), "{\"y\":\"12\",\"funinfo\":{\"funcode\":\"" + fun
                + "\"},\"p\":[{\"paramid\":\"type\",\"paramvalue\":\"" + type + "\"}]}", "WA00053"));
        // The push's tap intent is started on the application, so the first started activity is
        // PushActivity, and creating it starts the list intent in turn.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(PushActivity.class, tap).create();
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() runs create through resume, so the list starts loading its data.
        return Robolectric.buildActivity(MajorObjectFilterListActivity.class, list).setup().get();
    }

    /**
     * Base64 of the UTF-8 bytes; for example "5222" becomes "NTIyMg==".
     */
    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The list's row showing text, laid out as on a screen. */
    private static View row(ListView view, String text) {
        // Measuring and laying out at exactly 480 by 1600 px makes the ListView create its visible
        // rows; without a layout it has no children to search, and rows below 1600 px never exist.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        View found = AppDriver.findText(view, text);
        assertNotNull(text, found);
        // Climbs from the matching text view to the ListView's direct child, which is the whole
        // row.
        while (found.getParent() != view) {
            found = (View) found.getParent();
        }
        return found;
    }
}
