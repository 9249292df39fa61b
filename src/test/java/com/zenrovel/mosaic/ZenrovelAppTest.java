/*
 * Checks the application object's startup work: the singleton and app context, the image cache in
 * SessionManager, a started-activity counter behind isAppNotRunning, and a default
 * uncaught-exception handler that resets the walkthrough flags.
 */
package com.zenrovel.mosaic;

import static org.junit.Assert.*;

import app.network.SharedPrefDataSupplier;
import core.SessionManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ZenrovelAppTest {
    @Test
    public void j7_startInstallsImageCacheAndCrashHandler() throws Exception {
        assertNotNull(ZenrovelApp.getInstance());
        assertSame(ZenrovelApp.getInstance(), ZenrovelApp.getAppcontext());
        assertNotNull(SessionManager.Instance.get().getImageCache());

        // activities that earlier tests left started stay counted in this JVM
        java.lang.reflect.Field started = base.BaseApplication.class.getDeclaredField("startedActivities");
        // The static field is zeroed by reflection so the count starts from this test: setup
        // raises it, and pause then stop bring it back to zero.
        started.setAccessible(true);
        started.setInt(null, 0);
        assertTrue(ZenrovelApp.isAppNotRunning());
        ActivityController<android.app.Activity> controller = Robolectric.buildActivity(android.app.Activity.class).setup();
        assertFalse(ZenrovelApp.isAppNotRunning());
        controller.pause().stop();
        assertTrue(ZenrovelApp.isAppNotRunning());

        SharedPrefDataSupplier prefs = new SharedPrefDataSupplier(ZenrovelApp.getInstance());
        prefs.setWalkthroughRunning(true);
        try {
            // Calls the installed handler directly with a made-up crash; afterwards the
            // walkthrough must be marked not running and both walkthroughs marked shown.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
        } catch (Throwable passedOn) {
            // the handler hands the crash on to the previous handler
        }
        assertFalse(prefs.getWalkthroughRunning());
        assertTrue(prefs.getWalkthroughShown());
        assertTrue(prefs.getMytileWalkthroughShown());
    }
}
