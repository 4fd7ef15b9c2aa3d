/*
 * Tests the temporary visit screen reached from the board's visit tab: searching customers by
 * name, searching nearby by position or by a shake, picking a day to add a visit, and the error
 * answers. open() logs in, waits for the tab's two seed visits, taps the add button and follows
 * the started TempVisitActivity. The board stays in a field so a test can hand the screen's result
 * back to it. customers() reads the CustomerVO names shown in the result list, and pick() taps a
 * customer and sets a date in the picker that opens.
 */
package wa.android.yonyoucrm.tempvisit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.libs.util.V631BaseActivity;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;
import wa.android.yonyoucrm.fragment.VisitFragment;
import wa.android.yonyoucrm.vo.CustomerVO;

@RunWith(RobolectricTestRunner.class)
public class TempVisitActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /**
     * Set by open() and used after the visit screen finishes, to deliver that screen's result.
     */
    private MainBoardActivity board;

    /** Board → visit tab → 临时拜访: the temporary visit screen. */
    private TempVisitActivity open() {
        board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        ListView visits = AppDriver.openVisitTab(board);
        // Waiting for the two seed visits makes sure the tab's first load is done before the add
        // button is tapped.
        AppDriver.await(() -> visits.getCount() == 2);
        board.findViewById(R.id.visit_add).performClick();
        return AppDriver.next(board, TempVisitActivity.class);
    }

    /** Search a customer, pick a day, confirm; the visit tab shows that day with the new visit. */
    @Test
    public void aCustomerFoundAndADayPickedMakeAVisitTheTabShows() {
        TempVisitActivity screen = open();
        AppDriver.search(screen, "金陵");
        AppDriver.await(() -> customers(screen).equals(List.of("金陵商贸")));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // %tF formats the date as yyyy-MM-dd, the form used in both the confirm message and the
        // tab's date; Locale.ROOT keeps the format fixed whatever the default locale is.
        String day = String.format(Locale.ROOT, "%tF", tomorrow);
        pick(screen, "金陵商贸", tomorrow);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认安排到" + day + "吗?", shadowOf(confirm).getMessage().toString());
        // On this dialog the confirming action is the negative button.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.await(screen::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The static needRefresh flag is set on a successful submit, and the tab checked below
        // then shows the new visit.
        assertTrue(VisitFragment.needRefresh);

        AppDriver.returnResult(board, screen);
        ListView visits = board.findViewById(R.id.visit_list);
        // Once the result is returned, the tab shows the picked day with only the new visit in it.
        AppDriver.await(() -> visits.getCount() == 1);
        assertEquals(day, ((android.widget.TextView) board.findViewById(R.id.visit_date)).getText().toString());
        assertEquals(List.of("金陵商贸"), AppDriver.visitNames(visits));
        assertEquals(android.view.View.VISIBLE, AppDriver.rowAt(visits, 0).findViewById(R.id.linImage).getVisibility());
    }

    /** Nearby (the title button): the customers within 10 km of the position, nearest first. */
    @Test
    public void theNearbySearchSendsThePosition() {
        TempVisitActivity screen = open();
        // The position is set on the static GPS info before the title button is tapped.
        V631BaseActivity.getGpsInfo().setJlongitude("116.3100");
        V631BaseActivity.getGpsInfo().setWlatitude("39.9800");
        screen.findViewById(R.id.title_editBtn).performClick();
        AppDriver.await(() -> customers(screen).equals(List.of("北京华信科技有限公司", "金陵商贸")));
    }

    /** A shake (any axis at 19 m/s² or more) searches nearby after the wobble's 2 s, once. */
    @Test
    public void aShakeSearchesNearby() {
        // The accelerometer is added to the shadow SensorManager before the screen is created; the
        // assert below checks that the screen registered exactly one listener.
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        android.hardware.Sensor accelerometer = org.robolectric.shadows.ShadowSensor
                .newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        TempVisitActivity screen = open();
        V631BaseActivity.getGpsInfo().setJlongitude("121.6000");
        V631BaseActivity.getGpsInfo().setWlatitude("31.2000");
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // 20 m/s² on the x axis passes the 19 m/s² threshold; the 9.8 on z alone would not.
        shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder
                .newBuilder(accelerometer, new float[] {20f, 0f, 9.8f}).build());
        // Moves the main looper on by the 2 s delay so the pending nearby search runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        AppDriver.await(() -> customers(screen).equals(List.of("恒远制造")));
        // the shake listener is dropped after the first load
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /** Errors: a customer already visited that day is refused (5); the server gone is told (-1). */
    @Test
    public void aRefusedVisitAndAFailedSearchAreTold() {
        TempVisitActivity screen = open();
        AppDriver.search(screen, "恒远");
        AppDriver.await(() -> customers(screen).equals(List.of("恒远制造")));
        // Today is chosen for a customer who already has a visit that day, so the submit is
        // refused.
        pick(screen, "恒远制造", Calendar.getInstance());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.await(() -> "该客户当天已有拜访安排".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // With the server stopped the next search fails; resetting toasts first means the wait
        // sees only that failure.
        server.get().stop();
        ShadowToast.reset();
        AppDriver.search(screen, "金陵");
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the customer and sets the day in the date picker it opens. */
    private static void pick(TempVisitActivity screen, String customer, Calendar day) {
        AppDriver.tap(screen, customer);
        // The picker is read through ShadowDialog because DatePickerDialog is taken from the
        // latest dialog of any kind.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the confirm dialog has replaced the picker as the latest alert dialog.
        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != picker);
    }

    /**
     * Items that are not CustomerVO are skipped, so the result is the customer names in list
     * order.
     */
    private static List<String> customers(TempVisitActivity screen) {
        ListView list = screen.findViewById(R.id.Staff_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof CustomerVO) {
                names.add(((CustomerVO) item).getCustomername());
            }
        }
        return names;
    }
}
