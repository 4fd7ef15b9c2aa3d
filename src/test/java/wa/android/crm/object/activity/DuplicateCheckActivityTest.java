/*
 * Drives the customer list's duplicate-check screen under Robolectric against the server held by
 * the rule. It logs in, opens the customer list and waits for the check button to become visible
 * before clicking it. It then types two names into the check screen and presses search for each.
 * Each search waits on the result text instead of asserting at once. One name must find a single
 * similar record, cu1, and the other must report no duplicates.
 */
package wa.android.crm.object.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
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
public class DuplicateCheckActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** O6: the customer list's duplicate-check button; a name finds its matches, another none. */
    @Test
    public void searchesByNameAndShowsMatches() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        AppDriver.tap(board, "客户");
        MajorObjectListActivity list = AppDriver.next(board, MajorObjectListActivity.class);
        View button = list.findViewById(R.id.tasktitlepanel_duplicateCheckBtn);
        // The button is clicked only once it is visible, so the click reaches a list that has
        // finished setting up its title panel.
        AppDriver.await(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        DuplicateCheckActivity check = AppDriver.next(list, DuplicateCheckActivity.class);
        TextView result = check.findViewById(R.id.duplicate_check_result);
        ListView rows = check.findViewById(R.id.duplicate_check_list);

        AppDriver.type(check, R.id.duplicate_check_edit, "华信");
        check.findViewById(R.id.duplicate_check_search).performClick();
        AppDriver.await(() -> "找到1条相似记录".contentEquals(result.getText()));
        // The adapter also counts header views, so the first match sits at getHeaderViewsCount()
        // and not at 0.
        assertEquals("cu1", ((MajorObjectVO) rows.getAdapter().getItem(rows.getHeaderViewsCount())).getId());

        // The same screen and edit box are reused, so the second search must replace the first
        // result text for the wait to end.
        AppDriver.type(check, R.id.duplicate_check_edit, "东方");
        check.findViewById(R.id.duplicate_check_search).performClick();
        AppDriver.await(() -> "没有重复的记录".contentEquals(result.getText()));
    }
}
