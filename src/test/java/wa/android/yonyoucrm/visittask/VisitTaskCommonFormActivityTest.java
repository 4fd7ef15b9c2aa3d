package wa.android.yonyoucrm.visittask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.libs.commonform.util.Constants;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class VisitTaskCommonFormActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** The schedule edit of visit id, as the visit tab's work item opens it; once its values are shown. */
    private VisitTaskCommonFormActivity open(String id) {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        Intent intent = new Intent(board, VisitTaskCommonFormActivity.class);
        intent.putExtra("funinfo", Constants.getInfoInstance(board, "CA330002"));
        intent.putExtra("rl_funinfo", Constants.getInfoInstance(board, "CA330002"));
        intent.putExtra("type", "10");
        intent.putExtra("objectname", "Action");
        intent.putExtra("isdelete", true);
        intent.putExtra("id", id);
        intent.putExtra("name", "日程");
        intent.putExtra("title", "日程编辑");
        VisitTaskCommonFormActivity form = Robolectric.buildActivity(VisitTaskCommonFormActivity.class, intent).setup().get();
        AppDriver.await(() -> AppDriver.field(form, "visitpurpose") != null);
        return form;
    }

    private static void save(Activity form) {
        ViewGroup fields = (ViewGroup) AppDriver.field(form, "vname").getParent();
        if (fields.getFocusedChild() != null) {
            AppDriver.tap(form, "保存");
        }
        AppDriver.tap(form, "保存");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** H9: the schedule loads with its values, is edited and saved to the server. */
    @Test
    public void aScheduleIsLoadedEditedAndSaved() {
        VisitTaskCommonFormActivity form = open("vs1");
        assertEquals("华信季度回访", AppDriver.textBox(AppDriver.field(form, "vname")).getText().toString());
        assertEquals("北京华信科技有限公司", AppDriver.field(form, "pk_account_vname").getShowData());
        AppDriver.textBox(AppDriver.field(form, "vname")).setText("华信年度回访");
        AppDriver.textBox(AppDriver.field(form, "visitpurpose")).setText("续签合同");
        save(form);
        AppDriver.await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("华信年度回访", server.get().recordField("vs1", "vname"));
        assertEquals("续签合同", server.get().recordField("vs1", "visitpurpose"));
        assertEquals("北京华信科技有限公司", server.get().recordField("vs1", "pk_account_vname"));
    }

    /** H9: the delete button removes the schedule and closes with result 17. */
    @Test
    public void aScheduleIsDeleted() {
        VisitTaskCommonFormActivity form = open("vs2");
        AppDriver.tap(form, "删除");
        AppDriver.await(form::isFinishing);
        assertEquals(17, shadowOf(form).getResultCode());
        assertFalse(server.get().recordIds("10").contains("vs2"));
    }

    /** Code 5: a save the server refuses (the schedule was deleted meanwhile) shows why; the form stays. */
    @Test
    public void aRefusedSaveIsShown() {
        VisitTaskCommonFormActivity form = open("vs1");
        AppDriver.textBox(AppDriver.field(form, "visitpurpose")).setText("续签合同");
        server.get().deleteRecord("vs1");
        save(form);
        AppDriver.await(() -> "数据不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }
}
