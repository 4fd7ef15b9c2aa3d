/*
 * Robolectric tests for the opportunity list screen. They cover search and the stage scheme,
 * paging and the stage filter, and probability colours. They also cover adding a record through
 * the subtype chooser, the new-record form with a customer picked from the customer list in
 * reference mode, and a saved draft. Each test logs in on the rule's server and taps 商机. row and
 * probability skip the list's header views.
 */
package wa.android.crm.opportunity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import wa.android.common.AppDriver;
import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.crm.customer.activity.CustomerNewFormActivity;
import wa.android.crm.object.activity.MajorObjectListActivity;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class BOObjectListActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** O2: the opportunity list from the board: count, search, scheme, row to its detail. */
    @Test
    public void opportunityListSearchesAndOpensARow() {
        BOObjectListActivity list = open();
        ListView rows = list.findViewById(R.id.Staff_list);
        TextView total = list.findViewById(R.id.totalnum);
        AppDriver.await(() -> "共3条".contentEquals(total.getText()));

        EditText box = list.findViewById(R.id.staffsearch_editText);
        box.setText("华信");
        // Search starts on Enter key-down, as in the customer list.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppDriver.await(() -> "共1条".contentEquals(total.getText()));
        assertEquals("bo1", row(rows, 0).getId());

        // 进行中 narrows the list to 2, with bo2 first and bo1 second.
        AppDriver.tap(list, "进行中");
        AppDriver.await(() -> "共2条".contentEquals(total.getText()));
        assertEquals("bo2", row(rows, 0).getId());

        // Position 1 past the headers is bo1, so BODetailActivity must start with id bo1.
        int position = 1 + rows.getHeaderViewsCount();
        rows.performItemClick(null, position, rows.getAdapter().getItemId(position));
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(BODetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("bo1", detail.getStringExtra("id"));
    }

    /** Pages of 25 from lines 1, 26 and 51; the stage filter narrows the list. */
    @Test
    public void scrollsOnAndFilters() {
        // 57 added opportunities plus the 3 seeded ones give 60.
        for (int i = 1; i <= 57; i++) {
            server.get().addRecord("4", "o1", "1001", String.format("商机%02d", i));
        }
        BOObjectListActivity list = open();
        ListView rows = list.findViewById(R.id.Staff_list);
        TextView total = list.findViewById(R.id.totalnum);
        View more = list.findViewById(R.id.walistview_footer);
        AppDriver.await(() -> "共60条".contentEquals(total.getText()));
        more.performClick();
        // Here the raw adapter count minus 2 is used, so the test assumes exactly two header or
        // footer views around the records.
        AppDriver.await(() -> rows.getAdapter().getCount() - 2 == 50);
        assertEquals("商机26", row(rows, 25).getName());
        more.performClick();
        AppDriver.await(() -> rows.getAdapter().getCount() - 2 == 60);
        assertEquals("商机51", row(rows, 50).getName());
        assertEquals(View.GONE, more.getVisibility());

        View screening = list.findViewById(R.id.screening);
        AppDriver.findText(screening, "筛选").performClick();
        // 方案报价 leaves only bo2, so the filter reply replaces all 60 paged rows.
        AppDriver.findText(screening, "方案报价").performClick();
        AppDriver.findText(screening, "确定").performClick();
        AppDriver.await(() -> "共1条".contentEquals(total.getText()));
        assertEquals("bo2", row(rows, 0).getId());
    }

    /** The probability shows red below its stage's standard, yellow at it and green above it. */
    @Test
    public void probabilityIsColouredAgainstTheStage() {
        // bo1 is set below its stage's standard and bo2 above its own. bo3 keeps its seeded value,
        // at its standard.
        server.get().setRecordField("bo1", "nprobability", "20");
        server.get().setRecordField("bo2", "nprobability", "80");
        BOObjectListActivity list = open();
        ListView rows = list.findViewById(R.id.Staff_list);
        AppDriver.await(() -> "共3条".contentEquals(((TextView) list.findViewById(R.id.totalnum)).getText()));
        // The rows come in the order bo2, bo1, bo3, so positions 0, 1 and 2 map to the names
        // given.
        TextView bo2 = probability(rows, 0), bo1 = probability(rows, 1), bo3 = probability(rows, 2);
        assertEquals("80%", bo2.getText().toString());
        assertEquals(Color.parseColor("#77df77"), bo2.getCurrentTextColor());
        assertEquals(Color.parseColor("#ff6666"), bo1.getCurrentTextColor());
        assertEquals(Color.parseColor("#f7d117"), bo3.getCurrentTextColor());
    }

    /**
     * Add: the subtype is asked, the new-record form opens; its customer field picks from the customer list in
     * reference mode (result 3 with refervalue); 暂存 keeps a draft that the next add of that subtype offers first.
     */
    @Test
    public void addOpensTheFormWhoseCustomerIsPickedAndOffersItsDraft() {
        BOObjectListActivity list = open();
        View add = list.findViewById(R.id.tasktitlepanel_rightBtn);
        // The add button is waited on before use, since it may not be visible at first.
        AppDriver.await(() -> add.getVisibility() == View.VISIBLE);
        addWithFirstSubtype(add);
        CustomerNewFormActivity form = AppDriver.next(list, CustomerNewFormActivity.class);
        AppDriver.await(() -> AppDriver.findText(form.getWindow().getDecorView(), "商机名称") != null);

        // Keeps the form's funcode so the check can confirm that opening the picker leaves it
        // unchanged.
        String own = form.getFunInfo().getFuncode();
        AppDriver.tap(form, "客户");
        Intent refer = shadowOf(form).getNextStartedActivity();
        assertEquals(MajorObjectListActivity.class.getName(), refer.getComponent().getClassName());
        assertTrue(refer.getBooleanExtra("isReferTo", false));
        // the picker lists customers; the form keeps its own function for its later requests
        assertEquals("CA330002", ((FunInfoVO) refer.getSerializableExtra("funInfo")).getFuncode());
        assertEquals(own, form.getFunInfo().getFuncode());
        // The picker is built from the intent the form started, so it sees isReferTo and funInfo.
        MajorObjectListActivity customers = Robolectric.buildActivity(MajorObjectListActivity.class, refer).setup().get();
        ListView rows = customers.findViewById(R.id.Staff_list);
        AppDriver.await(() -> "共3条".contentEquals(((TextView) customers.findViewById(R.id.totalnum)).getText()));
        // Index 1 past the headers is cu2, 恒远制造.
        int position = 1 + rows.getHeaderViewsCount();
        rows.performItemClick(null, position, rows.getAdapter().getItemId(position));
        // In reference mode, a row tap finishes the list with result 3 and an ArchiveVO under
        // refervalue instead of opening a detail.
        assertTrue(customers.isFinishing());
        assertEquals(3, shadowOf(customers).getResultCode());
        Intent result = shadowOf(customers).getResultIntent();
        assertEquals("cu2", ((ArchiveVO) result.getSerializableExtra("refervalue")).getId());
        // Hands the result back under the refer intent, and the form then shows 恒远制造.
        shadowOf(form).receiveResult(refer, 3, result);
        assertNotNull(AppDriver.findText(form.getWindow().getDecorView(), "恒远制造"));

        AppDriver.tap(form, "暂存");
        assertTrue(form.isFinishing());
        addWithFirstSubtype(add);
        AlertDialog draft = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有暂存数据，是否继续?", shadowOf(draft).getMessage().toString());
        // The negative button carries on with the draft here, since the form then reopens holding
        // 恒远制造.
        draft.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the click's work, so the form has started before next is
        // called.
        shadowOf(Looper.getMainLooper()).idle();
        CustomerNewFormActivity resumed = AppDriver.next(list, CustomerNewFormActivity.class);
        AppDriver.await(() -> AppDriver.findText(resumed.getWindow().getDecorView(), "恒远制造") != null);

        // Saved, the new opportunity is in progress (its read-only 状态 came empty).
        ((EditText) AppDriver.field(resumed, "vname").findViewById(R.id.cfViewTextEdit)).setText("恒远二期");
        resumed.findViewById(R.id.tasktitlepanel_rightBtn).performClick();
        AppDriver.await(resumed::isFinishing);
        // Index 3 of the type "4" ids is the fourth opportunity, the one just saved after the
        // three seeded.
        assertEquals("进行中", server.get().recordField(server.get().recordIds("4").get(3), "vstate"));
    }

    /** Taps add and picks the first subtype, 项目商机. */
    private static void addWithFirstSubtype(View add) {
        // The reset keeps a dialog left from an earlier add from passing the wait below.
        ShadowAlertDialog.reset();
        add.performClick();
        // The waiting dialog shows first; the chooser comes with the reply.
        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog subtypes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("项目商机", shadowOf(subtypes).getItems()[0].toString());
        // A second reset clears the chooser for the next add, which is why the chooser is held in
        // subtypes before this click.
        ShadowAlertDialog.reset();
        shadowOf(subtypes).clickOnItem(0);
    }

    private BOObjectListActivity open() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        AppDriver.tap(board, "商机");
        return AppDriver.next(board, BOObjectListActivity.class);
    }

    private static MajorObjectVO row(ListView rows, int i) {
        return (MajorObjectVO) rows.getAdapter().getItem(i + rows.getHeaderViewsCount());
    }

    /** The probability shown on row i, as the list draws it. */
    private static TextView probability(ListView rows, int i) {
        // Builds the row through the adapter, as the list would draw it, so the colour set on num
        // can be read.
        return rows.getAdapter().getView(i + rows.getHeaderViewsCount(), null, rows).findViewById(R.id.num);
    }
}
