/*
 * Drives the login form of SplashActivity against ApiServer: logIn builds a fresh activity for
 * every attempt, waits for its form, fills user and password and clicks login, and dialogMessage
 * waits for a CommonDialogFragment and returns its message. Tests cover a login that stores the
 * session and starts MainActivity, rejected and empty input, the forgot-password mode, and the
 * prompt for an account the server marks deleted.
 */
package com.zenrovel.mosaic.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import app.dralavia.CommonDialogFragment;
import app.network.SharedPrefDataSupplier;
import com.zenrovel.mosaic.R;
import com.zenrovel.mosaic.ServerTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {
    private SplashActivity splash;

    private void logIn(String user, String password) {
        // A new activity per call means a dialog or started intent from an earlier attempt never
        // answers for this one.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The form's views are only found once the splash has shown them, hence the wait before
        // typing.
        waitUntil(() -> splash.findViewById(R.id.btn_login) != null);
        ((EditText) splash.findViewById(R.id.et_user_name_txt)).setText(user);
        ((EditText) splash.findViewById(R.id.et_password_txt)).setText(password);
        splash.findViewById(R.id.btn_login).performClick();
    }

    private String dialogMessage() {
        waitUntil(() -> dialogArgs(splash) != null);
        return dialogArgs(splash).getString("current_dialog_message");
    }

    /**
     * After login the user's server id and a non-empty session key are in prefs, the server counts
     * one session and the stored subscription status is 0.
     */
    @Test
    public void a2_logInStoresTheSessionAndOpensTheMainScreen() {
        int id = server.addUser("ann", "secret1", "ann@example.org", "Ann", "Lee");
        logIn("ann", "secret1");
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPrefDataSupplier prefs = new SharedPrefDataSupplier(splash);
        assertEquals(id, prefs.getLoginUserId());
        assertFalse(prefs.getLoginUserSessionKey().isEmpty());
        assertEquals(1, server.user(id).get("sessions").getAsInt());
        assertEquals(0, prefs.getInAppSubscriptionStatus());
    }

    @Test
    public void a2_wrongPasswordAndEmptyFieldsShowTheirDialogs() {
        server.addUser("ann", "secret1", "ann@example.org", "Ann", "Lee");
        logIn("ann", "wrong12");
        assertEquals(splash.getString(R.string.login_response_error_message), dialogMessage());
        assertNull(shadowOf(splash).getNextStartedActivity());

        logIn("", "secret1");
        assertEquals(splash.getString(R.string.validate_txt_login_username_error), dialogMessage());
        // A five-character password gets the same login error message as a wrong one, not a
        // separate length message.
        logIn("ann", "12345");
        assertEquals(splash.getString(R.string.login_response_error_message), dialogMessage());
    }

    @Test
    public void a3_forgotPasswordAnswersKnownAndUnknownNames() {
        server.addUser("ann", "secret1", "ann@example.org", "Ann", "Lee");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> splash.findViewById(R.id.tv_forgot_password) != null);
        splash.findViewById(R.id.tv_forgot_password).performClick();
        // The cancel button turning visible marks the switch to forgot-password mode, where
        // btn_login sends the reset request for the typed name.
        waitUntil(() -> splash.findViewById(R.id.btn_cancel).getVisibility() == android.view.View.VISIBLE);
        ((EditText) splash.findViewById(R.id.et_user_name_txt)).setText("ann");
        splash.findViewById(R.id.btn_login).performClick();
        assertEquals(splash.getString(R.string.dialog_message_forgot_password_success), dialogMessage());

        // The first answer's dialog is dismissed so dialogArgs, which returns the newest dialog,
        // cannot hand back the earlier message.
        for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommonDialogFragment) ((CommonDialogFragment) f).dismiss();
        }
        ((EditText) splash.findViewById(R.id.et_user_name_txt)).setText("nobody");
        splash.findViewById(R.id.btn_login).performClick();
        assertEquals(splash.getString(R.string.dialog_message_forgot_password_email_nf), dialogMessage());
    }

    /**
     * Marks the user deleted on the server, logs in and returns the Dialog of the first
     * CommonDialogFragment, which is the reinstate prompt.
     */
    private Dialog reinstateDialog(int id) {
        server.setDeleted(id, true);
        logIn("ann", "secret1");
        waitUntil(() -> dialogArgs(splash) != null);
        for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommonDialogFragment) return ((CommonDialogFragment) f).getDialog();
        }
        throw new AssertionError("no dialog");
    }

    @Test
    public void a4_reinstateCancelLogsOutAndContinueReactivates() {
        int id = server.addUser("ann", "secret1", "ann@example.org", "Ann", "Lee");
        reinstateDialog(id).findViewById(R.id.btn_cancel).performClick();
        // Cancel logs out on the server, so sessions drop to 0, and leaves the account deleted;
        // the same user can then log in again and continue, which reactivates the account and
        // starts MainActivity.
        waitUntil(() -> server.user(id).get("sessions").getAsInt() == 0);
        assertTrue(server.user(id).get("deleted").getAsBoolean());
        assertNull(shadowOf(splash).getNextStartedActivity());

        reinstateDialog(id).findViewById(R.id.btn_continue).performClick();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(server.user(id).get("deleted").getAsBoolean());
    }
}
