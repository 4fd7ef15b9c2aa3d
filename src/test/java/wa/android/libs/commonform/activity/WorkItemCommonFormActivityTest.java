/*
 * Exercises the work-item form from opening through saving, the approval choice and local drafts,
 * all against the rule's test server. open logs in and keeps the board for the draft test's
 * navigation. It starts the form with a visit id and waits until the 工作内容 label appears. text and
 * fields reach the value boxes through the CommonFormLayout with id cf_main. saveAndAnswer holds
 * the save path shared by the two approval tests and returns the id of the single record the
 * server stored, so each test then checks only the approval status.
 */
package wa.android.libs.commonform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import wa.android.common.AppDriver;
import wa.android.crm.activity.CRMSettingActivity;
import wa.android.libs.cache.activity.CacheDataActivity;
import wa.android.libs.commonform.CommonFormLayout;
import wa.android.libs.commonform.util.Constants;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class WorkItemCommonFormActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /**
     * Set by open and used later by the draft test to navigate from the same board to the
     * settings.
     */
    private MainBoardActivity board;

    /** A new work item of visit vs1, as the visit's work-item grid opens it. */
    private WorkItemCommonFormActivity open() {
        board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        Intent intent = new Intent(board, WorkItemCommonFormActivity.class);
        intent.putExtra("funinfo", Constants.getInfoInstance(board, "CA330002"));
        intent.putExtra("type", "10");
        intent.putExtra("objectname", "WorkItem");
        // The id is the visit's id here, not a work item's, and the form creates a new item under
        // it.
        intent.putExtra("id", "vs1");
        intent.putExtra("title", "工作项");
        intent.putExtra("cusname", "北京华信科技有限公司");
        WorkItemCommonFormActivity form = Robolectric.buildActivity(WorkItemCommonFormActivity.class, intent).setup()
                .get();
        AppDriver.await(() -> AppDriver.findText(form.getWindow().getDecorView(), "工作内容") != null);
        return form;
    }

    /**
     * Looks the key up only in the first header group, so a key outside that group would not be
     * found.
     */
    private static EditText text(Activity form, String key) {
        return AppDriver.textBox(fields(form).getHeaderGroupList().get(0).findViewByItemKey(key));
    }

    private static CommonFormLayout fields(Activity form) {
        return (CommonFormLayout) form.findViewById(R.id.cf_main);
    }

    /** Fills the work item, submits it and answers the server's question with button. */
    private String saveAndAnswer(WorkItemCommonFormActivity form, int button) {
        text(form, "vname").setText("回访纪要");
        AppDriver.submitForm(form, fields(form));
        // The dialog is matched by its message so that an earlier dialog cannot satisfy the wait.
        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "保存成功，是否提交审批？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // BUTTON_POSITIVE and BUTTON_NEGATIVE select the two outcomes. Both must still finish the
        // form with RESULT_OK and leave one stored record.
        ask.getButton(button).performClick();
        AppDriver.await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        List<String> ids = server.get().recordIds("WorkItem");
        // Exactly one record shows the save happened once, whichever answer was given.
        assertEquals(1, ids.size());
        assertEquals("回访纪要", server.get().recordField(ids.get(0), "vname"));
        return ids.get(0);
    }

    /** The saved work item goes to approval when the user chooses 提交审批. */
    @Test
    public void submitsTheSavedItemForApproval() {
        String id = saveAndAnswer(open(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("审批中", server.get().recordField(id, "vapprovestatus"));
    }

    /** 仅保存 keeps the saved item out of approval. */
    @Test
    public void saveOnlyDoesNotSubmit() {
        String id = saveAndAnswer(open(), DialogInterface.BUTTON_NEGATIVE);
        // Saving without submitting leaves the approval field as an empty string.
        assertEquals("", server.get().recordField(id, "vapprovestatus"));
    }

    /** 暂存 keeps a draft that the settings' local drafts list shows and reopens with its values. */
    @Test
    public void aDraftIsListedInTheSettingsAndReopens() {
        WorkItemCommonFormActivity form = open();
        text(form, "vname").setText("待补充的纪要");
        AppDriver.tap(form, "暂存");
        // The form finishes straight after the tap, with no wait, and no record reaches the
        // server.
        assertTrue(form.isFinishing());
        assertTrue(server.get().recordIds("WorkItem").isEmpty());

        AppDriver.tap(board, "设置");
        CRMSettingActivity settings = AppDriver.next(board, CRMSettingActivity.class);
        AppDriver.tap(settings, "本地暂存");
        CacheDataActivity drafts = AppDriver.next(settings, CacheDataActivity.class);
        // The draft row's text joins the form title and the customer name with a newline, and the
        // tap below uses the same text to reopen it.
        assertNotNull(AppDriver.findText(drafts.getWindow().getDecorView(), "工作项\n北京华信科技有限公司"));
        AppDriver.tap(drafts, "工作项\n北京华信科技有限公司");
        WorkItemCommonFormActivity draft = AppDriver.next(drafts, WorkItemCommonFormActivity.class);
        assertEquals("待补充的纪要", text(draft, "vname").getText().toString());
        // Reopening restores the title as well as the field value.
        assertEquals("工作项", ((android.widget.TextView) draft.findViewById(R.id.addtitle)).getText().toString());
    }
}
