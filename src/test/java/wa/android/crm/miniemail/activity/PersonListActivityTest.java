/*
 * Checks the mail recipient picker started straight from an intent. People are found by a number
 * search, ticked by tapping their rows, and returned as a list when the title's right button is
 * pressed. Ticking toggles, so a person ticked twice drops out, and the returned list follows the
 * order of the ticks still standing. A failed search swaps the list for the no-data panel.
 */
package wa.android.crm.miniemail.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wa.android.common.AppDriver;
import wa.android.nc631.message.data.PersonVO;
import wa.android.yonyoucrm.R;

/** The mail's recipient picker; nothing in the tree opens it yet, so it starts as its opener would. */
@RunWith(RobolectricTestRunner.class)
public class PersonListActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void searchingAndTickingSeveralPeopleReturnsThemAll() {
        PersonListActivity picker = open();
        AppDriver.search(picker, "1380000");
        AppDriver.await(() -> AppDriver.findText(picker.getWindow().getDecorView(), "孙七") != null);
        tick(picker, "王五");
        tick(picker, "孙七");
        // The second tick on this person unticks them, so only the other two are expected back.
        tick(picker, "王五");
        tick(picker, "周八");
        picker.findViewById(R.id.common_title_crm_rightbtn).performClick();
        // The picker returns result code 1 with the personlist extra, and the name order checked
        // below is the order of ticking.
        assertEquals(1, shadowOf(picker).getResultCode());
        @SuppressWarnings("unchecked")
        List<PersonVO> people = (List<PersonVO>) shadowOf(picker).getResultIntent().getSerializableExtra("personlist");
        List<String> names = new ArrayList<>();
        for (PersonVO p : people) {
            names.add(p.getName());
        }
        assertEquals(List.of("孙七", "周八"), names);
    }

    @Test
    public void aSearchTheServerDoesNotAnswerShowsNoRows() {
        PersonListActivity picker = open();
        // With the server stopped, the search finds no rows and the screen shows its empty state
        // instead of the list.
        server.get().stop();
        AppDriver.search(picker, "王");
        AppDriver.await(() -> picker.findViewById(R.id.stafflist_nodataPanel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, picker.findViewById(R.id.Staff_list).getVisibility());
    }

    /** Taps the person's row, wherever the list has scrolled it, once the list is laid out again. */
    private static void tick(PersonListActivity picker, String name) {
        ListView list = picker.findViewById(R.id.Staff_list);
        // Waits for rows before every tick, because the list may have been refilled.
        AppDriver.await(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Matches on the adapter's PersonVO rather than on visible text, so rows scrolled off
            // screen are found too.
            if (item instanceof PersonVO && name.equals(((PersonVO) item).getName())) {
                // performItemClick with a null view runs the list's item-click listener for that
                // position, as a real tap would.
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // A name that is not in the list fails the test, with the name as the message.
        throw new AssertionError(name);
    }

    private PersonListActivity open() {
        AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        return Robolectric.buildActivity(PersonListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonListActivity.class)).setup().get();
    }
}
