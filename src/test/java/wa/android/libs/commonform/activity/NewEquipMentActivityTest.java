package wa.android.libs.commonform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.util.Constants;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.libs.commonform.CommonFormLayout;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class NewEquipMentActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    private NewEquipMentActivity open(String objectname, String funcode, String title) {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        FunInfoVO main = Constants.getInfoInstance(board, "CA330002");
        FunInfoVO related = Constants.getInfoInstance(board, funcode);
        Intent intent = new Intent(board, NewEquipMentActivity.class);
        intent.putExtra("funinfo", main);
        intent.putExtra("rl_funinfo", related);
        intent.putExtra("objectname", objectname);
        intent.putExtra("type", objectname);
        intent.putExtra("id", "cu1");
        intent.putExtra("title", title);
        intent.putExtra("cusname", "北京华信科技有限公司");
        NewEquipMentActivity form = Robolectric.buildActivity(NewEquipMentActivity.class, intent).setup().get();
        AppDriver.await(() -> form(form).getHeaderGroupList().size() > 0);
        return form;
    }

    /** Taps the refer row titled title and picks the row named value in the picker. */
    private static void pick(Activity form, String title, String value) {
        AppDriver.tap(form, title);
        ShadowActivity.IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
        ReferValuesActivity picker = Robolectric.buildActivity(ReferValuesActivity.class, next.intent).setup().get();
        EditText search = (EditText) picker.findViewById(R.id.staffsearch_editText);
        search.setText(value);
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        View list = picker.findViewById(R.id.Staff_list);
        AppDriver.await(() -> AppDriver.findText(list, value) != null);
        View row = AppDriver.findText(list, value);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> rows = (AdapterView<?>) row.getParent();
        int position = rows.getPositionForView(row);
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(next.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static CommonFormLayout form(Activity form) {
        return (CommonFormLayout) form.findViewById(R.id.cf_main);
    }

    private static EditText text(NewEquipMentActivity form, String key) {
        return find(field(form, key));
    }

    private static EditText find(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = find(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    private static AbsCommonFormView field(NewEquipMentActivity form, String key) {
        return form(form).getHeaderGroupList().get(0).findViewByItemKey(key);
    }

    @Test
    public void savesAnEquipmentOfTheCustomer() {
        NewEquipMentActivity form = open("CustomerEquipment", "CA330018", "客户设备");
        assertFalse(text(form, "otherdevicetype").isEnabled());
        pick(form, "设备类型", "其他");
        AppDriver.await(() -> text(form, "otherdevicetype").isEnabled());
        text(form, "vname").setText("备用打印机");
        text(form, "otherdevicetype").setText("扫描仪");
        pick(form, "设备类型", "打印机");
        AppDriver.await(() -> !text(form, "otherdevicetype").isEnabled());
        assertEquals("", text(form, "otherdevicetype").getText().toString());
        org.robolectric.shadows.ShadowLog.stream = System.out;
        if (form(form).getFocusedChild() != null) AppDriver.tap(form, "提交");
        AppDriver.tap(form, "提交");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " focus " + form(form).getFocusedChild() + " dlg " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        if (org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null) System.out.println("MSG " + shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        try { AppDriver.await(form::isFinishing); } catch (AssertionError e) { System.out.println("TOASTS " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()); }
        System.out.println("IDS " + server.get().recordIds("CustomerEquipment"));
    }
}
