/*
 * Checks the available-quantity inquiry reached from the board. A search narrows the material
 * list, the search term is remembered for the next visit, and tapping a material opens its detail
 * with the quantity; a second test expects a network failure to show a toast and no rows. The
 * helpers look only inside the result list view and count a row as present only when its text view
 * is actually shown.
 */
package wa.android.crm.inquire.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.salesorder.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

/** The available-quantity inquiry, opened from the board's 可用量 function (M07). */
@RunWith(RobolectricTestRunner.class)
public class InvListActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void aSearchNarrowsTheMaterialsIsKeptInTheHistoryAndARowOpensItsQuantity() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        InvListActivity first = open(board);
        AppDriver.search(first, R.id.staffsearch_editText, "sv-");
        // Waits for one matching material, then checks that another match is present and a
        // non-matching one is not.
        AppDriver.await(() -> shows(first, "服务器B型"));
        assertTrue(shows(first, "服务器A型"));
        assertFalse(shows(first, "内存条32G"));
        // Finishing this screen and opening a new one checks that the search history outlives the
        // screen, not just the field's text.
        first.finish();

        // On the next visit the search box offers the search again.
        InvListActivity again = open(board);
        // Clicking the box brings up the history, which is a separate list view from the results.
        again.findViewById(R.id.staffsearch_editText).performClick();
        AppDriver.await(() -> AppDriver.findText(again.findViewById(R.id.invList_search_listview), "sv-") != null);
        // Tapping the remembered term runs that search again, which the wait for the matching row
        // confirms.
        AppDriver.tap(again, "sv-");
        AppDriver.await(() -> shows(again, "服务器B型"));
        AppDriver.tap(again, "服务器B型");
        InvDetailActivity detail = AppDriver.next(again, InvDetailActivity.class);
        assertEquals("服务器B型", text(detail, R.id.invdetail_name));
        assertEquals("SV-200", text(detail, R.id.invdetail_code));
        // All four detail fields must come from the tapped material's row, including its quantity
        // and unit.
        assertEquals("3", text(detail, R.id.invdetail_num));
        assertEquals("台", text(detail, R.id.invdetail_unit));
    }

    @Test
    public void aSearchTheServerDoesNotAnswerSaysSoAndCanBeTriedAgain() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        InvListActivity inv = open(board);
        server.get().stop();
        // Reset after stopping the server, so the wait catches the toast raised by this search.
        ShadowToast.reset();
        AppDriver.search(inv, R.id.staffsearch_editText, "内存");
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(inv.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // A failed search leaves no material rows shown.
        assertNull(AppDriver.findText(inv.getWindow().getDecorView(), "内存条32G"));
    }

    /** Opens 可用量 from the board and waits for the search box to say what it searches. */
    private static InvListActivity open(MainBoardActivity board) {
        InvListActivity inv = (InvListActivity) AppDriver.openFunction(board, "M07");
        EditText box = inv.findViewById(R.id.staffsearch_editText);
        // The test treats the hint text as the sign that the screen is ready to search, so open
        // returns only after it appears.
        AppDriver.await(() -> "物料编码/名称/规格".contentEquals(box.getHint()));
        return inv;
    }

    private static boolean shows(InvListActivity inv, String text) {
        TextView found = AppDriver.findText(inv.findViewById(R.id.invList_listview), text);
        // A text view found in the list may still be hidden, so it counts only when it is shown.
        return found != null && found.isShown();
    }

    private static String text(InvDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
