/*
 * Robolectric tests that drive the common form's chained reference fields through ReferTOActivity,
 * against the stub server the AppDriver.Server rule supplies. The chain is relate type
 * ("referto"), related object ("referobj_name"), stage ("refstage") and task ("action"). Each pick
 * opens the picker from a field, waits for the row, taps it, backs out, and passes the result back
 * to the form. The tests then read the field's stored id, such as "st3", rather than the label
 * shown. They check that choosing an upper level empties the levels below it, that the object list
 * pages on from its footer, and that a refused stage request shows a toast and the empty panel
 * instead of the list.
 */
package wa.android.libs.commonform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.crm.action.activity.NewActionDetailActivity;
import wa.android.crm.customer.activity.CustomerNewFormActivity;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.yonyoucrm.R;

@RunWith(RobolectricTestRunner.class)
public class ReferTOActivityTest {

    /**
     * The rule supplies the stub server that server.get() returns; logins and seeded records go
     * through it.
     */
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void pickingAStageThenItsTaskFillsTheChain() {
        // Starts from an existing action record opened for editing rather than from a new one.
        CustomerNewFormActivity form = editAction();
        pick(form, "refstage", "方案报价");
        // The field keeps the id behind the chosen row, not the text that was tapped.
        assertEquals("st3", value(form, "refstage"));
        pick(form, "action", "提交方案");
        assertEquals("sa31", value(form, "action"));
    }

    @Test
    public void pickingAnUpperLevelClearsTheLowerOnes() {
        CustomerNewFormActivity form = editAction();
        pick(form, "refstage", "方案报价");
        pick(form, "action", "提交方案");
        // A different stage must drop the task picked under the old stage, so the task field reads
        // empty afterwards.
        pick(form, "refstage", "商务谈判");
        assertEquals("st4", value(form, "refstage"));
        assertEquals("", value(form, "action"));

        pick(form, "action", "合同谈判");
        // Picking the relate type again empties the object, stage and task, even though all three
        // were filled.
        pick(form, "referto", "客户");
        assertEquals("Customer", value(form, "referto"));
        assertEquals("", value(form, "referobj_name"));
        assertEquals("", value(form, "refstage"));
        assertEquals("", value(form, "action"));
        AppDriver.field(form, "refstage").performClick();
        // With no object chosen, tapping the stage field starts nothing, so getNextStartedActivity
        // returns null.
        assertNull("no stage without an object", shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void aNewActionPicksAnObjectOfTheChosenTypeThenOpensItsStages() {
        // A new action begins with an empty chain, so an object has to be picked before the stage
        // field opens a picker.
        CustomerNewFormActivity form = AppDriver.addFromList(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "行动");
        pick(form, "referto", "客户");
        pick(form, "referobj_name", "北京华信科技有限公司");
        assertEquals("cu1", value(form, "referobj_name"));
        // With an object set, the stage field now starts a ReferTOActivity.
        AppDriver.field(form, "refstage").performClick();
        AppDriver.next(form, ReferTOActivity.class);
    }

    @Test
    public void scrollingOnLoadsTheNextPageOfObjects() {
        // These thirty customers join those the stub server already has under this type, for 33 in
        // all, which is more than one page of 25.
        for (int i = 1; i <= 30; i++) {
            server.get().addRecord("1", "o1", "1001", String.format("新客户%02d", i));
        }
        CustomerNewFormActivity form = AppDriver.addFromList(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "行动");
        pick(form, "referto", "客户");
        AppDriver.field(form, "referobj_name").performClick();
        ReferTOActivity picker = AppDriver.next(form, ReferTOActivity.class);
        ListView rows = picker.findViewById(R.id.Staff_list);
        // The rows load asynchronously, so the first page is only there once the adapter is set
        // and holds 25 data rows.
        AppDriver.await(() -> rows.getAdapter() != null && rowCount(rows) == 25);
        // Tapping the list's footer asks for the next page.
        picker.findViewById(R.id.walistview_footer).performClick();
        // the 8 after the first 25, not the first page again
        AppDriver.await(() -> rowCount(rows) != 25);
        assertEquals(33, rowCount(rows));
    }

    @Test
    public void aLevelTheServerRefusesShowsItsMessageAndNoRows() {
        AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        // The extras ask for the stage level of an object id the server has no record of, so the
        // request is refused.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReferTOActivity.class);
        intent.putExtra("contextid", "nosuchobject");
        intent.putExtra("relatetype", "Bnsopportunity");
        intent.putExtra("type", "3");
        intent.putExtra("itemname", "阶段");
        // Clearing earlier toasts means the toast awaited below can only come from this picker.
        ShadowToast.reset();
        ReferTOActivity picker = Robolectric.buildActivity(ReferTOActivity.class, intent).setup().get();
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请先选择关联对象", ShadowToast.getTextOfLatestToast());
        // On a refusal, the no-data panel is shown and the list itself is hidden.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.stafflist_nodataPanel).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.Staff_list).getVisibility());
    }

    /** Taps the chain field, picks the row and goes back with it, as a user does. */
    private static void pick(Activity form, String key, String row) {
        AbsCommonFormView field = AppDriver.field(form, key);
        field.performClick();
        ReferTOActivity picker = AppDriver.next(form, ReferTOActivity.class);
        // The picker's rows arrive after it starts, so the tap has to wait until the row's text is
        // on screen.
        AppDriver.await(() -> AppDriver.findText(picker.getWindow().getDecorView(), row) != null);
        AppDriver.tap(picker, row);
        // Backing out is what ends the picker with the chosen row as its result.
        picker.onBackPressed();
        // Under Robolectric the started picker is not linked to the form, so its result is passed
        // back by hand, together with the field's id.
        AppDriver.returnResult(form, field.getId(), picker);
    }

    private CustomerNewFormActivity editAction() {
        return AppDriver.editFromList(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "行动", "拜访华信采购",
                NewActionDetailActivity.class);
    }

    private static int rowCount(ListView rows) {
        // The adapter count includes header and footer views, so these are subtracted to count
        // data rows only. For example, with one footer and no header, 26 adapter items mean 25
        // rows.
        return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    private static String value(Activity form, String key) {
        // The outer getValue gives the field's value object, and the inner one gives its stored
        // string, which is the id.
        return AppDriver.field(form, key).getValue().getValue();
    }

}
