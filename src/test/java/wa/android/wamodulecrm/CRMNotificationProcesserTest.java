/*
 * Drives push messages end to end. Each test delivers a JSON message through the push client as if
 * it were tapped, then checks that the push activity passed it on and finished. It then checks
 * which activity the router started, with which extras, and often builds that screen. Before each
 * test a server is seeded whose pre-login carries a Base64 push host and port, and the user logs
 * in, so routing has a session, an org and a service code. The helpers chain, open over routed
 * over tap, and each takes the next started intent off the application's queue in order.
 */
package wa.android.wamodulecrm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.CrmServer;
import wa.android.Contacts.activity.MPersonMapActivity;
import wa.android.common.AppDriver;
import wa.android.crm.PushActivity;
import wa.android.crm.action.activity.NewActionDetailActivity;
import wa.android.crm.contact.activity.ContactDetailActivity;
import wa.android.crm.customer.activity.CustomerDetailActivity;
import wa.android.crm.customerform.activity.CustomerFormDetailActivity;
import wa.android.crm.lead.activity.LeadDetailActivity;
import wa.android.crm.opportunity.activity.BODetailActivity;
import wa.android.crm.receipt.activity.ReceiptDetailActivity;
import wa.android.crm.serviceorder.activity.ServiceOrderDetailActivity;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.GpsInfoVO;
import wa.android.libs.commonform.data.Location;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.push.PushClient;
import wa.android.nc631.message.activity.AlertNotifyMsgDetailActivity;
import wa.android.nc631.message.activity.MsgDetailActivity;
import wa.android.task.activity.V63TaskDetailActivity;
import wa.android.visittask.activity.VisitTaskActivity;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.AssistOrderDetailActivity;
import wa.android.yonyoucrm.activity.BlankActivity;
import wa.android.yonyoucrm.activity.MainBoardActivity;
import wa.android.yonyoucrm.h5.activity.Html5Activity;
import wa.android.yonyoucrm.h5.fragment.Html5View;
import wa.android.yonyoucrm.objectfilterlist.activity.MajorObjectFilterListActivity;
import wa.android.yonyoucrm.workplan.activity.WorkPlanActivity1;

/**
 * S7: push messages, delivered as the push client does on a tap after a login to a server that
 * names a push server, open the screen the router's table gives with the extras it sets.
 */
@RunWith(RobolectricTestRunner.class)
public class CRMNotificationProcesserTest {

    /**
     * Built anew before each test by the before step and stopped after it, instead of through the
     * AppDriver.Server rule the other tests use.
     */
    private CrmServer server;
    /**
     * The application context the push client delivers messages through.
     */
    private Context app;

    /** A server whose pre-login names a push server (xmppip, xmppport, Base64), and a login to it. */
    @Before
    public void loginWithPush() {
        // The seed edit adds the two push fields to the pre-login answer, each Base64 over UTF-8
        // as the base64 helper encodes it.
        server = AppDriver.serverWith(seed -> {
            seed.getAsJsonObject("prelogin").addProperty("xmppip", base64("127.0.0.1"));
            seed.getAsJsonObject("prelogin").addProperty("xmppport", base64("5222"));
        });
        // The login must come after seeding, so the pre-login answer it reads already names the
        // push server.
        AppDriver.loginToBoard(server, "zhangsan", "123456");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        // Needed because this class owns its server rather than taking it from a rule.
        server.stop();
    }

    @Test
    public void messagesOpenTheirScreensWithTheRoutersExtras() {
        // Messages are written with single quotes, which tap turns into double quotes before
        // delivery. The mnctype form carries the id as msgid and names the type in typename.
        Activity mail = open("{'mnctype':'microemail','id':'m1'}", MsgDetailActivity.class,
                "msgid", "m1", "typename", "微邮");
        assertEquals("微邮", title(mail));
        assertEquals("m1", AppDriver.valueBeside(mail, "消息编号"));
        // The mnctype form of an alert expects typeid 2, while the y = 1 form below expects typeid
        // 1. Both keep the pushed t as the title extra.
        Activity notice = open("{'mnctype':'alertmsg','id':'n1','t':'系统维护'}", AlertNotifyMsgDetailActivity.class,
                "msgid", "n1", "typeid", "2", "typename", "通知", "title", "系统维护");
        assertEquals("通知", title(notice));
        assertEquals("系统维护", AppDriver.valueBeside(notice, "标题"));
        // y = 1 reaches the same detail screen as alertmsg, differing only in typeid. The screen
        // is built but not inspected further.
        open("{'y':'1','id':'n2','t':'周会'}", AlertNotifyMsgDetailActivity.class,
                "msgid", "n2", "typeid", "1", "typename", "通知", "title", "周会");
        // y = 0 routes on datatype: 2 shows the content as text on a blank screen, and 3 loads it
        // as a URL. Datatype 1 opens nothing, as the last test checks.
        Activity text = open("{'y':'0','datatype':'2','datacontent':'下午三点开会'}", BlankActivity.class,
                "content", "下午三点开会");
        assertTrue(AppDriver.findText(text.getWindow().getDecorView(), "下午三点开会") != null);
        Activity page = open("{'y':'0','datatype':'3','datacontent':'http://127.0.0.1/page.html'}", Html5Activity.class,
                "url", "http://127.0.0.1/page.html");
        // Checks that the URL reached the HTML5 view itself, not only the intent extra.
        assertEquals("http://127.0.0.1/page.html",
                shadowOf(AppDriver.find(page.getWindow().getDecorView(), Html5View.class)).getLastLoadedUrl());
        // y = 4 renames taskid to taskId and passes the status key, status code and service code
        // on unchanged.
        Activity task = open("{'y':'4','taskid':'t1','statuskey':'处理中','statuscode':'2','servicecode':'WA00053'}",
                V63TaskDetailActivity.class, "taskId", "t1", "statuskey", "处理中", "statuscode", "2",
                "servicecode", "WA00053");
        assertEquals("t1", AppDriver.valueBeside(task, "任务编号"));

        // y = 5 is checked as an intent first, because the coordinates travel as a serializable
        // Location. The short keys map ei to enventid, i to userid, n to name and m to phone, and
        // the kind itself comes back as sendtype 5.
        Intent where = routed("{'y':'5','ei':'e1','i':'1002','n':'李四','m':'13800000000','j':'116.3','w':'39.9',"
                + "'f':'50','s':'WA00053'}", MPersonMapActivity.class, "enventid", "e1", "userid", "1002",
                "sendtype", "5", "name", "李四", "phone", "13800000000", "servicecode", "WA00053");
        // j, w and f become the GPS part's longitude, latitude and elevation, in that order.
        GpsInfoVO gps = ((Location) where.getSerializableExtra("location")).getGpslocation();
        assertEquals(List.of("116.3", "39.9", "50"), List.of(gps.getJlongitude(), gps.getWlatitude(), gps.getHelevation()));
        Activity map = Robolectric.buildActivity(MPersonMapActivity.class, where).setup().get();
        assertEquals("李四", title(map));
        assertEquals("13800000000", AppDriver.valueBeside(map, "电话"));
        assertEquals("39.9", AppDriver.valueBeside(map, "纬度"));

        // y = 7 opens the main board at the pushed date, with from set to push.
        Intent schedule = routed("{'y':'7','d':'2026-12-11','f':'CA340011','s':'WA00053'}", MainBoardActivity.class,
                "date", "2026-12-11", "from", "push", "servicecode", "WA00053");
        // Exact equality: the board must clear the task and start a new one, and any further flag
        // fails here.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, schedule.getFlags());
        MainBoardActivity board = Robolectric.buildActivity(MainBoardActivity.class, schedule).setup().get();
        // The board shows the pushed date in its visit date view, not today's.
        assertEquals("2026-12-11", ((TextView) board.findViewById(R.id.visit_date)).getText().toString());

        // In y = 8 and y = 9, f carries the function code. The router turns it into a single
        // FunInfoVO under funinfo, in the user's org.
        Intent visits = routed("{'y':'8','d':'2026-12-11','f':'CA340011','s':'WA00053'}", VisitTaskActivity.class,
                "date", "2026-12-11", "servicecode", "WA00053");
        assertFun((FunInfoVO) visits.getSerializableExtra("funinfo"), "CA340011");
        assertEquals("2026-12-11", AppDriver.valueBeside(
                Robolectric.buildActivity(VisitTaskActivity.class, visits).setup().get(), "日期"));
        // st passes through unchanged. The work plan screen is only set up, to show the intent is
        // enough for it to start.
        Intent plan = routed("{'y':'9','d':'2026-12-07','st':'2','f':'dbl_popsa','s':'WA00053'}",
                WorkPlanActivity1.class, "date", "2026-12-07", "st", "2", "from", "push", "servicecode", "WA00053");
        assertFun((FunInfoVO) plan.getSerializableExtra("funinfo"), "dbl_popsa");
        Robolectric.buildActivity(WorkPlanActivity1.class, plan).setup();
    }

    /** y = 10, a comment on a record: the function code picks the record's detail screen. */
    @Test
    public void aCommentOpensTheDetailOfItsFunction() {
        // Each row holds a function code, the detail screen, a record id, the expected objectType,
        // the two expected actiontype names, and a fixed title, or null when the title is the
        // record's name. For example, CA211010 expects titleStr 商机 whatever name is pushed, while
        // CA330002 with id cu1 expects 名cu1.
        Object[][] table = {
                {"CA330002", CustomerDetailActivity.class, "cu1", "1", "getCustomerObjectDetail", "getCustomerRelateObjectList", null},
                {"CA210002", LeadDetailActivity.class, "ld1", "2", "getLeadObjectDetail", "getLeadRelateObjectList", null},
                {"CA330200", ContactDetailActivity.class, "ct1", "3", "getContactorDetail", "getContactorROList", null},
                {"CA211010", BODetailActivity.class, "bo1", "4", "getBOObjectDetail", "getBORelateObjectList", "商机"},
                {"CA010008", NewActionDetailActivity.class, "ac1", "5", "getActionObjectDetail", "getActionRelateObjectList", null},
                {"CA402000", ServiceOrderDetailActivity.class, "so1", "7", "getSeviceOrderDetail", "getServiceOrderRelateObjectList", null},
                {"CA213000", ReceiptDetailActivity.class, "rc1", "8", "getReceiptObjectDetail", "getReceiptRelateObjectList", null},
                {"CA450001", CustomerFormDetailActivity.class, "cf1", "6", "getCFormDetail", "getCFormRelateObjectList", "自由表单"},
        };
        for (Object[] row : table) {
            String funcode = (String) row[0];
            String id = (String) row[2];
            // A null title column means titleStr must equal the pushed name, which the message
            // builds as 名 followed by the id.
            String title = row[6] == null ? "名" + id : (String) row[6];
            // The function info is nested with bnstype and winid beside funcode, but only the code
            // and org are checked on what comes out. These routes set from to commentpush, not
            // push.
            Intent detail = routed("{'y':'10','id':'" + id + "','name':'名" + id + "','s':'WA00053',"
                    + "'funinfo':{'funcode':'" + funcode + "','bnstype':'b','winid':'w'}}", (Class<?>) row[1],
                    "id", id, "name", "名" + id, "from", "commentpush", "objectType", (String) row[3],
                    "titleStr", title, "servicecode", "WA00053");
            // actiontype is a two-element array: the detail call first, then the related-objects
            // call.
            assertArrayEquals(new String[] {(String) row[4], (String) row[5]}, detail.getStringArrayExtra("actiontype"));
            // Here funinfo is a list that must hold exactly one FunInfoVO, unlike the single
            // object y = 8 and 9 send.
            assertFun(onlyFun(detail), funcode);
            // Setting up each detail screen shows the routed intent alone is enough for it to
            // start.
            Robolectric.buildActivity((Class<? extends Activity>) row[1], detail).setup();
        }
        // y = 11, a remote assist: the assist order's detail
        Intent assist = routed("{'y':'11','id':'ao1','name':'协访单','s':'WA00053','funinfo':{'funcode':'CA340020'}}",
                AssistOrderDetailActivity.class, "id", "ao1", "from", "push", "objectType", "9", "titleStr", "协访单");
        // The assist order differs from y = 10: from is push, objectType is fixed at 9 and the
        // title comes from the name.
        assertArrayEquals(new String[] {"getAssistOrderDetail", "getAssistOrderRelatedObjectList"},
                assist.getStringArrayExtra("actiontype"));
        assertFun(onlyFun(assist), "CA340020");
        Robolectric.buildActivity(AssistOrderDetailActivity.class, assist).setup();
    }

    /** y = 12, an early warning: its "type" parameter picks the list's title, object type and cells. */
    @Test
    public void anEarlyWarningOpensItsFilterList() {
        // Columns are the type parameter, the expected title, objectType and cellStyle. An unknown
        // type such as Other gets no title and -1 for both. BaseAmount shares objectType 1 with
        // Customer but gets cellStyle 10.
        String[][] table = {
                {"Customer", "客户", "1", "1"},
                {"BNSOportunity", "逾期商机", "4", "4"},
                {"BaseAmount", "业务量额度", "1", "10"},
                {"Other", null, "-1", "-1"},
        };
        for (String[] row : table) {
            // The p array must come out as paramItemList, in the same order, with each paramid and
            // paramvalue kept.
            Intent list = routed("{'y':'12','funinfo':{'funcode':'CA330002'},'p':[{'paramid':'type','paramvalue':'"
                    + row[0] + "'},{'paramid':'days','paramvalue':'30'}]}", MajorObjectFilterListActivity.class,
                    "objectType", row[2], "cellStyle", row[3], "servicecode", "WA00053");
            // For Other the expected value is null, so the title extra must be absent.
            assertEquals(row[1], list.getStringExtra("title"));
            List<String> params = new ArrayList<>();
            // Joins each item as id=value, so order and values are compared together.
            for (ParamItem item : (ArrayList<ParamItem>) list.getSerializableExtra("paramItemList")) {
                params.add(item.getId() + "=" + item.getValue());
            }
            assertEquals(List.of("type=" + row[0], "days=30"), params);
            // The key here is funInfo with a capital I, unlike funinfo on the other routes.
            assertFun((FunInfoVO) list.getSerializableExtra("funInfo"), "CA330002");
        }
        // Only one filter list is actually set up, for a message whose type parameter stands
        // alone, with no string extras checked.
        Robolectric.buildActivity(MajorObjectFilterListActivity.class, routed(
                "{'y':'12','funinfo':{'funcode':'CA211010'},'p':[{'paramid':'type','paramvalue':'BNSOportunity'}]}",
                MajorObjectFilterListActivity.class)).setup();
    }

    /** What the table has no screen for opens nothing: a link text, an unknown kind, a comment without its function. */
    @Test
    public void messagesOfNoRouteOpenNothing() {
        // Each case opens nothing: datatype 1 under y = 0, kind 3 with no route, and y = 10
        // lacking the funinfo that picks its screen.
        for (String mnc : new String[] {"{'y':'0','datatype':'1','datacontent':'http://x'}", "{'y':'3'}",
                "{'y':'10','id':'cu1','name':'x'}"}) {
            // tap still requires the push activity to start and finish, so these messages are
            // accepted and only then go unrouted.
            tap(mnc);
            // The message is the failure text, naming the case that started a screen.
            assertNull(mnc, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    /** Delivers the message; the push activity hands it on and closes. */
    private void tap(String mnc) {
        // deliver must report success. Every single quote becomes a double quote, so no value in
        // these messages may contain a single quote of its own.
        assertTrue(PushClient.deliver(app, mnc.replace('\'', '"'), "WA00053"));
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Taking the push activity's intent off the queue here leaves the routed screen as the
        // next one routed reads.
        assertEquals(PushActivity.class.getName(), tap.getComponent().getClassName());
        // Only create is run, because the push activity passes the message on during creation and
        // is already finishing by then.
        assertTrue(Robolectric.buildActivity(PushActivity.class, tap).create().get().isFinishing());
    }

    /** Delivers the message and checks the screen it opened and its string extras (key, value, ...). */
    private Intent routed(String mnc, Class<?> screen, String... extras) {
        // tap has already taken the push activity's intent, so the next started intent is the one
        // the router sent.
        tap(mnc);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The message is the failure text, so a wrong screen names the message that was routed.
        assertEquals(mnc, screen.getName(), intent.getComponent().getClassName());
        // extras is read in pairs, key then expected string value. Extras not listed are not
        // checked.
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(mnc + " " + extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
        }
        return intent;
    }

    /** As routed, and the screen created and shown. */
    private <T extends Activity> T open(String mnc, Class<T> screen, String... extras) {
        // setup creates, starts, resumes and shows the screen, so each screen must lay itself out
        // from the routed intent alone.
        return Robolectric.buildActivity(screen, routed(mnc, screen, extras)).setup().get();
    }

    private static FunInfoVO onlyFun(Intent intent) {
        // Used by routes that send funinfo as a list. It must hold exactly one element before that
        // element is returned.
        ArrayList<FunInfoVO> funs = (ArrayList<FunInfoVO>) intent.getSerializableExtra("funinfo");
        assertEquals(1, funs.size());
        return funs.get(0);
    }

    /** The function the router built: the pushed code, in the user's org. */
    private static void assertFun(FunInfoVO fun, String funcode) {
        assertEquals(funcode, fun.getFuncode());
        // No message carries an org, so o1 here is the org the seeded server gives zhangsan at
        // login.
        assertEquals("o1", fun.getOrgid());
    }

    private static String title(Activity screen) {
        // Reads the shared title panel each detail screen shows.
        return ((TextView) screen.findViewById(R.id.tasktitlepanel_titleTextView)).getText().toString();
    }

    private static String base64(String text) {
        // Standard Base64 without line breaks, over UTF-8 bytes.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
