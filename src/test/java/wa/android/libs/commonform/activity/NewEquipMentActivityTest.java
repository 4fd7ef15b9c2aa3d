/*
 * Opens new records related to a customer from a visit's work items and checks fields that enable
 * only for one choice. open logs in, taps the named work item of visit vs3 and waits for the
 * form's header groups. pick answers a refer field by searching the ReferValuesActivity picker,
 * clicking the matching row and handing the picker's result back. Each test then saves the form
 * and reads the stored record from the server. open also stores board, which a test uses after
 * saving to return the form's result to the visit tab.
 */
package wa.android.libs.commonform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import wa.android.common.AppDriver;
import wa.android.crm.commonform.view.refer.ReferValuesActivity;
import wa.android.libs.commonform.CommonFormLayout;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class NewEquipMentActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /**
     * Null until open runs.
     */
    private MainBoardActivity board;

    /** The visit tab's row of visit vs3 (customer cu1) → its work item name: the customer's new related record. */
    private NewEquipMentActivity open(String name) {
        board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        AppDriver.tapVisitButton(AppDriver.openVisitTab(board), "vs3", name);
        NewEquipMentActivity form = AppDriver.next(board, NewEquipMentActivity.class);
        // text reads the first header group, which exists only after this wait.
        AppDriver.await(() -> !form(form).getHeaderGroupList().isEmpty());
        return form;
    }

    private static CommonFormLayout form(Activity form) {
        return (CommonFormLayout) form.findViewById(R.id.cf_main);
    }

    /**
     * Looks only in the first header group; body line fields are reached through
     * getBodyGroupViewList instead.
     */
    private static EditText text(Activity form, String key) {
        return AppDriver.textBox(form(form).getHeaderGroupList().get(0).findViewByItemKey(key));
    }

    /** Taps the refer field titled title, searches the picker for value and picks it. */
    private static void pick(Activity form, String title, String value) {
        AppDriver.tap(form, title);
        ShadowActivity.IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
        ReferValuesActivity picker = Robolectric.buildActivity(ReferValuesActivity.class, next.intent).setup().get();
        EditText search = (EditText) picker.findViewById(R.id.staffsearch_editText);
        search.setText(value);
        // The picker searches on the enter key; only the down event is sent.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        View list = picker.findViewById(R.id.Staff_list);
        AppDriver.await(() -> AppDriver.findText(list, value) != null);
        View row = AppDriver.findText(list, value);
        // The matched text sits inside a row, so this climbs parents until the row is the
        // AdapterView's direct child that getPositionForView can place.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> rows = (AdapterView<?>) row.getParent();
        int position = rows.getPositionForView(row);
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        // The pick finishes the picker at once; its result is delivered by hand on the next line.
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(next.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** "other type" opens only for the device type 其他; the equipment is saved under the customer. */
    @Test
    public void savesAnEquipmentOfTheCustomer() {
        NewEquipMentActivity form = open("客户设备");
        // Disabled while no device type is chosen.
        assertFalse(text(form, "otherdevicetype").isEnabled());
        pick(form, "设备类型", "其他");
        AppDriver.await(() -> text(form, "otherdevicetype").isEnabled());
        text(form, "vname").setText("备用打印机");
        text(form, "otherdevicetype").setText("扫描仪");
        // Switching the type away from 其他 disables the field again and empties it, so the 扫描仪
        // typed earlier is not saved.
        pick(form, "设备类型", "打印机");
        AppDriver.await(() -> !text(form, "otherdevicetype").isEnabled());
        assertEquals("", text(form, "otherdevicetype").getText().toString());
        AppDriver.submitForm(form, form(form));
        AppDriver.await(form::isFinishing);
        // Takes the second id listed for CustomerEquipment; the checks below expect it to be this
        // save's record.
        String id = server.get().recordIds("CustomerEquipment").get(1);
        assertEquals("备用打印机", server.get().recordField(id, "vname"));
        assertEquals("打印机", server.get().recordField(id, "devicetype_refname"));
        // The cleared field is stored as an empty string.
        assertEquals("", server.get().recordField(id, "otherdevicetype"));
        // back on the visit tab, the day is loaded again (the row's work items closed)
        AppDriver.returnResult(board, form);
        // The visit tab shows its first row's work items hidden again after the result arrives.
        AppDriver.await(() -> AppDriver.rowAt(board.findViewById(R.id.visit_list), 0).findViewById(R.id.work_item)
                .getVisibility() == View.GONE);
    }

    /** "other competitor" opens only for the competitor 其他, a line's "other product" only for the product 其他. */
    @Test
    public void theOtherCompetitorFieldFollowsTheCompetitor() {
        NewEquipMentActivity form = open("竞品信息");
        // def20 stays disabled until 其他 is picked as competitor.
        assertFalse(text(form, "def20").isEnabled());
        pick(form, "竞争对手", "其他");
        AppDriver.await(() -> text(form, "def20").isEnabled());
        text(form, "def20").setText("丙公司");
        // A line's "other product" opens only for the product 其他.
        AppDriver.tap(form, "+ 增加竞品");
        // The same pick helper serves the body line's 竞品 field of the line just added.
        pick(form, "竞品", "甲一号");
        EditText otherProduct = AppDriver.textBox(form(form).getBodyGroupViewList().get(0).findViewByItemKey("def19"));
        // A named product keeps the line's def19 disabled.
        AppDriver.await(() -> !otherProduct.isEnabled());
        pick(form, "竞品", "其他");
        AppDriver.await(otherProduct::isEnabled);
        otherProduct.setText("丙二号");
        AppDriver.submitForm(form, form(form));
        AppDriver.await(form::isFinishing);
        String id = server.get().recordIds("CompeteOrder").get(1);
        // The competitor is stored under the name 其他, with the typed name in def20.
        assertEquals("其他", server.get().recordField(id, "competitor_name"));
        assertEquals("丙公司", server.get().recordField(id, "def20"));
    }
}
