/*
 * Tests the opportunity detail screen and the action screens reached from its "more" menu, against
 * the server held by the rule. openDetail walks from the board through the opportunity list to a
 * loaded detail and keeps the list in a field. After each action the test hands the action
 * screen's result back to the detail, or the list, by hand. The receiving screen then reloads and
 * its new state is awaited. The asserted menu order fixes the item indices used in the other
 * tests: 1 promote, 2 close as won, 3 close as failed, 4 delete.
 */
package wa.android.crm.opportunity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class BODetailActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /**
     * Set by openDetail, so the delete test can give the detail's result back to the list that
     * started it.
     */
    private BOObjectListActivity list;

    /** O3: the detail shows its groups and related records; "more" offers the allowed actions; delete asks and deletes. */
    @Test
    public void detailShowsGroupsAndDeleteReturnsToTheList() {
        BODetailActivity detail = openDetail(1);
        assertNotNull(AppDriver.findText(detail.getWindow().getDecorView(), "商机信息"));
        assertNotNull(AppDriver.findText(detail.getWindow().getDecorView(), "华信机房扩容"));
        // Related records: the one action that refers to it.
        assertNotNull(AppDriver.findText(detail.getWindow().getDecorView(), "相关信息"));
        TextView actions = AppDriver.findText(detail.getWindow().getDecorView(), "行动");
        // The count is looked up only inside the 行动 label's parent, so a "1" elsewhere on the
        // screen cannot satisfy it.
        assertNotNull(AppDriver.findText((View) actions.getParent(), "1"));

        AlertDialog menu = more(detail);
        assertEquals(List.of("编辑", "推进", "成功关闭", "失败关闭", "删除", "新增订单"), items(menu));
        shadowOf(menu).clickOnItem(4);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除该商机吗？", shadowOf(ask).getMessage().toString());
        // The delete is confirmed through the negative button.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.await(detail::isFinishing);
        // Once the record is deleted, the server has no name field for bo1.
        assertNull(server.get().recordField("bo1", "vname"));

        // openDetail only peeked at the list's started intent, so it is still queued here and
        // serves as the request the result answers.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), shadowOf(detail).getResultCode(),
                shadowOf(detail).getResultIntent());
        TextView total = list.findViewById(R.id.totalnum);
        // The list reloads on that result and its total drops from 3 to 2.
        AppDriver.await(() -> "共2条".contentEquals(total.getText()));
    }

    /** O4: promote to a next stage; the detail shows the new stage. */
    @Test
    public void promoteMovesToTheNextStage() {
        BODetailActivity detail = openDetail(1);
        shadowOf(more(detail)).clickOnItem(1);
        BOActionActivity action = AppDriver.next(detail, BOActionActivity.class);
        AppDriver.tap(action, "下一阶段");
        // The stage chooser only exists once the server's reply arrives, so it is awaited and not
        // read at once.
        AlertDialog stages = awaitDialog();
        assertEquals(List.of("方案报价", "商务谈判"), items(stages));
        shadowOf(stages).clickOnItem(0);
        action.findViewById(R.id.bo_action_title_rightBtn).performClick();
        AppDriver.await(action::isFinishing);
        // The server stores the chosen stage together with its probability, 60 for this stage.
        assertEquals("方案报价", server.get().recordField("bo1", "pk_stage_name"));
        assertEquals("60", server.get().recordField("bo1", "nprobability"));

        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), shadowOf(action).getResultCode(),
                shadowOf(action).getResultIntent());
        AppDriver.await(() -> AppDriver.findText(detail.getWindow().getDecorView(), "方案报价") != null);
    }

    /** A promote the server refuses (flag 1, code 10) shows its reason and keeps the screen. */
    @Test
    public void refusedPromoteSaysWhy() {
        BODetailActivity detail = openDetail(1);
        shadowOf(more(detail)).clickOnItem(1);
        BOActionActivity action = AppDriver.next(detail, BOActionActivity.class);
        AppDriver.tap(action, "下一阶段");
        shadowOf(awaitDialog()).clickOnItem(0);
        // bo1 is closed on the server after the screen was filled, so the refusal comes only from
        // the submit.
        server.get().setRecordField("bo1", "vstate", "成功关闭");
        ShadowToast.reset();
        action.findViewById(R.id.bo_action_title_rightBtn).performClick();
        AppDriver.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("商机已关闭，不能推进", ShadowToast.getTextOfLatestToast());
        assertFalse(action.isFinishing());
        // The refused submit leaves the stage at its earlier value.
        assertEquals("需求确认", server.get().recordField("bo1", "pk_stage_name"));
    }

    /** O4: closing as failed needs the note only for reason ddyy07; the detail then offers what a closed one allows. */
    @Test
    public void failedCloseNeedsTheNoteOnlyForTheOtherReason() {
        BODetailActivity detail = openDetail(1);
        shadowOf(more(detail)).clickOnItem(3);
        BOActionActivity action = AppDriver.next(detail, BOActionActivity.class);
        // Reason index 2 is the one that needs the note, so the note box is enabled.
        pickReason(action, 2);
        assertTrue(noteBox(action).isEnabled());
        ShadowToast.reset();
        action.findViewById(R.id.bo_action_title_rightBtn).performClick();
        // The toast is asserted without waiting, because the empty note is rejected before any
        // request is sent.
        assertEquals("失败原因为“其他”时，失败说明不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(action.isFinishing());

        // Reason index 0 saves as 价格因素 and disables the note box, so the submit goes through
        // without a note.
        pickReason(action, 0);
        assertFalse(noteBox(action).isEnabled());
        action.findViewById(R.id.bo_action_title_rightBtn).performClick();
        AppDriver.await(action::isFinishing);
        assertEquals("失败关闭", server.get().recordField("bo1", "vstate"));
        assertEquals("价格因素", server.get().recordField("bo1", "dropreason"));

        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), shadowOf(action).getResultCode(),
                shadowOf(action).getResultIntent());
        // The menu is rebuilt after the reload, so the wait polls until 重新激活 appears before the
        // exact list is checked.
        AppDriver.await(() -> items(more(detail)).contains("重新激活"));
        assertEquals(List.of("编辑", "重新激活", "删除"), items(more(detail)));
        AppDriver.await(() -> AppDriver.findText(detail.getWindow().getDecorView(), "失败关闭") != null);
    }

    /** O5: close as won through the template form, saved with saveBOData; the detail then offers what a won one allows. */
    @Test
    public void closeAsWonSavesTheFormAndTheDetailShowsIt() {
        BODetailActivity detail = openDetail(1);
        shadowOf(more(detail)).clickOnItem(2);
        BOSucActionFormActivity form = AppDriver.next(detail, BOSucActionFormActivity.class);
        AppDriver.await(() -> AppDriver.findText(form.getWindow().getDecorView(), "成交类型") != null);
        // The reset makes sure the dialog read next is the one opened by this tap.
        ShadowAlertDialog.reset();
        AppDriver.tap(form, "成交类型");
        // Item 1 of the deal-type chooser is saved as 招标成交.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        form.findViewById(R.id.tasktitlepanel_rightBtn).performClick();
        AppDriver.await(form::isFinishing);
        assertEquals("成功关闭", server.get().recordField("bo1", "vstate"));
        assertEquals("招标成交", server.get().recordField("bo1", "successtype"));

        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), shadowOf(form).getResultCode(),
                shadowOf(form).getResultIntent());
        // The won record offers two items, and waiting on the size keeps the assertion after the
        // reload.
        AppDriver.await(() -> items(more(detail)).size() == 2);
        assertEquals(List.of("编辑", "删除"), items(more(detail)));
    }

    /**
     * O7: the rows of the failed-close screen: the reason (a related-object row) shows the pick, the date row
     * shows today and then the picked date in its format, the note row returns what was typed; all are sent.
     */
    @Test
    public void actionRowsShowAndReturnTheirValues() {
        BODetailActivity detail = openDetail(1);
        shadowOf(more(detail)).clickOnItem(3);
        BOActionActivity action = AppDriver.next(detail, BOActionActivity.class);
        // The date row starts on today's date, formatted the same way, and the view found by that
        // text is kept to watch it change.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        TextView date = AppDriver.findText(action.getWindow().getDecorView(), today);
        assertNotNull(date);
        pickReason(action, 2);
        assertNotNull(AppDriver.findText(action.getWindow().getDecorView(), "其他原因"));

        AppDriver.tap(action, today);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2026, 11, 20 is 20 December and the row shows
        // 2026-12-20.
        picker.updateDate(2026, 11, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.await(() -> "2026-12-20".contentEquals(date.getText()));
        noteBox(action).setText("预算冻结");
        action.findViewById(R.id.bo_action_title_rightBtn).performClick();
        AppDriver.await(action::isFinishing);
        assertEquals("2026-12-20", server.get().recordField("bo1", "faileddate"));
        // The date and the typed note both reach the server as fields of bo1.
        assertEquals("预算冻结", server.get().recordField("bo1", "note"));
    }

    /** Board → 商机 → row i of the list → its detail, loaded. */
    private BODetailActivity openDetail(int row) {
        // Every call logs in again and replaces the list field with the newly opened list.
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        AppDriver.tap(board, "商机");
        list = AppDriver.next(board, BOObjectListActivity.class);
        ListView rows = list.findViewById(R.id.Staff_list);
        TextView total = list.findViewById(R.id.totalnum);
        AppDriver.await(() -> "共3条".contentEquals(total.getText()));
        // Row indices skip the header views, so row 1 is the second opportunity.
        int position = row + rows.getHeaderViewsCount();
        rows.performItemClick(null, position, rows.getAdapter().getItemId(position));
        // Peeking leaves the intent queued, so a later getNextStartedActivity on the list can
        // still use it as the request intent.
        Intent intent = shadowOf(list).peekNextStartedActivity();
        BODetailActivity detail = Robolectric.buildActivity(BODetailActivity.class, intent).setup().get();
        // The record and its related records with the allowed actions come in two replies, in either order.
        AppDriver.await(() -> detail.findViewById(R.id.cfd_edit).isShown()
                && AppDriver.findText(detail.getWindow().getDecorView(), "商机信息") != null);
        return detail;
    }

    private static AlertDialog more(BODetailActivity detail) {
        // The menu is read right after the click, so the click must show its dialog before it
        // returns.
        detail.findViewById(R.id.cfd_edit).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The chooser that comes with the reply (the waiting dialog shows before it). */
    private static AlertDialog awaitDialog() {
        // The reset keeps an earlier chooser from ending the wait, and requiring a list view tells
        // the chooser apart from the waiting dialog.
        ShadowAlertDialog.reset();
        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> items(AlertDialog dialog) {
        List<String> names = new ArrayList<>();
        // The labels are copied as strings, so they can be compared with List.of.
        for (CharSequence item : shadowOf(dialog).getItems()) {
            names.add(item.toString());
        }
        return names;
    }

    private static void pickReason(BOActionActivity action, int which) {
        // The reset before the tap means only a chooser opened by this tap can end the wait.
        ShadowAlertDialog.reset();
        AppDriver.tap(action, "失败原因");
        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    /** The note box of the failed-close screen. */
    private static EditText noteBox(BOActionActivity action) {
        // The label's root view is the window's root, so this returns the first view with that id
        // in the whole screen.
        return (EditText) AppDriver.findText(action.getWindow().getDecorView(), "失败说明").getRootView()
                .findViewById(R.id.bo_view_text_view);
    }
}
