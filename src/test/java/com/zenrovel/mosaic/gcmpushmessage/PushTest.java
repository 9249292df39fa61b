/*
 * Feeds Firebase messages straight into ZenrovelGcmListenerService and follows what results: the
 * posted system notification, its text, the activity its tap opens, and the badge count kept by
 * SharedPrefDataSupplier. Notifications are read from the shadow NotificationManager, and the tap
 * target is read from the shadow of the content PendingIntent. That intent is then replayed into
 * MainActivity or SplashActivity to walk the user's path. Sign-in uses
 * SignInServicesTest.autoLogin against the ServerTest fixture, and queued services, including the
 * new-token registration chain, are run by hand because Robolectric only records their start.
 */
package com.zenrovel.mosaic.gcmpushmessage;

import static com.zenrovel.mosaic.service.SignInServicesTest.autoLogin;
import static com.zenrovel.mosaic.service.SignInServicesTest.listen;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import app.dralavia.NotificationFragment;
import app.network.SharedPrefDataSupplier;
import base.BaseApplication;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.zenrovel.mosaic.R;
import com.zenrovel.mosaic.ServerTest;
import com.zenrovel.mosaic.activities.MainActivity;
import com.zenrovel.mosaic.activities.SplashActivity;
import com.zenrovel.mosaic.service.UpdateDeviceTokenService;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final SharedPrefDataSupplier prefs = new SharedPrefDataSupplier(app);

    private void push(Map<String, String> data) {
        // A fresh service goes through create and onMessageReceived is called synchronously, so
        // the notification and badge are in place when push returns.
        Robolectric.buildService(ZenrovelGcmListenerService.class).create().get().onMessageReceived(new RemoteMessage("sender-1", data));
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * getSavedIntent returns the intent the PendingIntent was built with, so the tap target can be
     * checked without firing it.
     */
    private Intent opens(Notification n) { return shadowOf(n.contentIntent).getSavedIntent(); }

    private static NotificationFragment notificationScreen(MainActivity main) {
        // Polls until the container holds a NotificationFragment before casting, since the screen
        // switch may happen after the call that triggers it.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotificationFragment);
        return (NotificationFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void g1_pushWhileTheAppRunsRaisesTheBadgeAndOpensTheNotifications() {
        server.addUser("ann", "secret1", "ann@example.org", "Ann", "Lee");
        autoLogin(app, "ann", "secret1");
        // visible() attaches the window so the drawer's RecyclerView lays out rows.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        RecyclerView drawer = controller.get().findViewById(R.id.rv_navigation_recycler);
        // Row 11 is the drawer row whose tv_notification_count is checked below; scrolling brings
        // it into layout.
        drawer.scrollToPosition(11);
        waitUntil(() -> drawer.findViewHolderForAdapterPosition(11) != null); // the row is drawn before the push
        // z_msg holds the sender before % and the type after it; MESSAGE_USER_NOTIFICATION yields
        // the New message from text asserted below.
        push(Map.of("z_msg", "bob%MESSAGE_USER_NOTIFICATION"));

        // One push while the app runs raises the stored badge count from 0 to 1.
        assertEquals(1, prefs.getAppNotificationCount());
        Notification n = posted().get(0);
        assertEquals("New message from bob", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = opens(n);
        // With the app running, the tap goes straight to MainActivity; the closed-app case below
        // opens SplashActivity instead.
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        DrawerLayout layout = controller.get().findViewById(R.id.drawer_layout);
        // Closing without animation first makes the following open a real state change.
        layout.closeDrawer(GravityCompat.START, false);
        layout.openDrawer(GravityCompat.START, false); // the user opens the drawer: its rows are redrawn
        // The badge text must come to read 1, matching the stored count.
        waitUntil(() -> drawer.findViewHolderForAdapterPosition(11) != null
                && "1".equals(((TextView) drawer.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.tv_notification_count)).getText().toString()));

        // Delivering the tap to the running activity opens the notifications screen and resets the
        // stored count to 0.
        controller.newIntent(tap);
        notificationScreen(controller.get());
        assertEquals(0, prefs.getAppNotificationCount());
    }

    @Test
    public void g1_pushWhileTheAppIsClosedStartsAtSplashAndEndsAtTheNotifications() throws Exception {
        // Activities other tests left started are not this app's: count none, as a fresh process does.
        Field started = BaseApplication.class.getDeclaredField("startedActivities");
        started.setAccessible(true);
        // setInt with a null target works because the field is a static int.
        started.setInt(null, 0);
        // addUser returns the fixture's id, used later to read the stored token.
        int ann = server.addUser("ann", "secret1", "ann@example.org", "Ann", "Lee");
        autoLogin(app, "ann", "secret1");
        prefs.setGcmDeviceRegId("token-1");
        // TILE_APPRECIATION_NOTIFICATION yields the sender followed by the
        // tv_push_notification_message_tile_appreciation string.
        push(Map.of("z_msg", "bob%TILE_APPRECIATION_NOTIFICATION"));
        Notification n = posted().get(0);
        assertEquals("bob " + app.getString(R.string.tv_push_notification_message_tile_appreciation), n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = opens(n);
        // With no started activities counted, the tap targets SplashActivity, so a cold start
        // passes through the splash first.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        Intent sync;
        // Pops started services until the token update appears; if the queue empties first, sync
        // is null and the test fails with a NullPointerException.
        do sync = shadowOf(app).getNextStartedService();
        while (!sync.getComponent().getClassName().equals(UpdateDeviceTokenService.class.getName()));
        Robolectric.buildService(UpdateDeviceTokenService.class, sync).create().startCommand(0, 1);
        waitUntil(() -> "token-1".equals(server.user(ann).get("device_token").getAsString()));
        splash.onCompletion(new MediaPlayer());
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The intent the splash started is replayed into a new MainActivity, which must end on the
        // notifications screen, so the target survives the hop through the splash.
        notificationScreen(Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get());
    }

    @Test
    public void pushWithoutTextPostsNothingAndTextWithoutTypeIsShownAsSent() {
        // A message without z_msg posts nothing and leaves the badge at 0.
        push(Map.of("other", "x"));
        assertTrue(posted().isEmpty());
        assertEquals(0, prefs.getAppNotificationCount());
        // Text without a % type is shown exactly as sent and still raises the badge from 0 to 1.
        push(Map.of("z_msg", "Maintenance tonight"));
        assertEquals("Maintenance tonight", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, prefs.getAppNotificationCount());
    }

    @Test
    public void j1_newTokenIsRegisteredStoredAndAnnounced() {
        // The listener is registered before the token arrives so the registrationComplete
        // broadcast cannot be missed.
        List<Intent> done = listen(app, "registrationComplete");
        // onNewToken only starts RegistrationIntentService; the test pops that start and runs the
        // service itself.
        Robolectric.buildService(ZenrovelGcmListenerService.class).create().get().onNewToken("token-9");
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, start).create().startCommand(0, 1);
        waitUntil(() -> !done.isEmpty());

        // The registration must have subscribed the device to the global topic.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("global"));
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        // The token and the sent flag are read from the default shared preferences.
        assertEquals("token-9", defaults.getString("device_registration_id", null));
        assertTrue(defaults.getBoolean("sentTokenToServer", false));
    }
}
