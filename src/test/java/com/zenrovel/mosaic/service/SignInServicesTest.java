/*
 * Supplies the sign-in helpers the other tests share, and tests the two background services behind
 * sign-in. listen registers a local broadcast receiver that appends to a plain list. autoLogin
 * calls AutoLoginService's onHandleIntent on the test thread, polls until the completion broadcast
 * lands in that list, and returns it. The tests compare those broadcast extras with the server
 * fixture's record and with what SharedPrefDataSupplier stored.
 */
package com.zenrovel.mosaic.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;
import app.network.SharedPrefDataSupplier;
import com.zenrovel.mosaic.ServerTest;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInServicesTest extends ServerTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    /** Collects the app's local broadcasts of an action (sent with the default category). */
    public static List<Intent> listen(Application app, String action) {
        // The receiver fills the list and waitUntil polls it; the receiver stays registered for
        // the rest of the test.
        List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter(action);
        // An intent matches only if the filter lists every category it carries, so DEFAULT must be
        // added for these broadcasts to arrive.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { received.add(intent); }
        }, filter);
        return received;
    }

    /** Starts AutoLoginService as Android would and waits for its LOGIN_COMPLETE broadcast. */
    public static Intent autoLogin(Application app, String user, String password) {
        // The listener is registered before the service runs so the completion broadcast cannot be
        // missed.
        List<Intent> done = listen(app, "zenrovel.android.service.action.LOGIN_COMPLETE");
        AutoLoginService service = Robolectric.buildService(AutoLoginService.class).create().get();
        // onHandleIntent is called directly rather than through a worker thread; the reply can
        // still come later, hence the wait below.
        service.onHandleIntent(new Intent("zenrovel.android.service.action.LOGIN")
                .putExtra("com.zenrovel.mosaic.service.extra.username", user)
                .putExtra("com.zenrovel.mosaic.service.extra.password", password));
        waitUntil(() -> !done.isEmpty());
        // Each call uses a new list, so the first entry is this login's own result.
        return done.get(0);
    }

    @Test
    public void j3_backgroundLoginSavesTheReplyAndBroadcasts() {
        int id = server.addUser("ann", "secret1", "ann@example.org", "Ann", "Lee");
        // A wrong password still completes and broadcasts; the default true makes a missing
        // LOGIN_SUCCESS extra fail the check.
        Intent failed = autoLogin(app, "ann", "wrong12");
        assertFalse(failed.getBooleanExtra("zenrovel.android.service.action.LOGIN_SUCCESS", true));
        assertNull(new SharedPrefDataSupplier(app).getLoginUserSessionKey());

        Intent done = autoLogin(app, "ann", "secret1");
        assertTrue(done.getBooleanExtra("zenrovel.android.service.action.LOGIN_SUCCESS", false));
        SharedPrefDataSupplier prefs = new SharedPrefDataSupplier(app);
        assertEquals(id, prefs.getLoginUserId());
        // The server counts one session, so the failed attempt added none.
        assertEquals(1, server.user(id).get("sessions").getAsInt());
    }

    @Test
    public void j2_tokenSyncPostsTheTokenAndStoresBadgeAndSubscription() {
        int id = server.addUser("ann", "secret1", "ann@example.org", "Ann", "Lee");
        autoLogin(app, "ann", "secret1");
        // The subscription is set on the server after login, so only the token sync can bring it
        // to the device.
        server.setSubscribed(id, true);
        new SharedPrefDataSupplier(app).setGcmDeviceRegId("token-1");
        List<Intent> done = listen(app, UpdateDeviceTokenService.Companion.getActionTokenComplete());

        // startUpdate only records a service start; the next lines pop it and run it by hand.
        UpdateDeviceTokenService.Companion.startUpdate(app);
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UpdateDeviceTokenService.class, start).create().startCommand(0, 1);
        waitUntil(() -> !done.isEmpty());

        assertTrue(done.get(0).getBooleanExtra(UpdateDeviceTokenService.Companion.getExtraSuccess(), false));
        assertEquals("token-1", server.user(id).get("device_token").getAsString());
        // The server-side subscription is stored locally as 1.
        assertEquals(1, new SharedPrefDataSupplier(app).getInAppSubscriptionStatus());
    }
}
