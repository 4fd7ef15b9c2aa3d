/*
 * Checks that the recognition result screen lists every field of the result it gets. BCR_Service
 * is told in advance what its next call answers, so the screen, started with a path extra, shows
 * that result. The @After hook clears the prepared answer so it cannot carry into another test.
 */
package wa.android.libs.cardscan;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.pelrofen.BCR_Service_SDK.BCR_Service;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wa.android.common.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {

    @After
    public void forgetTheResult() {
        BCR_Service.answerNextCallWith(null);
    }

    /** The recognition result screen shows one row per field of the result it is handed. */
    @Test
    public void showsTheRowsOfARecognizedCard() {
        // Each item gives a number, a caption and a value; the screen must show the captions as
        // well as the values.
        BCR_Service.answerNextCallWith(new BCR_Service.ResultCard(Arrays.asList(
                new BCR_Service.CardItem(0, "姓名", "王明"),
                new BCR_Service.CardItem(3, "手机", "13800138000"),
                new BCR_Service.CardItem(10, "公司", "华信科技")), null, 0));
        // The camera screen opens it once the user has allowed the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.INTERNET);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonActivity.class);
        intent.putExtra("path", "card.jpg");
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class, intent).setup().get();
        // The result appears asynchronously, so this waits for the first value before checking the
        // rest.
        AppDriver.await(() -> AppDriver.findText(person.getWindow().getDecorView(), "王明") != null);
        for (String shown : new String[] {"姓名", "手机", "13800138000", "公司", "华信科技"}) {
            // The expected text doubles as the assertion message, so a failure names the missing
            // row.
            assertNotNull(shown, AppDriver.findText(person.getWindow().getDecorView(), shown));
        }
    }
}
