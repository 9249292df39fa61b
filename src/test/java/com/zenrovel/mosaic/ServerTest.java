/*
 * Base for tests that talk to ApiServer: a new server is started before each test and its base URL
 * put in the server_url system property; after each test the app's Volley queue is emptied, the
 * server stopped and the property cleared. Tests poll with waitUntil, which idles the main looper,
 * and read dialogs through dialogArgs.
 */
package com.zenrovel.mosaic;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import app.dralavia.CommonDialogFragment;
import app.network.VolleyManager;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import server.ApiServer;

/** Runs the stand-in server for a test and points the app at it; helpers to wait for replies. */
public abstract class ServerTest {
    protected ApiServer server;

    @Before
    public void startServer() {
        server = ApiServer.start();
        System.setProperty("server_url", server.baseUrl());
    }

    @After
    public void stopServer() {
        // the app's request queue outlives the test: replies still under way must not reach the next one
        VolleyManager.companion.getInstance(ApplicationProvider.getApplicationContext()).getQueue().cancelAll(request -> true);
        server.stop();
        // Clearing keeps later code from reaching a server that is already stopped.
        System.clearProperty("server_url");
    }

    /** Lets the main looper run (Volley delivers there) until the condition holds, 10 s at most. */
    public static void waitUntil(BooleanSupplier condition) {
        // About 500 rounds at most: each idles, tests the condition, then sleeps 20 ms, and the
        // deadline is checked after the condition so one that turns true at the deadline still
        // passes.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** The newest CommonDialogFragment's arguments, or null when none shows. */
    public static Bundle dialogArgs(FragmentActivity activity) {
        Bundle args = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommonDialogFragment) args = f.getArguments();
        }
        return args;
    }
}
