/*
 * Robolectric tests of the common create-and-edit form used for customers and opportunities. They
 * cover required and format checks before saving, and values picked through a search, choice
 * dialogs, refer and address pickers and a date picker. They also cover linked fields that are
 * filled, computed or cleared from others, and what the form does when the network fails, when the
 * record was deleted meanwhile, or when a reply cannot be read. Forms are reached from a list's
 * add button or a detail's edit action. submit taps the title bar's right button and runs the main
 * looper, field finds a form view by item key among the header groups, and results of opened
 * screens are passed back by hand through returnResult or receiveResult.
 */
package wa.android.crm.customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.crm.commonform.activity.CommonFormActivity;
import wa.android.crm.commonform.activity.NewAddressReferActivity;
import wa.android.crm.commonform.view.refer.ReferValuesActivity;
import wa.android.crm.object.activity.MajorObjectListActivity;
import wa.android.crm.opportunity.activity.BODetailActivity;
import wa.android.crm.opportunity.activity.BOObjectListActivity;
import wa.android.libs.commonform.CommonFormGroupView;
import wa.android.libs.commonform.CommonFormLayout;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class CustomerNewFormActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /**
     * Set by newCustomerForm: the customer list and the intent that started the form, so a test
     * can hand the form's result back to that list.
     */
    private MajorObjectListActivity customers;
    private Intent formIntent;

    @Test
    public void newCustomerIsSavedAndListed() {
        CustomerNewFormActivity form = newCustomerForm();
        assertNotNull(AppDriver.findText(form.getWindow().getDecorView(), "工商信息"));
        // The owner field starts out filled with the logged-in user.
        assertEquals("张三", field(form, "owner_user_name").getShowData());

        // Submitting with no name stops at an alert and keeps the form open.
        submit(form);
        assertEquals("客户名称不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(form.isFinishing());

        // The name field opens a customer search instead of taking typing; Enter in the search box
        // returns the name and closes the search.
        field(form, "vname").findViewById(R.id.cfViewTextEdit).performClick();
        CustomerSearchActivity search = AppDriver.next(form, CustomerSearchActivity.class);
        EditText box = search.findViewById(R.id.staffsearch_editText);
        box.setText("星海贸易");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppDriver.await(search::isFinishing);
        returnResult(form, search);
        // Item 1 of the customer-type choices is 普通客户, as the saved value below shows.
        field(form, "pk_custtype").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        typeInto(form, "vmobile", "13812345678");
        submit(form);
        AppDriver.await(form::isFinishing);

        String id = server.get().recordIds("1").get(4);
        assertEquals("星海贸易", server.get().recordField(id, "vname"));
        assertEquals("普通客户", server.get().recordField(id, "pk_custtype"));
        assertEquals("13812345678", server.get().recordField(id, "vmobile"));
        assertEquals("张三", server.get().recordField(id, "owner_user_name"));
        // The form's result is handed back to the list by hand; the list reloads, going from 共3条
        // to 共4条 and showing the new customer.
        shadowOf(customers).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        AppDriver.await(() -> AppDriver.findText(customers.getWindow().getDecorView(), "共4条") != null);
        assertNotNull(listed(customers.findViewById(R.id.Staff_list), "星海贸易"));
    }

    @Test
    public void editedCustomerComesBackOnItsDetail() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        AppDriver.tap(board, "客户");
        MajorObjectListActivity list = AppDriver.next(board, MajorObjectListActivity.class);
        AppDriver.await(() -> AppDriver.findText(list.getWindow().getDecorView(), "金陵商贸") != null);
        AppDriver.tap(list, "金陵商贸");
        CustomerDetailActivity detail = AppDriver.next(list, CustomerDetailActivity.class);
        AppDriver.await(() -> detail.findViewById(R.id.cfd_edit).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.cfd_edit).performClick();
        // peek keeps the edit intent without consuming it, so AppDriver.next can still take the
        // form, and receiveResult later gets the same intent.
        Intent edit = shadowOf(detail).peekNextStartedActivity();
        CustomerNewFormActivity form = AppDriver.next(detail, CustomerNewFormActivity.class);
        AppDriver.await(() -> AppDriver.findText(form.getWindow().getDecorView(), "客户名称") != null);
        // In edit mode the fields come filled from the stored record.
        assertEquals("金陵商贸", field(form, "vname").getShowData());
        assertEquals("普通客户", field(form, "pk_custtype").getShowData());
        assertEquals("025-83000003", field(form, "vmain_tell").getShowData());

        typeInto(form, "vmain_tell", "025-88886666");
        submit(form);
        AppDriver.await(form::isFinishing);
        shadowOf(detail).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        AppDriver.await(() -> AppDriver.findText(detail.getWindow().getDecorView(), "025-88886666") != null);
        // Fields the edit did not touch keep their stored values on the server, including an owner
        // other than the logged-in user.
        assertEquals("普通客户", server.get().recordField("cu3", "pk_custtype"));
        assertEquals("王五", server.get().recordField("cu3", "owner_user_name"));
        assertEquals("零售", server.get().recordField("cu3", "pk_industrygrade_name"));
    }

    @Test
    public void pickedStageFillsProbabilityAndAmountIsComputed() {
        CustomerNewFormActivity form = newOpportunityForm();
        field(form, "pk_stage_name").performClick();
        Intent pickIntent = shadowOf(form).peekNextStartedActivity();
        ReferValuesActivity pick = AppDriver.next(form, ReferValuesActivity.class);
        AppDriver.await(() -> AppDriver.findText(pick.getWindow().getDecorView(), "方案报价") != null);
        AppDriver.tap(pick, "方案报价");
        AppDriver.await(pick::isFinishing);
        shadowOf(form).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // Once the picker's result is delivered, the chosen stage sets the probability, here 60.
        AppDriver.await(() -> "60".equals(field(form, "nprobability").getShowData()));

        EditText num = field(form, "nnum").findViewById(R.id.cfViewTextEdit);
        EditText price = field(form, "nprice").findViewById(R.id.cfViewTextEdit);
        // Focus moves from quantity to price as a user's would, and the amount is computed from
        // the committed values.
        num.requestFocus();
        num.setText("3");
        price.requestFocus();
        price.setText("120.5");
        // The first tap on 提交 commits the field being typed in.
        submit(form);
        // The amount is quantity times price: 3 × 120.5 = 361.5.
        AppDriver.await(() -> "361.5".equals(field(form, "nmoney").getShowData()));
    }

    @Test
    public void opportunityEditShowsAndSavesIntegerDateAndBoolean() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        AppDriver.tap(board, "商机");
        BOObjectListActivity list = AppDriver.next(board, BOObjectListActivity.class);
        AppDriver.await(() -> AppDriver.findText(list.getWindow().getDecorView(), "恒远存储项目") != null);
        AppDriver.tap(list, "恒远存储项目");
        BODetailActivity detail = AppDriver.next(list, BODetailActivity.class);
        CustomerNewFormActivity form = editFromDetail(detail);
        // The server sends the count as "1.00000000"; the integer field drops the decimals.
        assertEquals("1", field(form, "nnum").getShowData());
        // The boolean field holds N before it is changed.
        assertEquals("N", field(form, "vdef18").getValue().getValue());

        field(form, "estimatedtime").performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        // DatePicker months count from zero, so the 2 here is shown and saved as month 03.
        date.updateDate(2027, 2, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.await(() -> "2027-03-15".equals(field(form, "estimatedtime").getShowData()));
        // A click toggles the boolean, which the server stores as 是.
        field(form, "vdef18").performClick();
        submit(form);
        AppDriver.await(form::isFinishing);
        assertEquals("2027-03-15", server.get().recordField("bo2", "estimatedtime"));
        assertEquals("是", server.get().recordField("bo2", "vdef18"));
        // After saving, the count is stored as 1 and not in the server's decimal form.
        assertEquals("1", server.get().recordField("bo2", "nnum"));
    }

    @Test
    public void levelOffersTheChoicesOfThePickedTypeAndIsClearedByANewType() {
        CustomerNewFormActivity form = newCustomerForm();
        ShadowToast.reset();
        // The level depends on the customer type; with no type chosen, the field asks for it with
        // a toast and opens nothing.
        field(form, "vlevel").performClick();
        assertEquals("请先填写相关项", ShadowToast.getTextOfLatestToast());

        field(form, "pk_custtype").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        field(form, "vlevel").performClick();
        AlertDialog levels = ShadowAlertDialog.getLatestAlertDialog();
        // Type item 0 offers two levels, and choosing item 1, B级, stores the code B.
        assertEquals("[A级, B级]", Arrays.toString(shadowOf(levels).getItems()));
        shadowOf(levels).clickOnItem(1);
        assertEquals("B", field(form, "vlevel").getValue().getValue());

        // Choosing another type clears the level's value to null and its shown text to empty.
        field(form, "pk_custtype").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(null, field(form, "vlevel").getValue().getValue());
        assertEquals("", field(form, "vlevel").getShowData());
    }

    @Test
    public void mobileThatIsNotElevenDigitsIsRefused() {
        CustomerNewFormActivity form = newCustomerForm();
        // Counts the customers beforehand, so the test can show the refusal saved nothing.
        int saved = server.get().recordIds("1").size();
        typeInto(form, "vname", "星海贸易");
        field(form, "pk_custtype").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Ten digits, one short of the eleven required.
        typeInto(form, "vmobile", "1381234567");
        submit(form);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("手机格式不正确", shadowOf(refused).getTitle().toString());
        assertFalse(form.isFinishing());
        assertEquals(saved, server.get().recordIds("1").size());
    }

    @Test
    public void newAddressPickClearsTheLowerLevels() {
        CustomerNewFormActivity form = newCustomerForm();
        // Country, province and city are picked in that order, each picker opened from its own
        // field.
        pickAddress(form, "pk_country_name", "中国");
        pickAddress(form, "pk_province_name", "江苏省");
        pickAddress(form, "pk_city_name", "苏州市");
        assertEquals("苏州市", field(form, "pk_city_name").getShowData());

        // A new province clears the city below it, and a new country then clears both lower
        // levels.
        pickAddress(form, "pk_province_name", "上海市");
        assertEquals("上海市", field(form, "pk_province_name").getShowData());
        assertEquals("", field(form, "pk_city_name").getShowData());
        pickAddress(form, "pk_country_name", "新加坡");
        assertEquals("", field(form, "pk_province_name").getShowData());
        assertEquals("", field(form, "pk_city_name").getShowData());

        typeInto(form, "vname", "星海贸易");
        field(form, "pk_custtype").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        submit(form);
        AppDriver.await(form::isFinishing);
        List<String> ids = server.get().recordIds("1");
        String id = ids.get(ids.size() - 1);
        // The cleared levels are saved as empty strings and not kept from the earlier picks.
        assertEquals("新加坡", server.get().recordField(id, "pk_country_name"));
        assertEquals("", server.get().recordField(id, "pk_province_name"));
        assertEquals("", server.get().recordField(id, "pk_city_name"));
    }

    @Test
    public void saveWithoutNetworkOffersADraft() {
        CustomerNewFormActivity form = newCustomerForm();
        typeInto(form, "vname", "星海贸易");
        field(form, "pk_custtype").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Stopping the server before submitting makes the save fail as a network error.
        server.get().stop();
        submit(form);
        AppDriver.await(() -> "网络异常，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        // After the toast the form offers to keep a draft and stays open.
        assertEquals(form.getString(R.string.cfb_tempsave_ask),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(form.isFinishing());
    }

    @Test
    public void saveOfARecordDeletedMeanwhileShowsTheServersMessage() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        AppDriver.tap(board, "商机");
        BOObjectListActivity list = AppDriver.next(board, BOObjectListActivity.class);
        AppDriver.await(() -> AppDriver.findText(list.getWindow().getDecorView(), "恒远存储项目") != null);
        AppDriver.tap(list, "恒远存储项目");
        BODetailActivity detail = AppDriver.next(list, BODetailActivity.class);
        // The edit form is opened first, and then the same record is deleted through the detail's
        // menu item 4, confirmed with the negative button as the delete question's confirm is.
        CustomerNewFormActivity form = editFromDetail(detail);
        detail.findViewById(R.id.cfd_edit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits until the server has dropped bo2 from its type 4 records before saving.
        AppDriver.await(() -> !server.get().recordIds("4").contains("bo2"));

        ShadowToast.reset();
        submit(form);
        AppDriver.await(() -> "数据不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void unreadableReplyIsToldAndTheFormStays() throws Exception {
        CustomerNewFormActivity form = newCustomerForm();
        // No reply of the server replacement is unreadable: the message a provider posts for one is sent here.
        ExceptionEncapsulationVO unreadable = new ExceptionEncapsulationVO();
        unreadable.getMessageList().add("getBatchReferRelatedValues 数据格式错误");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("exception", unreadable);
        // The form's private handler is reached by reflection, and the message is processed once
        // the main looper runs its queue.
        Field handler = CommonFormActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        ((Handler) handler.get(form)).obtainMessage(4, map).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("getBatchReferRelatedValues 数据格式错误", ShadowToast.getTextOfLatestToast());
        // After the error toast, the form keeps showing its data panel and not the no-data panel.
        assertEquals(View.VISIBLE, form.findViewById(R.id.dataPanel).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.nodataPanel).getVisibility());
    }

    private CustomerNewFormActivity newCustomerForm() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        AppDriver.tap(board, "客户");
        customers = AppDriver.next(board, MajorObjectListActivity.class);
        // Waits until the list shows its count, so the add button is tapped on a loaded list.
        AppDriver.await(() -> AppDriver.findText(customers.getWindow().getDecorView(), "共3条") != null);
        customers.findViewById(R.id.tasktitlepanel_rightBtn).performClick();
        // The form may start after a delay; peek keeps its intent in formIntent while
        // AppDriver.next still takes it.
        AppDriver.await(() -> shadowOf(customers).peekNextStartedActivity() != null);
        formIntent = shadowOf(customers).peekNextStartedActivity();
        CustomerNewFormActivity form = AppDriver.next(customers, CustomerNewFormActivity.class);
        AppDriver.await(() -> AppDriver.findText(form.getWindow().getDecorView(), "客户名称") != null);
        return form;
    }

    private CustomerNewFormActivity newOpportunityForm() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        AppDriver.tap(board, "商机");
        BOObjectListActivity list = AppDriver.next(board, BOObjectListActivity.class);
        // The opportunity add button first asks in a list dialog, where item 0 opens the form.
        list.findViewById(R.id.tasktitlepanel_rightBtn).performClick();
        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        CustomerNewFormActivity form = AppDriver.next(list, CustomerNewFormActivity.class);
        // The appearance of 商机名称 shows the opportunity form has laid out its fields.
        AppDriver.await(() -> AppDriver.findText(form.getWindow().getDecorView(), "商机名称") != null);
        return form;
    }

    /** The detail's action menu → 编辑: the form, once it shows the record. */
    private static CustomerNewFormActivity editFromDetail(BODetailActivity detail) {
        AppDriver.await(() -> detail.findViewById(R.id.cfd_edit).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.cfd_edit).performClick();
        // Item 0 of the detail's action menu is the edit entry that opens this form.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        CustomerNewFormActivity form = AppDriver.next(detail, CustomerNewFormActivity.class);
        AppDriver.await(() -> AppDriver.findText(form.getWindow().getDecorView(), "商机名称") != null);
        return form;
    }

    /** The row of the list showing text, made as the list would show it. */
    private static TextView listed(ListView list, String text) {
        // Builds each row freshly from the adapter, so rows off screen are searched too; returns
        // null when no row shows the text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView found = AppDriver.findText(list.getAdapter().getView(i, null, list), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void pickAddress(CustomerNewFormActivity form, String key, String name) {
        field(form, key).performClick();
        // The picker starts after the click is handled, so the test waits until its intent is
        // queued.
        AppDriver.await(() -> shadowOf(form).peekNextStartedActivity() != null);
        NewAddressReferActivity pick = AppDriver.next(form, NewAddressReferActivity.class);
        AppDriver.await(() -> AppDriver.findText(pick.getWindow().getDecorView(), name) != null);
        AppDriver.tap(pick, name);
        returnResult(form, pick);
    }

    /** Hands the form what the screen it opened returned. */
    private static void returnResult(Activity form, Activity opened) {
        // Uses the opened screen's own starting intent as the request, together with the result
        // code and data it finished with.
        shadowOf(form).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(),
                shadowOf(opened).getResultIntent());
    }

    private static void submit(CustomerNewFormActivity form) {
        form.findViewById(R.id.tasktitlepanel_rightBtn).performClick();
        // Runs the work the tap posted to the main thread, so the save's checks, dialogs and
        // toasts are in place when submit returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes into the field's edit box directly, without giving it focus.
     */
    private static void typeInto(CustomerNewFormActivity form, String key, String text) {
        ((EditText) field(form, key).findViewById(R.id.cfViewTextEdit)).setText(text);
    }

    private static AbsCommonFormView field(CustomerNewFormActivity form, String key) {
        // Searches only the header groups of cf_main and returns the first view with that item
        // key; a missing key fails with its name.
        CommonFormLayout layout = form.findViewById(R.id.cf_main);
        for (CommonFormGroupView group : layout.getHeaderGroupList()) {
            AbsCommonFormView view = group.findViewByItemKey(key);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no field " + key);
    }
}
