/*
 * Checks how a new service order form applies formula results and dependent-field clearing across
 * its header and its body lines. newServiceOrder logs in, opens the service order list, taps its
 * add button and adds the requested number of material lines. line(), type() and pick() reach one
 * body line's field by its item key within CommonFormLayout's body group list. Typed values take
 * effect only once commit taps the title bar's right button, so each typing step is followed by
 * commit and a wait for the computed value.
 */
package wa.android.crm.commonform.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import wa.android.common.AppDriver;
import wa.android.crm.customer.activity.CustomerNewFormActivity;
import wa.android.crm.object.activity.MajorObjectListActivity;
import wa.android.crm.serviceorder.activity.ServiceOrderNewFormActivity;
import wa.android.libs.commonform.CommonFormLayout;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

/** Formula results and dependent fields on the body lines of a new service order (服务单 → add). */
@RunWith(RobolectricTestRunner.class)
public class CommonFormActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** 金额 = 数量 × 单价 (position "3") is filled from submitFomula on the line typed in, and only there. */
    @Test
    public void ownLineFormulaFillsOnlyTheLineTypedIn() {
        CustomerNewFormActivity form = newServiceOrder(1);
        // Quantity 2 at price 50 should give 2 × 50 = 100 in this line's amount.
        type(form, 0, "nnum", "2");
        type(form, 0, "nprice", "50");
        commit(form);
        AppDriver.await(() -> "100".equals(line(form, 0, "nmny").getShowData()));

        AppDriver.tap(form, "+ 增加服务物料");
        type(form, 1, "nnum", "3");
        type(form, 1, "nprice", "12.5");
        commit(form);
        AppDriver.await(() -> "37.5".equals(line(form, 1, "nmny").getShowData()));
        assertEquals("100", line(form, 0, "nmny").getShowData());
    }

    /** A header input of an all-lines result (position "2") fills that key on every line and nothing else. */
    @Test
    public void allLinesResultFillsItsKeyOnEveryLineOnly() {
        CustomerNewFormActivity form = newServiceOrder(2);
        // ndiscount is a header field, so it is found on the form rather than on a line.
        EditText discount = AppDriver.textBox(AppDriver.field(form, "ndiscount"));
        discount.requestFocus();
        discount.setText("90");
        commit(form);
        // The wait is on the last line and then the first is checked; both must show the header's
        // 90.
        AppDriver.await(() -> "90".equals(line(form, 1, "vdiscount").getShowData()));
        assertEquals("90", line(form, 0, "vdiscount").getShowData());
        // The other fields stay empty on both lines, so the result set only its own key.
        for (int i = 0; i < 2; i++) {
            assertEquals("", line(form, i, "nprice").getShowData());
            assertEquals("", line(form, i, "nmny").getShowData());
            assertEquals("", line(form, i, "vfaultreason").getShowData());
        }
    }

    /** A new fault type clears the fault reason of its own line (effected position "3"), not of the others. */
    @Test
    public void newFaultTypeClearsTheReasonOnItsOwnLine() {
        CustomerNewFormActivity form = newServiceOrder(2);
        pick(form, 0, "vfaultreason", 0);
        pick(form, 1, "vfaultreason", 1);
        assertEquals("配置错误", line(form, 1, "vfaultreason").getShowData());

        pick(form, 1, "vfaulttype", 1);
        assertEquals("软件", line(form, 1, "vfaulttype").getShowData());
        assertEquals("", line(form, 1, "vfaultreason").getShowData());
        assertEquals("损坏", line(form, 0, "vfaultreason").getShowData());
    }

    /** A new service mode in the header clears the fault type of every line (effected position "2"). */
    @Test
    public void newServiceModeClearsTheFaultTypeOnEveryLine() {
        CustomerNewFormActivity form = newServiceOrder(2);
        pick(form, 0, "vfaulttype", 0);
        pick(form, 1, "vfaulttype", 1);
        // vservtype is a header field, and item 1 of its dialog is 远程.
        AppDriver.field(form, "vservtype").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("远程", AppDriver.field(form, "vservtype").getShowData());
        assertEquals("", line(form, 0, "vfaulttype").getShowData());
        assertEquals("", line(form, 1, "vfaulttype").getShowData());
    }

    private CustomerNewFormActivity newServiceOrder(int lines) {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        AppDriver.tap(board, "服务单");
        MajorObjectListActivity list = AppDriver.next(board, MajorObjectListActivity.class);
        list.findViewById(R.id.tasktitlepanel_rightBtn).performClick();
        // The add button starts the form asynchronously, so the wait is for the started intent
        // before AppDriver.next takes it.
        AppDriver.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        CustomerNewFormActivity form = AppDriver.next(list, ServiceOrderNewFormActivity.class);
        // Waiting for the add-line text means the form is built before any line is added.
        AppDriver.await(() -> AppDriver.findText(form.getWindow().getDecorView(), "+ 增加服务物料") != null);
        for (int i = 0; i < lines; i++) {
            AppDriver.tap(form, "+ 增加服务物料");
        }
        return form;
    }

    private static AbsCommonFormView line(CustomerNewFormActivity form, int n, String key) {
        CommonFormLayout layout = form.findViewById(R.id.cf_main);
        // Body line n is the nth body group view, and findViewByItemKey searches only within that
        // line.
        return layout.getBodyGroupViewList().get(n).findViewByItemKey(key);
    }

    private static void type(CustomerNewFormActivity form, int n, String key, String text) {
        EditText box = AppDriver.textBox(line(form, n, key));
        // Focus comes first so the text is an edit in progress, which commit then ends.
        box.requestFocus();
        box.setText(text);
    }

    /** Ends the edit in progress: the first tap on 提交 while a field holds the focus only commits it. */
    private static void commit(CustomerNewFormActivity form) {
        form.findViewById(R.id.tasktitlepanel_rightBtn).performClick();
    }

    private static void pick(CustomerNewFormActivity form, int n, String key, int choice) {
        // Clicking a choice field opens a list dialog, and the pick is made by item index in it.
        line(form, n, key).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }
}
