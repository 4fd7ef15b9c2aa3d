/*
 * Checks the material picker reached from an order form. Searching lists materials, and tapping a
 * stock line loads the stock. Only rows with both a quantity and a price are returned under
 * "refervalue", whether the picker is left by the title bar's right button or by Back with the
 * neutral answer. Another test saves a service order holding a material and expects the picker to
 * list that material alone before any search. row and type walk the row layout by position, so
 * each row must hold its name and stock line in child 0 and its quantity and price boxes in child
 * 1.
 */
package wa.android.libs.commonform.view.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import wa.android.common.AppDriver;
import wa.android.crm.customer.activity.CustomerNewFormActivity;
import wa.android.crm.serviceorder.activity.ServiceOrderDetailActivity;
import wa.android.libs.commonform.data.MaterialArchiveVO;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

/** The material picker, opened from the order form's 选择物料 (the form opened from an opportunity). */
@RunWith(RobolectricTestRunner.class)
public class MaterialReferValuesActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void searchShowsStockAndOkReturnsTheRowsWithQuantityAndPrice() {
        MaterialReferValuesActivity picker = open(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"));
        AppDriver.search(picker, "服务器");
        AppDriver.await(() -> AppDriver.findText(picker.getWindow().getDecorView(), "服务器B型") != null);
        ViewGroup a = row(picker, "服务器A型");
        // The stock text is the second view of the row's first child, beside the name.
        TextView stock = (TextView) ((ViewGroup) a.getChildAt(0)).getChildAt(1);
        stock.performClick();
        // After the tap the stock text must read 12台 before the boxes are filled.
        AppDriver.await(() -> "12台".contentEquals(stock.getText()));
        type(a, 0, "2");
        type(a, 1, "34000");
        type(row(picker, "服务器B型"), 0, "1");
        // Row B had a quantity that is now cleared, so it ends with both boxes empty and must be
        // left out.
        type(row(picker, "服务器B型"), 0, "");

        // The right button returns at once, so the result is read without waiting for the picker
        // to finish.
        picker.findViewById(R.id.tasktitlepanel_rightBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        @SuppressWarnings("unchecked")
        List<MaterialArchiveVO> picked = (List<MaterialArchiveVO>) shadowOf(picker).getResultIntent()
                .getSerializableExtra("refervalue");
        // Of rows A and B only A has both a quantity and a price, so one item comes back, with its
        // values as the typed strings.
        assertEquals(1, picked.size());
        assertEquals("m1", picked.get(0).getId());
        assertEquals("2", picked.get(0).getStr_num());
        assertEquals("34000", picked.get(0).getStr_price());
    }

    @Test
    public void backWithAHalfFilledRowStillSavesTheFullOnes() {
        MaterialReferValuesActivity picker = open(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"));
        AppDriver.search(picker, "服务器");
        AppDriver.await(() -> AppDriver.findText(picker.getWindow().getDecorView(), "服务器B型") != null);
        type(row(picker, "服务器A型"), 0, "2");
        type(row(picker, "服务器A型"), 1, "34000");
        // Row B keeps quantity 1 but has no price, which is the half-filled case.
        type(row(picker, "服务器B型"), 0, "1");

        picker.onBackPressed();
        // The neutral button of the Back dialog keeps the filled rows: B is dropped and only A
        // (m1) comes back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppDriver.await(picker::isFinishing);
        @SuppressWarnings("unchecked")
        List<MaterialArchiveVO> picked = (List<MaterialArchiveVO>) shadowOf(picker).getResultIntent()
                .getSerializableExtra("refervalue");
        assertEquals(1, picked.size());
        assertEquals("m1", picked.get(0).getId());
    }

    @Test
    public void theMaterialsOfTheLastSavedFormAreListedFirst() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        CustomerNewFormActivity form = AppDriver.editFromList(board, "服务单", "服务器故障报修", ServiceOrderDetailActivity.class);
        AppDriver.await(() -> AppDriver.findText(form.getWindow().getDecorView(), "内存条32G") != null);
        form.findViewById(R.id.tasktitlepanel_rightBtn).performClick();
        // The right button is pressed twice because the test expects the form to finish only after
        // the second press.
        form.findViewById(R.id.tasktitlepanel_rightBtn).performClick();
        AppDriver.await(form::isFinishing);

        MaterialReferValuesActivity picker = open(board);
        ListView rows = picker.findViewById(R.id.Staff_list);
        // Rows are counted without the list's header and footer views, so exactly one material row
        // must show.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // The first data item sits right after the headers, so getHeaderViewsCount is its
        // position.
        assertEquals("内存条32G", ((MaterialArchiveVO) rows.getItemAtPosition(rows.getHeaderViewsCount())).getName());
    }

    @Test
    public void aSearchTheServerDoesNotAnswerShowsNoRows() {
        MaterialReferValuesActivity picker = open(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"));
        // The server is stopped before the search, so the query fails instead of returning rows.
        server.get().stop();
        AppDriver.search(picker, "服务器");
        // A failed search must hide the list and show the no-data panel, while the picker stays
        // open.
        AppDriver.await(() -> !picker.findViewById(R.id.Staff_list).isShown()
                && picker.findViewById(R.id.stafflist_nodataPanel).isShown());
        assertFalse(picker.isFinishing());
    }

    /** Board → 商机 → an opportunity → 新增订单: the order form's material picker. */
    private MaterialReferValuesActivity open(MainBoardActivity board) {
        Activity form = AppDriver.orderFormFromOpportunity(board, "华信机房扩容");
        form.findViewById(R.id.agentorder_add_materials).performClick();
        return AppDriver.next(form, MaterialReferValuesActivity.class);
    }

    /** The row of the material: its name and stock line, then its quantity and price boxes. */
    private static ViewGroup row(Activity picker, String name) {
        // The name's text view sits two levels below the row, so its parent's parent is the row.
        return (ViewGroup) AppDriver.findText(picker.getWindow().getDecorView(), name).getParent().getParent();
    }

    private static void type(ViewGroup row, int box, String text) {
        ((EditText) ((ViewGroup) row.getChildAt(1)).getChildAt(box)).setText(text);
    }
}
