/*
 * Goes from the main board to the customer list and opens a new customer form, then uses the
 * form's card scan button to start the camera screen. It then checks what happens when the picture
 * taken is not recognized. Camera permission and a back-facing camera are set up in Robolectric
 * before scan is tapped. The camera activity is built from the intent the form asked to start. Its
 * result code and intent are read from its shadow and delivered to the form with receiveResult.
 * The form must then show a failure toast and stay open and usable.
 */
package wa.android.libs.cardscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.view.View;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.crm.customer.activity.CustomerNewFormActivity;
import wa.android.crm.object.activity.MajorObjectListActivity;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** The server turns card scan on for the customer list; a new customer's scan button opens the camera. */
    @Test
    public void aCardNotRecognizedLeavesTheNewCustomerFormUsable() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        AppDriver.tap(board, "客户");
        MajorObjectListActivity list = AppDriver.next(board, MajorObjectListActivity.class);
        View add = list.findViewById(R.id.tasktitlepanel_rightBtn);
        // The add button shows only after the list has loaded, so clicking earlier would do
        // nothing.
        AppDriver.await(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        // Waits until a start is queued before AppDriver.next takes it.
        AppDriver.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        CustomerNewFormActivity form = AppDriver.next(list, CustomerNewFormActivity.class);
        View scan = form.findViewById(R.id.card_scan);
        // The scan button's visibility is checked only once the form's fields are present.
        AppDriver.await(() -> AppDriver.findText(form.getWindow().getDecorView(), "客户名称") != null);
        assertEquals(View.VISIBLE, scan.getVisibility());

        // The user allows the camera; Robolectric's camera stands in for the device's.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.INTERNET);
        // Registers camera id 0 as back-facing so the camera screen has a back camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        scan.performClick();
        // The form starts the camera for a result; keeping this IntentForResult lets that request
        // be answered below.
        ShadowActivity.IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), next.intent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next.intent).setup().get();
        camera.findViewById(R.id.camera_take).performClick();
        AppDriver.await(camera::isFinishing);
        // The picture was taken and kept; the recognition service found nothing on it.
        File[] pictures = new File(camera.getExternalFilesDir(null), "cardscan").listFiles();
        assertNotNull(pictures);
        assertEquals(1, pictures.length);
        assertEquals(CameraActivity.RESULT_FAILED, shadowOf(camera).getResultCode());

        // Hands the camera's code and intent back to the form as a returning activity would.
        shadowOf(form).receiveResult(next.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("识别失败...", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // Scan stays enabled so another try is possible, and the 客户名称 field is still shown.
        assertTrue(scan.isEnabled());
        assertNotNull(AppDriver.findText(form.getWindow().getDecorView(), "客户名称"));
    }
}
