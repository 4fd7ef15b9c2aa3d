/*
 * Checks that YYApplication keeps values and activities only once onCreate has run. Before it,
 * setValue and setAtc leave nothing behind; afterwards they are stored, and onCreate has made the
 * app the instance that getInstance returns.
 */
package com.galnovex.emm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YYApplicationTest {

    @Test
    public void keepsValuesAndActivitiesOnlyAfterOnCreate() {
        YYApplication app = new YYApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        app.setValue(YYApplication.HOST, "h");
        app.setAtc("main", activity);
        // Before onCreate a value reads as the empty string and an activity as null.
        assertEquals("", app.getValue(YYApplication.HOST));
        assertNull(app.getAtc("main"));

        app.onCreate();
        assertSame(app, YYApplication.getInstance());
        app.setValue(YYApplication.HOST, "h");
        app.setAtc("main", activity);
        assertEquals("h", app.getValue(YYApplication.HOST));
        // A key that was never set also reads as the empty string, not null.
        assertEquals("", app.getValue(YYApplication.PORT));
        assertSame(activity, app.getAtc("main"));
    }
}
