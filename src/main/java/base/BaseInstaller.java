/*
 * Hooks BaseApplication's started-activity counting onto the given application; each call
 * registers another lifecycle callback.
 */
package base;

import android.app.Application;

/** Installs the app's base services once the base context is attached. */
public final class BaseInstaller {
    private BaseInstaller() {}

    public static void install(Application app) {
        BaseApplication.trackActivities(app);
    }
}
