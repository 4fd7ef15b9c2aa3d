/*
 * Opens records of each generic object type from its function's list and checks the common detail
 * screen. Each case checks a value beside a group label and, for some types, the count beside a
 * related type under 相关信息. It also checks that the no-data view stays hidden. The other two tests
 * make the detail request fail, once by deleting the record after it was tapped and once by
 * stopping the server, and expect the no-data view and a toast.
 */
package wa.android.crm.commonform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class CFDetailActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void eachObjectTypeOpensFromItsListWithItsGroupsAndRelatedRecords() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        // function, record, a label of its groups and its value, a related type and its count
        String[][] cases = {
            {"CA330002", "北京华信科技有限公司", "行业", "信息技术", "联系人", "2"},
            {"CA211010", "华信机房扩容", "销售阶段", "需求确认", "行动", "1"},
            {"CA210002", "吴先生", "公司", "东方物流", null, null},
            {"CA330200", "刘经理", "职务", "采购经理", null, null},
            {"CA010008", "拜访华信采购", "关联对象名称", "华信机房扩容", null, null},
            {"CA450001", "满意度调查", "说明", "总体满意。", null, null},
            {"CA402000", "服务器故障报修", "联系人", "马工", null, null},
            {"CA213000", "HK202612001", "金额", "70000", null, null},
            {"CA340020", "XF202612001", "协访部门", "服务部", null, null},
        };
        // Each case is a row of the table above; its function code doubles as the assertion
        // message, so a failure names the type.
        for (String[] c : cases) {
            Activity list = AppDriver.openFunction(board, c[0]);
            AppDriver.tapRecord(list, c[1]);
            Activity detail = AppDriver.started();
            // The detail fills from the server after it starts, so the wait is for the label's
            // value to appear.
            AppDriver.await(() -> AppDriver.valueBeside(detail, c[2]) != null);
            assertEquals(c[0], c[3], AppDriver.valueBeside(detail, c[2]));
            // Only the first two cases check related records; the others leave both of those
            // columns null.
            if (c[4] != null) {
                AppDriver.await(() -> AppDriver.findText(detail.getWindow().getDecorView(), "相关信息") != null);
                assertEquals(c[0], c[5], AppDriver.valueBeside(detail, c[4]));
            }
            assertEquals(View.GONE, detail.findViewById(R.id.cfd_nodata).getVisibility());
        }
    }

    @Test
    public void aRecordGoneFromTheServerShowsTheNoDataView() {
        Activity list = AppDriver.openFunction(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "CA210002");
        AppDriver.tapRecord(list, "吴先生");
        // The record is removed before the detail is taken and awaited, so the detail's request
        // finds nothing.
        server.get().deleteRecord("ld1");
        Activity detail = AppDriver.started();
        AppDriver.await(() -> detail.findViewById(R.id.cfd_nodata).getVisibility() == View.VISIBLE);
        // flag 1 from the server comes as what 5, its desc shown
        assertEquals("数据不存在或已被删除", ShadowToast.getTextOfLatestToast());
        // No field values are shown for a missing record.
        assertNull(AppDriver.valueBeside(detail, "公司"));
    }

    @Test
    public void aFailedRequestShowsTheNoDataView() {
        Activity list = AppDriver.openFunction(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "CA210002");
        AppDriver.tapRecord(list, "吴先生");
        server.get().stop();
        Activity detail = AppDriver.started();
        // what -10
        AppDriver.await(() -> detail.findViewById(R.id.cfd_nodata).getVisibility() == View.VISIBLE);
        assertEquals(detail.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
