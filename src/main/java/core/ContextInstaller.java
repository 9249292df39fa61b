/*
 * install must run before any code reads BaseApplication.getAppcontext().
 */
package core;

import android.app.Application;

import base.BaseApplication;

/** Makes the application context reachable through BaseApplication.getAppcontext(). */
public final class ContextInstaller {
    private ContextInstaller() {}

    public static void install(Application app) {
        BaseApplication.setAppcontext(app.getApplicationContext());
    }
}
