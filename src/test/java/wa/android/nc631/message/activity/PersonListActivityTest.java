/*
 * Tests the person picker opened from the owner field of a new customer form. A search and a tap
 * return the chosen person under "person" with result code 1. Returning that result to the form
 * sets the field's value to the person's id. On a second opening, the person picked last is
 * expected to be listed first, before any search.
 */
package wa.android.nc631.message.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import wa.android.common.AppDriver;
import wa.android.crm.customer.activity.CustomerNewFormActivity;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.nc631.message.data.PersonVO;
import wa.android.yonyoucrm.R;

@RunWith(RobolectricTestRunner.class)
public class PersonListActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void searchingAndPickingAPersonFillsTheOwner() {
        CustomerNewFormActivity form = AppDriver.addFromList(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "客户");
        AbsCommonFormView owner = AppDriver.field(form, "owner_user_name");
        owner.performClick();
        PersonListActivity picker = AppDriver.next(form, PersonListActivity.class);
        AppDriver.search(picker, "王");
        AppDriver.await(() -> AppDriver.findText(picker.getWindow().getDecorView(), "王五") != null);
        AppDriver.tap(picker, "王五");
        // The picker finishes with result code 1, not RESULT_OK.
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals("1003", ((PersonVO) shadowOf(picker).getResultIntent().getSerializableExtra("person")).getId());
        AppDriver.returnResult(form, owner.getId(), picker);
        // The field stores the person's id, 1003, not the name shown.
        assertEquals("1003", owner.getValue().getValue());
    }

    @Test
    public void theLastPicksAreOfferedFirstNextTime() {
        CustomerNewFormActivity form = AppDriver.addFromList(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "客户");
        AbsCommonFormView owner = AppDriver.field(form, "owner_user_name");
        owner.performClick();
        // The picker is built from the intent the form started and kept as a controller, so it can
        // be taken through pause, stop and destroy.
        ActivityController<PersonListActivity> first =
                Robolectric.buildActivity(PersonListActivity.class, shadowOf(form).getNextStartedActivity()).setup();
        AppDriver.search(first.get(), "赵");
        AppDriver.await(() -> AppDriver.findText(first.get().getWindow().getDecorView(), "赵六") != null);
        AppDriver.tap(first.get(), "赵六");
        // The first picker is ended before the second opens, so the recent pick must outlive the
        // activity that made it.
        first.pause().stop().destroy();

        owner.performClick();
        PersonListActivity again = AppDriver.next(form, PersonListActivity.class);
        ListView list = again.findViewById(R.id.Staff_list);
        // With no search made, the first item after the headers must be the person picked last.
        assertEquals("赵六", ((PersonVO) list.getAdapter().getItem(list.getHeaderViewsCount())).getName());
    }
}
