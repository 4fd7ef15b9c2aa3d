/*
 * Checks that a location update delivered to V631BaseActivity's static listener field updates the
 * static GPS info and the saved longitude and latitude preferences.
 */
package wa.android.libs.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.amap.api.location.AMapLocation;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wa.android.common.utils.PreferencesUtil;
import wa.android.libs.location.MapUtil;

@RunWith(RobolectricTestRunner.class)
public class V631BaseActivityTest {

    @Test
    public void aLocationFixUpdatesTheGpsInfoAndTheSavedPosition() throws Exception {
        // Coarse location is granted before the activity is built, so the activity already holds
        // the permission during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        V631BaseActivity screen = Robolectric.buildActivity(V631BaseActivity.class).setup().get();
        // The listener is a private static field named mu, read by reflection with a null
        // receiver.
        Field listener = V631BaseActivity.class.getDeclaredField("mu");
        listener.setAccessible(true);
        AMapLocation fix = new AMapLocation("gps");
        fix.setLongitude(116.4);
        fix.setLatitude(39.9);
        fix.setAltitude(52.0);
        ((MapUtil) listener.get(null)).onLocationChanged(fix);

        // The values come back as the decimal strings of the doubles set above, such as 116.4, and
        // 52.0 keeps its trailing zero.
        assertEquals("116.4", V631BaseActivity.getGpsInfo().getJlongitude());
        assertEquals("39.9", V631BaseActivity.getGpsInfo().getWlatitude());
        assertEquals("52.0", V631BaseActivity.getGpsInfo().getHelevation());
        // Only longitude and latitude are checked in the preferences, while the altitude is
        // checked only in the GPS info.
        assertEquals("116.4", PreferencesUtil.readPreference(screen, "jlongitude"));
        assertEquals("39.9", PreferencesUtil.readPreference(screen, "wlatitude"));
    }
}
