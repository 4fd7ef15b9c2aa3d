/*
 * Drives the colleague list of function M16 end to end against the server replacement: each test
 * logs in from the launcher, opens M16 from the board grid and waits for the people to arrive.
 * Rows are read through the list's adapter as PersonVO items, and taps go through performItemClick
 * with the header rows counted in. The recent list is read back through ReadAndWritePerson under
 * the seed user's key, newest first. Two of the tests start their own server from an edited seed
 * and stop it in finally.
 */
package wa.android.Contacts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;
import wa.android.Contacts.data.PersonVO;
import wa.android.Contacts.utils.ReadAndWritePerson;
import wa.android.common.AppDriver;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.contacts.R;
import wa.android.libs.sidebar.SideBarView;
import wa.android.yonyoucrm.activity.MainBoardActivity;

/** The address book's department people, opened from the board's 同事 function (M16). */
@RunWith(RobolectricTestRunner.class)
public class DeptPsnListActivityTest {

    /** The recent list of the seed user 张三 (1001). */
    private static final String RECENT = "最近查看1001";

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void theUsersDepartmentInPinyinOrderTheIndexJumpsAndARowOpensThePersonAndEntersTheRecentList() {
        // Adds 14 people to department d11, with ids "2" + i (20 to 213), whose names begin with
        // different initials; one name is Latin and one starts with a digit.
        CrmServer big = AppDriver.serverWith(seed -> {
            JsonArray people = seed.getAsJsonArray("people");
            String[] names = {"李雷", "安然", "陈晨", "刘洋", "马丽", "白雪", "丁一", "方芳", "高峰", "黄河", "金鑫", "孔明", "Tom", "8号"};
            for (int i = 0; i < names.length; i++) {
                JsonObject p = new JsonObject();
                p.addProperty("id", "2" + i);
                p.addProperty("name", names[i]);
                p.addProperty("dept", "d11");
                p.addProperty("phone", "1390000000" + i);
                people.add(p);
            }
        });
        try {
            DeptPsnListActivity list = open(big);
            ListView rows = list.findViewById(R.id.list);
            // The people are sorted by the pinyin initial of their names; a Latin name sorts under
            // its own letter among them, and the name starting with a digit comes last.
            assertEquals(List.of("安然", "白雪", "陈晨", "丁一", "方芳", "高峰", "黄河", "金鑫", "孔明", "李雷", "刘洋",
                    "马丽", "Tom", "王五", "张三", "8号"), names(rows));

            // Touching D on the index shows the list from 丁一 (row 4 under the header) and the letter.
            SideBarView bar = list.findViewById(R.id.sidebar);
            // Robolectric's fonts have no height, so the bar measures 0: give it a device's 28 rows.
            bar.layout(bar.getLeft(), 0, bar.getRight(), 28 * 20);
            // With 28 entries in 560 px, each letter gets 20 px, so the touch lands in the middle
            // of D's slot at (index + 0.5) * 20.
            float y = (SideBarView.data.indexOf("D") + 0.5f) * 20;
            bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
            AppDriver.await(() -> rows.getFirstVisiblePosition() == 4);
            // The touched letter is echoed in the dialog text view.
            assertEquals("D", ((TextView) list.findViewById(R.id.dialog)).getText().toString());

            tapPerson(rows, "王五");
            PersonDetailActivity detail = AppDriver.next(list, PersonDetailActivity.class);
            // The detail fills in only after the server answers, so the wait is on a field that
            // appears only then.
            AppDriver.await(() -> "wangwu".equals(AppDriver.valueBeside(detail, "编码")));
            assertEquals("销售一部", AppDriver.valueBeside(detail, "部门"));
            assertEquals("wangwu@example.com", AppDriver.valueBeside(detail, "邮箱"));
            // The detail is handed the function info of M16, the code it was opened from.
            assertEquals("M16", ((FunInfoVO) detail.getIntent().getSerializableExtra("funinfo")).getFuncode());
            tapPerson(rows, "张三");
            AppDriver.next(list, PersonDetailActivity.class);
            // Opening the same person a second time keeps a single entry for them, so the list is
            // 1001 then 1003, newest first.
            tapPerson(rows, "张三");
            AppDriver.next(list, PersonDetailActivity.class);
            assertEquals(List.of("1001", "1003"), recent(list));
            // A person further down the list moves to the top instead of being listed twice.
            tapPerson(rows, "王五");
            AppDriver.next(list, PersonDetailActivity.class);
            assertEquals(List.of("1003", "1001"), recent(list));
        } finally {
            big.stop();
        }
    }

    @Test
    public void theRecentListKeepsTheLatest25() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        List<PersonVO> full = new ArrayList<PersonVO>();
        for (int i = 0; i < 25; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("psnid", "p" + i);
            PersonVO person = new PersonVO();
            person.setAttributes(map);
            full.add(person);
        }
        // Fills the stored recent list with 25 entries, p0 newest through p24 oldest, before the
        // screen reads it.
        ReadAndWritePerson.setPerson(board, full, RECENT);
        DeptPsnListActivity list = (DeptPsnListActivity) AppDriver.openFunction(board, "M16");
        ListView rows = list.findViewById(R.id.list);
        // The unedited seed has two people in the user's department, so two rows means the list
        // has loaded.
        AppDriver.await(() -> names(rows).size() == 2);
        tapPerson(rows, "王五");
        List<String> recent = recent(list);
        assertEquals(25, recent.size());
        // Adding 1003 makes 26 entries; the list is cut back to 25 by dropping the oldest, p24, so
        // p23 ends it.
        assertEquals("1003", recent.get(0));
        assertEquals("p23", recent.get(24));
    }

    @Test
    public void aRowsLocateButtonAsksTheServerToFindThePerson() {
        DeptPsnListActivity list = open(server.get());
        ListView rows = list.findViewById(R.id.list);
        ShadowToast.reset();
        // The row is built by the adapter and its locate button clicked directly, not through a
        // list item click.
        rowOf(rows, "王五").findViewById(R.id.phonebook_locate).performClick();
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("已向王五发送定位请求", ShadowToast.getTextOfLatestToast());
        // The server records the request as a PersonSearch call whose psnid is the tapped person's
        // id.
        List<String> asked = server.get().recordIds("PersonSearch");
        assertEquals(1, asked.size());
        assertEquals("1003", server.get().recordField(asked.get(0), "psnid"));
    }

    @Test
    public void aRefusalAndALostServerAreToldAndLeaveTheListEmpty() {
        CrmServer noDept = AppDriver.serverWith(seed -> {
            for (JsonElement p : seed.getAsJsonArray("people")) {
                // Blanks the seed user's department so that the server refuses the list.
                if ("1001".equals(p.getAsJsonObject().get("id").getAsString())) p.getAsJsonObject().addProperty("dept", "");
            }
        });
        try {
            MainBoardActivity board = AppDriver.loginToBoard(noDept, "zhangsan", "123456");
            ShadowToast.reset();
            DeptPsnListActivity list = (DeptPsnListActivity) AppDriver.openFunction(board, "M16");
            AppDriver.await(() -> ShadowToast.getLatestToast() != null);
            assertEquals("当前用户不属于任何部门", ShadowToast.getTextOfLatestToast());
            assertEquals(0, names(list.findViewById(R.id.list)).size());

            // With the server stopped, opening M16 again fails on the network and shows the app's
            // network error text.
            noDept.stop();
            ShadowToast.reset();
            DeptPsnListActivity lost = (DeptPsnListActivity) AppDriver.openFunction(board, "M16");
            AppDriver.await(() -> ShadowToast.getLatestToast() != null);
            assertEquals(lost.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        } finally {
            noDept.stop();
        }
    }

    /** Logs in as 张三, opens 同事 from the board and waits for the people. */
    private static DeptPsnListActivity open(CrmServer server) {
        MainBoardActivity board = AppDriver.loginToBoard(server, "zhangsan", "123456");
        DeptPsnListActivity list = (DeptPsnListActivity) AppDriver.openFunction(board, "M16");
        ListView rows = list.findViewById(R.id.list);
        AppDriver.await(() -> !names(rows).isEmpty());
        return list;
    }

    /** The names of the people rows, top to bottom. */
    private static List<String> names(ListView rows) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            Object item = rows.getItemAtPosition(i);
            // Only PersonVO items count, so headers and other non-person rows are skipped; the
            // name shown is the display value of the person's first item.
            if (item instanceof PersonVO) {
                names.add(((PersonVO) item).getItemlist().get(0).getDisplayvalue());
            }
        }
        return names;
    }

    private static void tapPerson(ListView rows, String name) {
        // names leaves out the header rows, so their count is added back to get the list position.
        int position = names(rows).indexOf(name) + rows.getHeaderViewsCount();
        rows.performItemClick(null, position, rows.getItemIdAtPosition(position));
    }

    /** The row showing the person, made by the list's adapter. */
    private static View rowOf(ListView rows, String name) {
        int position = names(rows).indexOf(name) + rows.getHeaderViewsCount();
        // A fresh row is made with no view to reuse, so it exists even when the list has not laid
        // out that position.
        View row = rows.getAdapter().getView(position, null, rows);
        assertNotNull(AppDriver.findText(row, name));
        return row;
    }

    private static List<String> recent(DeptPsnListActivity list) {
        // Idles the main looper first so that work posted by the tap has run before the stored
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ids = new ArrayList<String>();
        for (PersonVO p : ReadAndWritePerson.getPerson(list, RECENT)) {
            ids.add(p.getPsnid());
        }
        return ids;
    }
}
