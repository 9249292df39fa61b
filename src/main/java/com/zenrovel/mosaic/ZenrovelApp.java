/*
 * Application class that keeps one static reference to itself, holds fixed image and language
 * settings, and sets up libraries when the process starts. attachBaseContext installs the base
 * framework first. onCreate then stores the instance, installs the context library and initializes
 * the session manager's image cache. Last, it wraps the default uncaught exception handler. The
 * static getters and the Companion object read and write the same static fields, so both routes
 * see one enabled flag and one instance.
 */
package com.zenrovel.mosaic;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.zenrovel.mosaic.utilities.AppLog;

import base.BaseApplication;
import base.BaseInstaller;

import core.SessionManager;
import core.ContextInstaller;

import app.network.SharedPrefDataSupplier;

public final class ZenrovelApp extends BaseApplication
{
    /**
     * Stays null until onCreate assigns it, so getInstance called earlier returns null.
     */
    private static ZenrovelApp instance = null;
    /**
     * getLanguages hands out this array itself, so a caller that writes into it changes the list
     * every later caller sees.
     */
    private static final String[] languages = { "zh", "fr", "de", "es", "nl", "ja" };

    private static int maxDimension = 2400;
    private static final Bitmap.CompressFormat imageFormat = Bitmap.CompressFormat.PNG;
    /**
     * Converted to bytes in initImageCache: 10 * 1024 * 1024 = 10485760.
     */
    private static final int imageCacheSizeMB = 10;
    private static final int jpegCompression = 100;

    private static boolean enabled = true;

    /**
     * Every Companion method forwards to a static method of the outer class, so
     * Companion.disable() and setEnabled(false) have the same effect.
     */
    public static final Companion Companion = new Companion();


    public static final class Companion
    {
        private Companion() {}

        public final void enable() {
            ZenrovelApp.setEnabled(true);
        }

        public final void disable() {
            ZenrovelApp.setEnabled(false);
        }

        public final ZenrovelApp getInstance() {
            return ZenrovelApp.getInstance();
        }

        public final String[] getLanguages() {
            return ZenrovelApp.getLanguages();
        }

        public final int getMaxDimension() {
            return ZenrovelApp.getMaxDimension();
        }

        public final boolean isEnabled() {
            return ZenrovelApp.getEnabled();
        }

    }


    public static final ZenrovelApp     getInstance() { return instance; }

    public static final String[]         getLanguages() { return languages; }

    public static final int              getMaxDimension() {
        return maxDimension;
    }

    /**
     * The server's API address: the system property server_url when set, else the string resource
     * of the same name.
     */
    public static String getApiUrl() {
        String url = System.getProperty("server_url");
        return url != null ? url : getAppcontext().getString(R.string.server_url);
    }

    public static final boolean              getEnabled() {
        return enabled;
    }

    public static final void                 setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * A failure here is logged and swallowed, so startup continues without the image cache.
     */
    private final void initImageCache() {
        try {
            SessionManager sessionManager = SessionManager.Instance.getInstance();
            sessionManager.initialize(
                    this,
                    getPackageCodePath(),
                    imageCacheSizeMB * 1024 * 1024,
                    imageFormat,
                    jpegCompression,
                    SessionManager.ApiErrorListener.MEMORY
            );
        }
        catch (Exception exception) {
            AppLog.logException("ZenrovelApp", exception);
        }
    }

    /**
     * Installs the context library before the image cache is initialized.
     */
    private final void initLibraries() {
        ContextInstaller.install(this);
        initImageCache();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Runs before onCreate, so the base installer is in place before initLibraries sets
        // anything up.
        BaseInstaller.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            // Set after super.onCreate and before initLibraries, so code reached during library
            // setup can already use getInstance.
            ZenrovelApp.instance = this;
            initLibraries();

            // Captured before the replacement is installed, so the new handler can pass the crash
            // on to it.
            final Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
            final ZenrovelApp app = this;

            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public final void uncaughtException(Thread thread, Throwable ex) {
                    // a crash during the walkthrough marks it as shown and no longer running

                    AppLog.INSTANCE.error("ZenrovelApp", "ZenrovelApp Thread.UncaughtExceptionHandler ");

                    Context context = app.getApplicationContext();

                    Context context2 = context;
                    SharedPrefDataSupplier prefDataSupplier = new SharedPrefDataSupplier(context2);
                    if (prefDataSupplier.getWalkthroughRunning()) {
                        prefDataSupplier.setWalkthroughShown(true);
                        prefDataSupplier.setMytileWalkthroughShown(true);
                        prefDataSupplier.setWalkthroughRunning(false);
                    }

                    // Handing the crash on after the flags are saved keeps the platform's normal
                    // crash handling.
                    defaultUEH.uncaughtException(thread, ex);
                }
            });

        }
        catch (Exception exception) {
            // Any exception in onCreate is logged and startup goes on, so the instance may be set
            // while the crash handler was never installed.
            AppLog.logException("ZenrovelApp", exception);
        }

    }   // end of onCreate()


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Only forwards to the superclass; the image cache is not trimmed here.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

}
