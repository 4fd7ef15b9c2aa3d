/*
 * Robolectric tests that drive the customer detail screen: each one logs into the board, opens a
 * customer from the 客户 list, and checks the header and tab pages once the server's replies have
 * filled them. The first two tests build their own server from a seed edited in a lambda, and they
 * stop it in finally. The last two tests use the rule's server. The private helpers reach into the
 * screen: page takes a tab's fragment by its index, row builds an adapter row, group finds a
 * related group by its title view, and text reads a TextView by id.
 */
package wa.android.crm.customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;
import wa.android.common.AppDriver;
import wa.android.crm.contact.activity.ContactDetailActivity;
import wa.android.crm.agentorder.activity.OrderDetailActivity;
import wa.android.crm.customer.adapter.ItemDetailGroup;
import wa.android.crm.customer.dataprovider.CustomerTabsProvider;
import wa.android.crm.object.activity.MajorObjectListActivity;
import wa.android.yonyoucrm.R;

@RunWith(RobolectricTestRunner.class)
public class CustomerDetailActivityTest {

    /**
     * The rule's server serves the tests that do not seed their own, and server.get() returns its
     * CrmServer.
     */
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** 客户 → a customer: its header, action records, related groups, sales orders and assist orders. */
    @Test
    public void aCustomerFromTheBoardShowsItsHeaderAndTabs() {
        // Adds to the seed for cu1, linked through pk_account_vname: six records of type "5", two
        // of type "3" and three of type "4". It also adds one SalesOrder, xs1.
        CrmServer more = AppDriver.serverWith(seed -> {
            JsonArray records = seed.getAsJsonArray("records");
            // i runs from 1 to 6, so dstartdate runs from 2026-11-01 to 2026-11-06, and each name
            // and note ends in i.
            for (int i = 1; i <= 6; i++) {
                records.add(record("5", "acx" + i, "{\"vname\":\"回访" + i + "\",\"dstartdate\":\"2026-11-0" + i
                        + "\",\"vnote\":\"纪要" + i + "\",\"pk_account_vname\":" + CU1 + "}"));
            }
            records.add(record("3", "ctx1", "{\"vname\":\"孙主任\",\"pk_account_vname\":" + CU1 + "}"));
            records.add(record("3", "ctx2", "{\"vname\":\"周助理\",\"pk_account_vname\":" + CU1 + "}"));
            for (int i = 1; i <= 3; i++) {
                records.add(record("4", "box" + i, "{\"vname\":\"华信二期" + i + "\",\"nprobability\":\"50\",\"pk_account_vname\":" + CU1 + "}"));
            }
            // asList() is a live view of the array, so removeIf drops the seeded SalesOrder
            // records in place and leaves xs1 as the only one.
            records.asList().removeIf(r -> "SalesOrder".equals(r.getAsJsonObject().get("type").getAsString()));
            records.add(record("SalesOrder", "xs1", "{\"vbillcode\":\"XS202612001\",\"customer\":" + CU1
                    + ",\"ordertype\":{\"pk\":\"ot1\",\"name\":\"普通订单\"},\"dbilldate\":\"2026-12-10\",\"ntotalmny\":\"70000\"}"));
        });
        // The extra server is stopped in finally, so it does not outlive a failed assertion.
        try {
            CustomerDetailActivity detail = openCustomer(more, "北京华信科技有限公司");
            // The phone line only appears with the detail reply, so waiting on it ensures that the
            // name and owner checks below read filled views.
            AppDriver.await(() -> "电话：010-62000001".contentEquals(text(detail, R.id.customer_phone)));
            assertEquals("北京华信科技有限公司", text(detail, R.id.customer_name));
            assertEquals("负责人：张三", text(detail, R.id.customer_owner));

            // 7 action records: a preview of 5, latest first, and 查看更多
            AppDriver.tap(detail, "行动记录");
            // page(detail, 0) relies on the fragments being added in tab order, and index 0 is the
            // 行动记录 page.
            ListView actions = page(detail, 0).findViewById(R.id.innerscrollview);
            // 6 rows are five records plus 查看更多. With 7 records on hand, the sixth one is held
            // back.
            AppDriver.await(() -> actions.getAdapter() != null && actions.getAdapter().getCount() == 6);
            // Row 0 is 拜访华信采购, which is not among the added records. Row 1 carries 纪要6, whose
            // 2026-11-06 date is the latest of the added ones.
            assertEquals("拜访华信采购", text(row(actions, 0), R.id.action_type));
            assertEquals("纪要6", text(row(actions, 1), R.id.action_desc));
            // The last row is a bare TextView rather than a record row, hence the direct cast.
            assertEquals("查看更多", ((TextView) row(actions, 5)).getText().toString());

            // related: 4 contacts show as 3 rows and 查看更多, which lists all 4; no leads
            AppDriver.tap(detail, "相关");
            // Index 1 is the 相关 page, whose content_page holds the ItemDetailGroups that group()
            // finds by title.
            ViewGroup groups = page(detail, 1).findViewById(R.id.content_page);
            AppDriver.await(() -> group(groups, "联系人") != null);
            ItemDetailGroup contacts = group(groups, "联系人");
            // 5 children are the title at index 0, three contact rows and 查看更多. There are 4
            // contacts: the two added here and two from the seed, 刘经理 among them.
            assertEquals(5, contacts.getChildCount());
            assertNotNull(AppDriver.findText(contacts, "刘经理"));
            // With no leads, child 1 of the 线索 group, right after its title, is the 暂无数据
            // placeholder.
            assertEquals("暂无数据", ((TextView) group(groups, "线索").getChildAt(1)).getText().toString());
            // 30% comes from a seeded opportunity, since the three added here carry 50.
            assertNotNull(AppDriver.findText(group(groups, "商机"), "30%"));
            AppDriver.findText(contacts, "查看更多").performClick();
            // The dialog is read right after the click with no wait.
            AlertDialog all = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(4, all.getListView().getAdapter().getCount());
            // Item 3, the last of the four, must start ContactDetailActivity with id ctx2.
            shadowOf(all).clickOnItem(3);
            Intent open = shadowOf(detail).getNextStartedActivity();
            assertEquals(ContactDetailActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("ctx2", open.getStringExtra("id"));
            // the rows shown keep their probability for 商机's 查看更多
            AppDriver.findText(group(groups, "商机"), "查看更多").performClick();
            // Each entry is the probability, two spaces and then the name. So item 0, reading 30
            // 华信机房扩容, shows that rows already in the group keep their probability.
            AlertDialog opportunities = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(4, opportunities.getListView().getAdapter().getCount());
            assertTrue(opportunities.getListView().getAdapter().getItem(0).toString().startsWith("30  华信机房扩容"));
            opportunities.dismiss();

            // sales orders and assist orders of the customer
            AppDriver.tap(detail, "销售订单");
            // Index 2 is 销售订单. One row means only xs1 remains after the removeIf above.
            ListView orders = page(detail, 2).findViewById(R.id.sales_order_listview);
            AppDriver.await(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
            assertNotNull(AppDriver.findText(row(orders, 0), "XS202612001"));
            assertNotNull(AppDriver.findText(row(orders, 0), "70000"));
            // A click at position 0 with no view stands in for a tap on xs1, and the
            // OrderDetailActivity it starts must carry id xs1.
            orders.performItemClick(null, 0, 0);
            assertEquals("xs1", AppDriver.next(detail, OrderDetailActivity.class).getIntent().getStringExtra("id"));
            AppDriver.tap(detail, "协访单");
            ListView assists = page(detail, 3).findViewById(R.id.innerscrollview);
            // Index 3 holds assist orders. Its one row, dated 2026-12-18, comes from the seed,
            // since none is added here.
            AppDriver.await(() -> assists.getAdapter() != null && assists.getAdapter().getCount() == 1);
            assertEquals("2026-12-18", text(row(assists, 0), R.id.action_date));
        } finally {
            more.stop();
        }
    }

    /** The 5+1 rule: 6 rows asked first show 5 and 查看更多, which asks from row 1 for 25, then on after them. */
    @Test
    public void aPreviewOfFiveThenPagesOfTwentyFive() {
        // Adds 30 type "5" records for cu1 (i from 10 to 39), which with the seed's own record
        // make 31. The day is i / 2 in integer division: i = 10 gives 2026-10-5 and i = 39 gives
        // 2026-10-19, with no leading zero below day 10.
        CrmServer many = AppDriver.serverWith(seed -> {
            for (int i = 10; i < 40; i++) {
                seed.getAsJsonArray("records").add(record("5", "acx" + i, "{\"vname\":\"回访" + i
                        + "\",\"dstartdate\":\"2026-10-" + i / 2 + "\",\"pk_account_vname\":" + CU1 + "}"));
            }
        });
        try {
            CustomerDetailActivity detail = openCustomer(many, "北京华信科技有限公司");
            AppDriver.tap(detail, "行动记录");
            ListView actions = page(detail, 0).findViewById(R.id.innerscrollview);
            AppDriver.await(() -> actions.getAdapter() != null && actions.getAdapter().getCount() == 6);
            // Position 5 is 查看更多, and tapping it asks for 25 rows from row 1.
            actions.performItemClick(null, 5, 5);
            // the first 25 of 31, the preview's 5 among them, and 查看更多
            AppDriver.await(() -> actions.getAdapter().getCount() == 26);
            assertEquals("拜访华信采购", text(row(actions, 0), R.id.action_type));
            assertEquals("查看更多", ((TextView) row(actions, 25)).getText().toString());
            // The next tap asks for the rows after those 25. The 6 that remain (31 − 25) bring the
            // list to 31 rows with no 查看更多, so row 30 is a record with an action_type view.
            actions.performItemClick(null, 25, 25);
            AppDriver.await(() -> actions.getAdapter().getCount() == 31);
            assertTrue(row(actions, 30).findViewById(R.id.action_type) != null);
        } finally {
            many.stop();
        }
    }

    /** A customer deleted meanwhile: no detail, and the tabs show the server's reason. */
    @Test
    public void aCustomerDeletedMeanwhileShowsTheReason() {
        // cu2 is deleted after its row is tapped but before AppDriver.next takes the detail
        // screen, so the detail request finds no record.
        AppDriver.tap(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "客户");
        MajorObjectListActivity list = AppDriver.started();
        AppDriver.tapRecord(list, "恒远制造");
        server.get().deleteRecord("cu2");
        // Clears earlier toasts so that only this screen's toast can satisfy the wait.
        ShadowToast.reset();
        CustomerDetailActivity detail = AppDriver.next(list, CustomerDetailActivity.class);
        AppDriver.await(() -> "数据不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.await(() -> detail.findViewById(R.id.cfd_nodata).getVisibility() == View.VISIBLE);
    }

    /** Left before its pages are up: the tab replies that wait for them are let go once the screen is gone. */
    @Test
    public void aCustomerLeftBeforeItsPagesAreUpLetsTheirRepliesGo() throws Exception {
        AppDriver.tap(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "客户");
        MajorObjectListActivity list = AppDriver.started();
        AppDriver.tapRecord(list, "北京华信科技有限公司");
        // Only create() runs, never start or resume, so the tab pages are not put up while their
        // requests are in flight.
        ActivityController<CustomerDetailActivity> detail = Robolectric.buildActivity(CustomerDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).create();
        // tabHandler is private, so it is read by reflection, and the test depends on that field
        // name.
        Field field = CustomerDetailActivity.class.getDeclaredField("tabHandler");
        field.setAccessible(true);
        Handler tabs = (Handler) field.get(detail.get());
        // Both replies must be queued under their what codes before destroy. Otherwise the checks
        // after destroy would pass without proving anything.
        AppDriver.await(() -> tabs.hasMessages(CustomerTabsProvider.ACTION_RECORDS)
                && tabs.hasMessages(CustomerTabsProvider.RELATED_GROUPS));
        detail.destroy();
        // Advances the main looper by 100 ms so that pending work runs before the queue is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(tabs.hasMessages(CustomerTabsProvider.ACTION_RECORDS));
        assertFalse(tabs.hasMessages(CustomerTabsProvider.RELATED_GROUPS));
    }

    /**
     * The customer reference embedded in each seeded record's fields. Its name matches the row the
     * tests open.
     */
    private static final String CU1 = "{\"pk\":\"cu1\",\"name\":\"北京华信科技有限公司\"}";

    /**
     * Builds one seed record with the given type and id, org o1, owner 1001 and a fixed ts. The
     * fields text is parsed as JSON, and malformed text makes JsonParser throw.
     */
    private static JsonObject record(String type, String id, String fields) {
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("id", id);
        r.addProperty("orgid", "o1");
        r.addProperty("owner", "1001");
        r.addProperty("ts", "2026-12-01 08:00:00");
        r.add("fields", JsonParser.parseString(fields));
        return r;
    }

    /** Board → 客户 → the customer. */
    static CustomerDetailActivity openCustomer(CrmServer s, String name) {
        // name must match a row's text in the customer list. AppDriver.next then returns the
        // CustomerDetailActivity that the tap started.
        AppDriver.tap(AppDriver.loginToBoard(s, "zhangsan", "123456"), "客户");
        MajorObjectListActivity list = AppDriver.started();
        AppDriver.tapRecord(list, name);
        return AppDriver.next(list, CustomerDetailActivity.class);
    }

    /** The TabFragment of a tab (added in the tabs' order). */
    private static View page(CustomerDetailActivity detail, int tab) {
        // An index past the fragments held throws IndexOutOfBoundsException, and getView is null
        // until the fragment's view has been made.
        Fragment f = detail.getSupportFragmentManager().getFragments().get(tab);
        return f.getView();
    }

    private static View row(ListView list, int position) {
        // Passing no convertView makes the adapter build a new row from its data, rather than
        // reading what the ListView drew.
        return list.getAdapter().getView(position, null, list);
    }

    private static ItemDetailGroup group(ViewGroup groups, String title) {
        for (int i = 0; i < groups.getChildCount(); i++) {
            View g = groups.getChildAt(i);
            // A group's child 0 is its title TextView. Views that are not ItemDetailGroups are
            // skipped, and contentEquals compares the CharSequence directly.
            if (g instanceof ItemDetailGroup && title.contentEquals(((TextView) ((ItemDetailGroup) g).getChildAt(0)).getText())) {
                return (ItemDetailGroup) g;
            }
        }
        // Returns null while no group has that title, which lets the await above keep checking
        // until the related groups arrive.
        return null;
    }

    private static String text(View root, int id) {
        // Throws NullPointerException when the id is absent and ClassCastException when the view
        // is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(CustomerDetailActivity detail, int id) {
        // Searches the whole decor view, so ids in the header and in every tab page are reachable,
        // and the first match found wins.
        return text(detail.getWindow().getDecorView(), id);
    }
}
