/*
 * Drives the splash screen under Robolectric through three launches: with no stored session, with
 * a session and stored device token, and with the splash video ending before the token update has
 * run. Sessions come from the ServerTest server fixture through SignInServicesTest.autoLogin.
 * Robolectric only records service starts, so queued intents are read back from the shadows and
 * run by hand with buildService. In the session cases MainActivity is expected only once both the
 * token sync has run and onCompletion has been delivered, whichever comes first.
 */
package com.zenrovel.mosaic.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;
import app.dralavia.LoginFragment;
import com.zenrovel.mosaic.R;
import com.zenrovel.mosaic.ServerTest;
import com.zenrovel.mosaic.service.SignInServicesTest;
import com.zenrovel.mosaic.service.UpdateDeviceTokenService;
import android.app.Application;
import android.media.MediaPlayer;
import app.network.SharedPrefDataSupplier;
import com.zenrovel.mosaic.gcmpushmessage.RegistrationIntentService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends ServerTest {
    @Test
    public void a1_launchWithoutSessionShowsLoginFormAndStartsServices() {
        // setup() runs create, start, resume and visible, so the fragment commit and the service
        // start requested during launch have already been issued.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling the paused main looper runs posted work, such as a fragment commit, before the
        // container is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.rl_login_frag_container);
        assertTrue(shown instanceof LoginFragment);
        // Each login control must be VISIBLE, not merely inflated; a GONE or INVISIBLE field fails
        // the loop.
        for (int id : new int[] {R.id.et_user_name_txt, R.id.et_password_txt, R.id.btn_login, R.id.tv_forgot_password, R.id.tv_sign_up_or_new}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // getNextStartedService pops the oldest recorded start, so the registration service must
        // be the first service this launch started.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void a1_launchWithSessionSyncsTheTokenAndOpensTheMainScreen() {
        Application app = ApplicationProvider.getApplicationContext();
        SplashActivity activity = launchWithSession(app);
        Intent tokenSync = tokenSync(app);
        assertNotNull(tokenSync);
        // With a session the login fragment must not be attached.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.rl_login_frag_container));
        // The recorded intent is run by hand; startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(UpdateDeviceTokenService.class, tokenSync).create().startCommand(0, 1);
        // The server fixture storing token-1 proves the service posted the token saved in
        // launchWithSession.
        waitUntil(() -> server.user(1).get("device_token").getAsString().equals("token-1"));
        // Delivers the end of the splash video directly instead of playing media.
        activity.onCompletion(new MediaPlayer());
        // peek leaves the start queued so the next line can pop and check it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void a1_videoEndingBeforeTheTokenResultWaitsForIt() {
        Application app = ApplicationProvider.getApplicationContext();
        SplashActivity activity = launchWithSession(app);
        // Here the video ends first, while the token sync is still only queued and not yet run.
        activity.onCompletion(new MediaPlayer());
        shadowOf(Looper.getMainLooper()).idle();
        // Even after idling, the splash must not fall back to the login form.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.rl_login_frag_container));
        // Only once the token sync runs is the splash expected to move on to MainActivity.
        Robolectric.buildService(UpdateDeviceTokenService.class, tokenSync(app)).create().startCommand(0, 1);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Ann, logged in with a stored device token, launches the app. */
    private SplashActivity launchWithSession(Application app) {
        // The user is created with the same password autoLogin uses next, so the login succeeds
        // and a session is stored.
        server.addUser("ann", "secret1", "ann@example.org", "Ann", "Lee");
        SignInServicesTest.autoLogin(app, "ann", "secret1");
        // token-1 is the value the session tests later expect the server to hold.
        new SharedPrefDataSupplier(app).setGcmDeviceRegId("token-1");
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** The token update the launch started, or null. */
    private static Intent tokenSync(Application app) {
        Intent tokenSync = null;
        // Drains the whole started-service queue, keeping the last UpdateDeviceTokenService
        // intent; because the queue is emptied, a second call returns null.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (started.getComponent().getClassName().equals(UpdateDeviceTokenService.class.getName())) tokenSync = started;
        }
        return tokenSync;
    }
}
