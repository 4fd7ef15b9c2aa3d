package wa.android.crm.opportunity.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wa.android.common.AppDriver;
import wa.android.crm.commonform.data.MajorObjectVO;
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
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppDriver.await(() -> "共1条".contentEquals(total.getText()));
        assertEquals("bo1", row(rows, 0).getId());

        AppDriver.tap(list, "进行中");
        AppDriver.await(() -> "共2条".contentEquals(total.getText()));
        assertEquals("bo2", row(rows, 0).getId());

        int position = 1 + rows.getHeaderViewsCount();
        rows.performItemClick(null, position, rows.getAdapter().getItemId(position));
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(BODetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("bo1", detail.getStringExtra("id"));
    }

    /** The probability shows red below its stage's standard, yellow at it and green above it. */
    @Test
    public void probabilityIsColouredAgainstTheStage() {
        server.get().setRecordField("bo1", "nprobability", "20");
        server.get().setRecordField("bo2", "nprobability", "80");
        BOObjectListActivity list = open();
        ListView rows = list.findViewById(R.id.Staff_list);
        AppDriver.await(() -> "共3条".contentEquals(((TextView) list.findViewById(R.id.totalnum)).getText()));
        TextView bo2 = probability(rows, 0), bo1 = probability(rows, 1), bo3 = probability(rows, 2);
        assertEquals("80%", bo2.getText().toString());
        assertEquals(Color.parseColor("#77df77"), bo2.getCurrentTextColor());
        assertEquals(Color.parseColor("#ff6666"), bo1.getCurrentTextColor());
        assertEquals(Color.parseColor("#f7d117"), bo3.getCurrentTextColor());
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
        return rows.getAdapter().getView(i + rows.getHeaderViewsCount(), null, rows).findViewById(R.id.num);
    }
}
