package wa.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CrmServer;
import wa.android.common.activity.LoginActivity;
import wa.android.common.activity.SetConnectionActivity;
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
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the launcher and sets the server address through its connection row. */
    public static LoginActivity launch(int port) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_server).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        ActivityController<SetConnectionActivity> connection =
                Robolectric.buildActivity(SetConnectionActivity.class, next).setup();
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
        ShadowToast.reset();
        await(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Starts the app, logs in and opens the main board the login asked for. */
    public static MainBoardActivity loginToBoard(CrmServer server, String user, String password) {
        Intent main = login(launch(server.getPort()), user, password);
        assertEquals(MainBoardActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainBoardActivity.class, main).setup().get();
    }

    /** The TextView under root showing text, or null. */
    public static TextView findText(View root, String text) {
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

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The first text box under view (a form field's own box). */
    public static EditText textBox(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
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
        if (fields.getFocusedChild() != null) {
            tap(form, "提交");
        }
        tap(form, "提交");
    }
}
