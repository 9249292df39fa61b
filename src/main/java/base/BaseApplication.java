/*
 * Keeps two process-wide static values: an application context, which stays null until
 * setAppcontext stores one, and a count of started activities. trackActivities registers lifecycle
 * callbacks that raise the count on each start and lower it on each stop.
 */
package base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * The app's base Application: keeps the application context for code without one, and counts the
 * started activities so that a push can tell whether the app is in front.
 */
public class BaseApplication extends Application {
    private static Context appContext;
    /**
     * Android starts the next activity before it stops the one being left, so moving between
     * activities keeps this count above zero.
     */
    private static int startedActivities = 0;

    public static void setAppcontext(Context context) {
        appContext = context;
    }

    public static Context getAppcontext() {
        return appContext;
    }

    /** True while no activity of the app is started. */
    public static boolean isAppNotRunning() {
        return startedActivities == 0;
    }

    static void trackActivities(Application app) {
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityStarted(Activity activity) { startedActivities++; }
            @Override public void onActivityStopped(Activity activity) { startedActivities--; }
            @Override public void onActivityCreated(Activity activity, Bundle state) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }
}
