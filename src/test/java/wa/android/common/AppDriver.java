/*
 * Lets the tests drive the app like a user, under Robolectric and against the CrmServer
 * replacement: starting the launcher, setting the server, logging in, tapping views by their text,
 * opening the screens the app starts and handing results back. Anything that waits on the network
 * goes through await, which keeps running the main looper until a condition holds, so answers
 * delivered on other threads reach the UI. Robolectric does not create started activities by
 * itself. Each helper therefore takes the intent the app queued and builds and sets up that
 * activity, so screens come up in the order the app started them.
 */
package wa.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;
import wa.android.common.activity.LoginActivity;
import wa.android.common.activity.SetConnectionActivity;
import wa.android.crm.customer.activity.CustomerNewFormActivity;
import wa.android.crm.object.activity.MajorObjectListActivity;
import wa.android.libs.commonform.CommonFormGroupView;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.libs.commonform.data.FuncVO;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

/**
 * Drives the app as a user would, against the server replacement on this machine.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Runs the main looper until the condition holds; the network answers on other threads. */
    public static void await(BooleanSupplier condition) {
        // The 15 s deadline runs from the first call.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs any callbacks posted from network threads before the condition is
            // checked, so a condition that is already true returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The wait fails with "timed out" only after a check that still did not hold.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives the other threads time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the launcher and sets the server address through its connection row. */
    public static LoginActivity launch(int port) {
        // The user lets the app locate the phone, as its visit and map screens ask on every resume.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // launch returns while the login screen is still shown; the connection screen is built
        // from the intent that the server row started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_server).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        ActivityController<SetConnectionActivity> connection =
                Robolectric.buildActivity(SetConnectionActivity.class, next).setup();
        // The address and port are set without key events, and save must then finish the
        // connection screen.
        type(connection.get(), R.id.connection_ip, "127.0.0.1");
        type(connection.get(), R.id.connection_port, String.valueOf(port));
        connection.get().findViewById(R.id.connection_save).performClick();
        assertTrue(connection.get().isFinishing());
        return login;
    }

    /** Types user and password and taps login; returns what the login opened, once it has its answer. */
    public static Intent login(LoginActivity login, String user, String password) {
        type(login, R.id.login_user, user);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_submit).performClick();
        // Toasts are reset after the tap, so only a toast shown while waiting counts as the
        // login's answer.
        ShadowToast.reset();
        // The wait ends either on success, when the login finishes, or on a toast, which is how a
        // refusal shows.
        await(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        // null when the login started nothing.
        return shadowOf(login).getNextStartedActivity();
    }

    /** Starts the app, logs in and opens the main board the login asked for. */
    public static MainBoardActivity loginToBoard(CrmServer server, String user, String password) {
        Intent main = login(launch(server.getPort()), user, password);
        // Fails here when the login opened anything other than the main board.
        assertEquals(MainBoardActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainBoardActivity.class, main).setup().get();
    }

    /** The TextView under root showing text, or null. */
    public static TextView findText(View root, String text) {
        // contentEquals compares the characters, so styled text matches too; the search is
        // depth-first and the first match wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row (the nearest view or list item that takes clicks) showing text. */
    public static void tap(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        // Climbs from the text to the nearest ancestor with a click listener; a view directly
        // inside an AdapterView is instead clicked as an item at its position, because list rows
        // take their clicks through the adapter view.
        while (!view.hasOnClickListeners()) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The screen the activity asked to open, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes and removes the intent that the from screen queued, which must be for type.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The server replacement, on a free port of 127.0.0.1 for each test. */
    public static final class Server extends ExternalResource {

        private CrmServer server;

        @Override
        protected void before() {
            // Each test gets its own server on a port picked at start.
            server = CrmServer.start(0);
        }

        @Override
        protected void after() {
            server.stop();
        }

        public CrmServer get() {
            return server;
        }
    }

    /**
     * Sets the text directly; no key events or input method reach the box.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types into the search box of a search-list screen and presses Enter, as a user searches. */
    public static void search(Activity screen, String text) {
        // staffsearch_editText is the search box that the search-list screens share.
        search(screen, R.id.staffsearch_editText, text);
    }

    /** Hands the result of a screen that finished back to the screen that opened it with requestCode. */
    public static void returnResult(Activity caller, int requestCode, Activity finished) {
        // The finished screen must be finishing; its result code and intent go to onActivityResult
        // of caller under the given requestCode.
        assertTrue("still open", finished.isFinishing());
        shadowOf(caller).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The form field of that item key on the screen, or null. */
    public static AbsCommonFormView field(Activity form, String key) {
        return field(form.getWindow().getDecorView(), key);
    }

    private static AbsCommonFormView field(View root, String key) {
        // A group holding the key returns that field; otherwise the search continues depth-first
        // through the children.
        if (root instanceof CommonFormGroupView && ((CommonFormGroupView) root).findViewByItemKey(key) != null) {
            return ((CommonFormGroupView) root).findViewByItemKey(key);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                AbsCommonFormView found = field(((ViewGroup) root).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the board function with this code; returns the screen it opened. */
    public static Activity openFunction(MainBoardActivity board, String code) {
        GridView grid = board.findViewById(R.id.mainboard_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (code.equals(((FuncVO) grid.getAdapter().getItem(i)).getCode())) {
                grid.performItemClick(null, i, i);
                // A function may start its screen only after a server answer, so started waits for
                // it.
                return started();
            }
        }
        throw new AssertionError("no function " + code);
    }

    /** The next screen the app asked to open (once the network has answered, if it must), created and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started() {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it took, because
        // getNextStartedActivity removes each intent from the queue as it returns it.
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            // The class is read from the intent's component, so the cast to the caller's T is
            // unchecked.
            Class<T> type = (Class<T>) Class.forName(next[0].getComponent().getClassName());
            return Robolectric.buildActivity(type, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the list screen's records, then taps the one with this name. */
    public static void tapRecord(Activity list, String name) {
        ListView view = find(list.getWindow().getDecorView(), ListView.class);
        // Waits until a MajorObjectVO row with that name is in the list, then clicks it at that
        // list position.
        await(() -> position(view, name) >= 0);
        int position = position(view, name);
        view.performItemClick(view, position, view.getItemIdAtPosition(position));
    }

    private static int position(ListView view, String name) {
        for (int i = 0; i < view.getCount(); i++) {
            Object item = view.getItemAtPosition(i);
            // Items that are not MajorObjectVO, such as headers, are skipped; -1 means no row has
            // the name.
            if (item instanceof MajorObjectVO && name.equals(((MajorObjectVO) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The first view of the type under root, or null. */
    public static <T> T find(View root, Class<T> type) {
        // root itself is tested first, then its children depth-first.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the board's function and the add button of the list it opens: the new-record form, once shown. */
    public static CustomerNewFormActivity addFromList(MainBoardActivity board, String function) {
        tap(board, function);
        MajorObjectListActivity list = next(board, MajorObjectListActivity.class);
        list.findViewById(R.id.tasktitlepanel_rightBtn).performClick();
        // peek waits for the form's start without taking the intent, leaving it for next.
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        CustomerNewFormActivity form = next(list, CustomerNewFormActivity.class);
        // The wait lasts until the form has built its vname field.
        await(() -> field(form, "vname") != null);
        return form;
    }

    /** Opens the record from the list of the board's function and taps its detail's edit button: the edit form, once shown. */
    public static CustomerNewFormActivity editFromList(MainBoardActivity board, String function, String record,
            Class<? extends Activity> detailType) {
        tap(board, function);
        MajorObjectListActivity list = next(board, MajorObjectListActivity.class);
        // The list's records arrive from the server, so the record's text is waited for before
        // tapping.
        await(() -> findText(list.getWindow().getDecorView(), record) != null);
        tap(list, record);
        Activity detail = next(list, detailType);
        // The wait lasts until the detail's edit button becomes visible.
        await(() -> detail.findViewById(R.id.cfd_edit).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.cfd_edit).performClick();
        CustomerNewFormActivity form = next(detail, CustomerNewFormActivity.class);
        await(() -> field(form, "vname") != null);
        return form;
    }

    /** The value shown beside a label (the other text of the label's row), or null when no row has the label. */
    public static String valueBeside(Activity activity, String label) {
        return valueBeside(activity.getWindow().getDecorView(), label);
    }

    private static String valueBeside(View root, String label) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            TextView name = null;
            TextView value = null;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView) {
                    // Among a group's direct text children, the first one showing the label is the
                    // name, and the first other one, before or after it, is the value: a row of 部门
                    // and 销售一部 gives 销售一部.
                    if (name == null && label.contentEquals(((TextView) child).getText())) {
                        name = (TextView) child;
                    } else if (value == null) {
                        value = (TextView) child;
                    }
                }
            }
            // Only a group holding both counts as a match; otherwise the children are searched
            // depth-first.
            if (name != null && value != null) {
                return value.getText().toString();
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                String found = valueBeside(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Hands a finished screen's result back to the screen that opened it. */
    public static void returnResult(Activity opener, Activity finished) {
        assertTrue(finished.isFinishing());
        // receiveResult finds the request code from the intent that the finished screen was
        // started with; the looper is then idled so the opener handles the result.
        shadowOf(opener).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a search and presses enter in the search box with this id. */
    public static void search(Activity activity, int id, String text) {
        EditText box = activity.findViewById(id);
        box.setText(text);
        // Enter is sent as both a down and an up event, as a listener may act on either.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** A server replacement whose seed the test changed first (it is stopped with the test's server rule's). */
    public static CrmServer serverWith(java.util.function.Consumer<com.google.gson.JsonObject> change) {
        try {
            // The seed path is relative to the working directory the tests run from.
            java.nio.file.Path seed = java.nio.file.Paths.get("stubs/server/seed.json");
            com.google.gson.JsonObject json = com.google.gson.JsonParser
                    .parseString(new String(java.nio.file.Files.readAllBytes(seed), java.nio.charset.StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // change edits the parsed seed in place before it is written to a temporary file.
            change.accept(json);
            java.nio.file.Path changed = java.nio.file.Files.createTempFile("seed", ".json");
            changed.toFile().deleteOnExit();
            java.nio.file.Files.write(changed, json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // The crm.seed property points the server at the changed seed only for this start; it
            // is cleared in finally, so servers started later read the default seed again.
            System.setProperty("crm.seed", changed.toString());
            try {
                return CrmServer.start(0);
            } finally {
                System.clearProperty("crm.seed");
            }
        } catch (java.io.IOException e) {
            // A read or write failure fails the test.
            throw new AssertionError(e);
        }
    }

    /** The first text box under view (a form field's own box). */
    public static EditText textBox(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The loop condition also checks the type, so a view that is not a group ends the search
        // with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = textBox(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a visit form's 提交; a first tap while a field holds the focus only ends that edit. */
    public static void submitForm(Activity form, ViewGroup fields) {
        // A focused child means an edit is still open; the extra tap closes it before the tap that
        // submits.
        if (fields.getFocusedChild() != null) {
            tap(form, "提交");
        }
        tap(form, "提交");
    }

    /**
     * Board → 商机 → the opportunity → more → 新增订单 → the first order type: the order form it opens
     * (createtype "3"), once its template and the customer's credit have come.
     */
    public static wa.android.crm.agentorder.activity.AgentOrderEditActivity orderFormFromOpportunity(
            MainBoardActivity board, String opportunity) {
        tap(board, "商机");
        Activity list = next(board, wa.android.crm.opportunity.activity.BOObjectListActivity.class);
        tapRecord(list, opportunity);
        // peek leaves the list's request in place; the order form is later taken from the detail's
        // queue.
        Activity detail = Robolectric.buildActivity(wa.android.crm.opportunity.activity.BODetailActivity.class,
                shadowOf(list).peekNextStartedActivity()).setup().get();
        await(() -> detail.findViewById(R.id.cfd_edit).isShown());
        // On the opportunity detail this button opens an action dialog, whose items are read so
        // that 新增订单 is found by its label.
        detail.findViewById(R.id.cfd_edit).performClick();
        android.app.AlertDialog more = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        java.util.List<String> actions = new java.util.ArrayList<>();
        for (CharSequence item : shadowOf(more).getItems()) {
            actions.add(item.toString());
        }
        // Resetting before the click makes the next latest dialog the order-type chooser rather
        // than the action dialog.
        org.robolectric.shadows.ShadowAlertDialog.reset();
        shadowOf(more).clickOnItem(actions.indexOf("新增订单"));
        // The chooser may appear only after a server answer, so the wait is for a dialog that has
        // a list.
        await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        // Item 0 is the first order type.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        wa.android.crm.agentorder.activity.AgentOrderEditActivity form =
                next(detail, wa.android.crm.agentorder.activity.AgentOrderEditActivity.class);
        // The form counts as ready once the customer's credit view is shown.
        await(() -> form.findViewById(R.id.agentorder_credit).isShown());
        return form;
    }

    /** Board → 销售订单 tab → add → the order type: the order form it opens (createtype "1"), once loaded. */
    public static wa.android.crm.agentorder.activity.AgentOrderEditActivity orderFormFromList(MainBoardActivity board,
            String typeName) {
        findText(board.findViewById(R.id.mainboard_tabbar), "销售订单").performClick();
        View add = board.findViewById(R.id.tasktitlepanel_rightBtn);
        // The tab's add button is waited for until it is visible.
        await(() -> add.getVisibility() == View.VISIBLE);
        org.robolectric.shadows.ShadowAlertDialog.reset();
        add.performClick();
        await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        android.app.AlertDialog types = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < types.getListView().getCount(); i++) {
            // Items are compared by their String form, and every item equal to typeName is
            // clicked.
            if (typeName.equals(String.valueOf(types.getListView().getItemAtPosition(i)))) {
                shadowOf(types).clickOnItem(i);
            }
        }
        wa.android.crm.agentorder.activity.AgentOrderEditActivity form =
                next(board, wa.android.crm.agentorder.activity.AgentOrderEditActivity.class);
        // The customer field marks the form as built.
        await(() -> field(form, "customer") != null);
        return form;
    }

    /** 选择物料 on the order form: searches, gives the material a quantity and price, and takes the line back. */
    public static void pickMaterial(Activity form, String search, String material, String num, String price) {
        form.findViewById(R.id.agentorder_add_materials).performClick();
        Activity picker = next(form, wa.android.libs.commonform.view.refer.MaterialReferValuesActivity.class);
        search(picker, search);
        await(() -> findText(picker.getWindow().getDecorView(), material) != null);
        // The row sits two levels above the material's text; its second child holds the quantity
        // box and then the price box.
        ViewGroup row = (ViewGroup) findText(picker.getWindow().getDecorView(), material).getParent().getParent();
        ((EditText) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).setText(num);
        ((EditText) ((ViewGroup) row.getChildAt(1)).getChildAt(1)).setText(price);
        // The title's right button confirms the pick and finishes the picker, whose result is then
        // handed back.
        picker.findViewById(R.id.tasktitlepanel_rightBtn).performClick();
        returnResult(form, picker);
    }

    /** Taps the order form's 保存 (a first tap while a field holds the focus only ends that edit). */
    public static void saveOrder(Activity form) {
        // The same extra tap as in submitForm is made when a field in cf_main holds the focus.
        if (((ViewGroup) form.findViewById(R.id.cf_main)).getFocusedChild() != null) {
            form.findViewById(R.id.tasktitlepanel_rightBtn).performClick();
        }
        form.findViewById(R.id.tasktitlepanel_rightBtn).performClick();
    }

    /** Board → the visit tab (拜访): its list of the user's visits. */
    public static ListView openVisitTab(MainBoardActivity board) {
        findText(board.findViewById(R.id.mainboard_tabbar), "拜访").performClick();
        return board.findViewById(R.id.visit_list);
    }

    /** The customers of the visit tab's rows. */
    public static java.util.List<String> visitNames(ListView list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Every item is read as a CustomerVisitVO, and the name taken is its customer.
            names.add(((wa.android.yonyoucrm.vo.CustomerVisitVO) list.getItemAtPosition(i)).getCustomername());
        }
        return names;
    }

    /** The row view of a list at position, once laid out. */
    public static View rowAt(ListView list, int position) {
        View[] row = new View[1];
        await(() -> {
            // Measures and lays out the list at 1080 x 1920 on every round, so that it makes child
            // views for the visible positions.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // Child views are indexed from the first visible position: position 5 with 3 first
            // visible is child 2.
            return (row[0] = list.getChildAt(position - list.getFirstVisiblePosition())) != null;
        });
        return row[0];
    }

    /**
     * The visit tab's row of the visit eventid: tapped open, then its grid button named name (a work item, or
     * a schedule action such as 编辑).
     */
    public static void tapVisitButton(ListView list, String eventid, String name) {
        int[] row = {-1};
        await(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                // Scans again on each round until the visit with eventid is in the list; with
                // duplicates, the last one wins.
                if (eventid.equals(((wa.android.yonyoucrm.vo.CustomerVisitVO) list.getItemAtPosition(i)).getEventid())) row[0] = i;
            }
            return row[0] >= 0;
        });
        // Tapping the row opens it; its grid is then looked up afresh on each round, as the list
        // may rebuild its row views.
        list.performItemClick(rowAt(list, row[0]), row[0], row[0]);
        GridView[] grid = new GridView[1];
        await(() -> (grid[0] = (GridView) rowAt(list, row[0]).findViewById(R.id.work_item)).getVisibility() == View.VISIBLE);
        java.util.List<String> names = visitButtons(grid[0]);
        assertTrue(name + " not in " + names, names.contains(name));
        // The grid item id passed is its position.
        grid[0].performItemClick(null, names.indexOf(name), names.indexOf(name));
    }

    /** The labels of a visit row's grid: work items and schedule actions. */
    public static java.util.List<String> visitButtons(GridView grid) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // Grid items are either schedule actions (ActionVO) or work items (WorkItemVO), and
            // each gives its own label.
            names.add(item instanceof wa.android.crm.agentorder.data.ActionVO
                    ? ((wa.android.crm.agentorder.data.ActionVO) item).getActionname()
                    : ((wa.android.yonyoucrm.vo.WorkItemVO) item).getItemname());
        }
        return names;
    }

    /**
     * What an H5 page's plus.bridge.exec would do: calls the app's plug-in in the page the screen shows
     * with the call's arguments (a JSON array [callbackId, request]).
     */
    public static void callPage(Activity screen, String args) {
        android.webkit.WebView page = find(screen.getWindow().getDecorView(),
                wa.android.yonyoucrm.h5.fragment.Html5View.class);
        assertNotNull("no H5 page", page);
        // An empty script first, so that the next one the page is given is the answer to this call.
        page.evaluateJavascript("", null);
        ((io.dcloud.common.DHInterface.PlusWebview) shadowOf(page).getJavascriptInterface(
                io.dcloud.common.DHInterface.PlusWebview.BRIDGE)).exec(
                wa.android.yonyoucrm.h5.fragment.Html5View.FEATURE, "callService", args);
    }

    /** Calls the plug-in as the page would and waits for the answer the page gets: {status, message}. */
    public static org.json.JSONObject askPage(Activity screen, String args) {
        callPage(screen, args);
        org.robolectric.shadows.ShadowWebView web = shadowOf(find(screen.getWindow().getDecorView(),
                wa.android.yonyoucrm.h5.fragment.Html5View.class));
        // The answer comes back as a script run on the page, so the wait lasts until the last
        // script evaluated is a callbackFromNative call; the empty script in callPage keeps an
        // older answer from matching.
        await(() -> web.getLastEvaluatedJavascript().startsWith("plus.bridge.callbackFromNative("));
        String js = web.getLastEvaluatedJavascript();
        try {
            // The JSON is cut from the first ", {" up to the last ")": for callbackFromNative(x,
            // {a}) that leaves {a}.
            return new org.json.JSONObject(js.substring(js.indexOf(", {") + 2, js.lastIndexOf(')')));
        } catch (org.json.JSONException e) {
            // The whole script is kept in the failure when a reply does not parse.
            throw new AssertionError(js, e);
        }
    }
}
