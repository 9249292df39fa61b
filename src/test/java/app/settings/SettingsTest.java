/*
 * Drives the settings screens of the running app through Robolectric against the server that
 * ServerTest starts, checking what each screen shows, what it stores in SharedPrefDataSupplier and
 * what the server records. Every test first calls open, which creates a user on the server, logs
 * that user in, builds MainActivity and clicks a drawer row. The other helpers then read the
 * fragment in R.id.container, the toolbar title and the newest CommonDialogFragment. Clicks that
 * post work to the main looper are followed by an idle or by waitUntil, so assertions run only
 * after the app has handled them.
 */
package app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import app.codes.DialogType;
import app.dralavia.CommonDialogFragment;
import app.dralavia.IAgreeTosFragment;
import app.dralavia.SignUpProfileFragment;
import app.dralavia.SupportFragment;
import app.network.SharedPrefDataSupplier;
import com.google.gson.JsonObject;
import com.zenrovel.mosaic.R;
import com.zenrovel.mosaic.ServerTest;
import com.zenrovel.mosaic.activities.MainActivity;
import com.zenrovel.mosaic.activities.SplashActivity;
import com.zenrovel.mosaic.service.SignInServicesTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Set by open; every helper below reads this activity's views or fragment manager, so they
     * only work after open.
     */
    private MainActivity main;
    /**
     * Server id of the user that open creates; tests pass it to server.user to read what the
     * server stored.
     */
    private int ann;

    /** Logs ann in (subscribed or not, as the server says), starts the main screen and opens drawer row k. */
    private void open(boolean subscribed, int row) {
        ann = server.addUser("ann", "secret1", "ann@example.org", "Ann", "Lee");
        server.setSubscribed(ann, subscribed);
        SignInServicesTest.autoLogin(app, "ann", "secret1");
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        waitUntil(() -> screen() != null);
        RecyclerView rv = main.findViewById(R.id.rv_navigation_recycler);
        // Scrolling and idling let the RecyclerView bind a holder for the row; without them
        // findViewHolderForAdapterPosition returns null for a row not yet laid out.
        rv.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        // A resumed fragment alone could still be the screen shown before the click, so for row 9
        // the wait also requires SettingsFragment; tests that open other rows follow with waitFor.
        waitUntil(() -> screen() != null && screen().isResumed() && (row != 9 || screen() instanceof SettingsFragment));
    }

    private Fragment screen() { return main.getSupportFragmentManager().findFragmentById(R.id.container); }

    private void click(int id) { main.findViewById(id).performClick(); }

    private void waitFor(Class<?> type) { waitUntil(() -> type.isInstance(screen()) && screen().isResumed()); }

    private String title() { return ((TextView) main.findViewById(R.id.tv_tool_bar_header_name)).getText().toString(); }

    /**
     * Waits for a CommonDialogFragment, then returns the Dialog of the last one in the fragment
     * list, the same one whose arguments dialogArgs reports.
     */
    private Dialog dialog() {
        waitUntil(() -> dialogArgs(main) != null);
        Dialog d = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommonDialogFragment) d = ((CommonDialogFragment) f).getDialog();
        }
        return d;
    }

    /**
     * Clicks row k of the list in the current dialog: getView(k, null, list) builds and binds a
     * fresh row view, so its click handler runs even though the dialog's ListView was never laid
     * out. The idle lets work posted by the click run before the caller checks the result.
     */
    private void pickRow(int k) {
        ListView list = dialog().findViewById(R.id.listView);
        list.getAdapter().getView(k, null, list).findViewById(R.id.rl_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Non-subscribers do not see the notification row. The location box starts in step with the
     * stored flag; switching it on sets the flag, and switching it off clears both the flag and
     * the latitude stored just before ("48.85") back to an empty string.
     */
    @Test
    public void i1_settingsHubHidesNotificationsForNonSubscribersAndStoresTheLocationToggle() {
        open(false, 9);
        assertEquals(main.getString(R.string.tv_tool_bar_zenrovel_settings), title());
        assertEquals(View.GONE, main.findViewById(R.id.rl_settings_notification_container).getVisibility());
        SharedPrefDataSupplier prefs = new SharedPrefDataSupplier(main);
        CheckBox location = main.findViewById(R.id.cb_settings_location);
        assertEquals(prefs.getSettingsLocation(), location.isChecked());
        if (!location.isChecked()) location.performClick();
        assertTrue(prefs.getSettingsLocation());
        prefs.setLoginUserLat("48.85");
        location.performClick();
        assertFalse(prefs.getSettingsLocation());
        assertEquals("", prefs.getLoginUserLat());
    }

    /**
     * The privacy row opens IAgreeTosFragment with the privacy title; the page is checked through
     * the HTML last passed to loadDataWithBaseURL, not through rendering.
     */
    @Test
    public void a6_settingsPrivacyRowShowsThePrivacyPage() {
        open(false, 9);
        click(R.id.rl_settings_privacy_policy_container);
        waitFor(IAgreeTosFragment.class);
        assertEquals(main.getString(R.string.tv_tool_bar_sign_up_privacy_policy), title());
        String page = shadowOf((WebView) main.findViewById(R.id.wv_i_agree_tos)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<html") && page.toLowerCase().contains("privacy"));
    }

    /**
     * The delete button of the DIALOG_DELETE_ACCOUNT dialog must leave the user deleted with zero
     * sessions on the server, no local session key, and SplashActivity started with is_form_logout
     * true.
     */
    @Test
    public void a10_deleteAccountDeletesOnTheServerResetsPrefsAndGoesToLogin() {
        open(false, 9);
        click(R.id.rl_settings_delete_acct_container);
        dialog();
        assertEquals(DialogType.DIALOG_DELETE_ACCOUNT, dialogArgs(main).getSerializable("current_dialog_enum"));
        dialog().findViewById(R.id.btn_delete).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_form_logout", false));
        assertTrue(server.user(ann).get("deleted").getAsBoolean());
        assertEquals(0, server.user(ann).get("sessions").getAsInt());
        assertNull(new SharedPrefDataSupplier(main).getLoginUserSessionKey());
    }

    /**
     * Both the settings profile row and the drawer image open SignUpProfileFragment. Saving sends
     * the bio and birth year and returns to SettingsFragment; the server is expected to hold the
     * bio with its space as '+', and row 60 of the year list to give 1985.
     */
    @Test
    public void a11_profileRowAndDrawerImageOpenTheProfileEditorWhichSaves() {
        open(false, 9);
        click(R.id.rl_settings_profile_container);
        waitFor(SignUpProfileFragment.class);
        ((EditText) main.findViewById(R.id.et_user_desc)).setText("New bio");
        click(R.id.rl_year_of_birth_container);
        pickRow(60);
        click(R.id.btn_saveNcontinue);
        waitFor(SettingsFragment.class);
        JsonObject user = server.user(ann);
        assertEquals("New+bio", user.get("description").getAsString());
        assertEquals(1985, user.get("date_of_birth").getAsInt());

        click(R.id.iv_drawer_user_image);
        waitFor(SignUpProfileFragment.class);
    }

    /**
     * Fills the three password fields of the newest dialog, presses save and returns the text of
     * the latest toast's tv_toast_message, or null if no toast was ever shown. Toasts are not
     * cleared between calls, so a call that shows none returns the earlier message; the successful
     * save ignores the result.
     */
    private String saveNewPassword(String current, String next, String confirm) {
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.et_current_pswd)).setText(current);
        ((EditText) d.findViewById(R.id.et_new_pswd)).setText(next);
        ((EditText) d.findViewById(R.id.et_confirm_pswd)).setText(confirm);
        d.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView toast = ShadowToast.getLatestToast() == null ? null
                : ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_message);
        return toast == null ? null : toast.getText().toString();
    }

    /** Nothing in the app opens this dialog yet; its own checks are shown here on the main screen. */
    @Test
    public void a11_passwordChangeDialogChecksCurrentLengthAndMatch() {
        // Shows the DIALOG_CHANGE_PROFILE_PSWD dialog directly and walks its checks in order:
        // wrong current password, then a five-character new one ("abc12" gets the minimum-length
        // message while the six-character "abcdef" passes), then a mismatched confirmation. Only a
        // fully valid save posts "pswd" under the "newPassword" result and closes the dialog.
        open(false, 9);
        new SharedPrefDataSupplier(main).setLoginUserPassword("secret1"); // as the login screen stores it
        Bundle result = new Bundle();
        // Every result bundle is copied into result, so an empty bundle after the three failures
        // proves none of them posted one.
        main.getSupportFragmentManager().setFragmentResultListener("newPassword", main, (k, b) -> result.putAll(b));
        Bundle args = new Bundle();
        args.putSerializable("current_dialog_enum", DialogType.DIALOG_CHANGE_PROFILE_PSWD);
        CommonDialogFragment change = new CommonDialogFragment();
        change.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().add(change, "").commit();
        assertEquals(main.getString(R.string.profile_dialog_validate_current_pswd_check), saveNewPassword("wrong1", "abcdef", "abcdef"));
        assertEquals(main.getString(R.string.validate_txt_sign_up_password_minimum), saveNewPassword("secret1", "abc12", "abc12"));
        assertEquals(main.getString(R.string.profile_dialog_validate_password_match), saveNewPassword("secret1", "abcdef", "abcdeg"));
        assertTrue(result.isEmpty());
        saveNewPassword("secret1", "abcdef", "abcdef");
        assertEquals("abcdef", result.getSerializable("pswd"));
        assertFalse(change.getDialog() != null && change.getDialog().isShowing());
    }

    /**
     * Picks in the display preferences screen stay in the fields until the toolbar save is
     * pressed. The assertNotEquals needs the stored speed to differ from entry 1 of
     * settings_disp_secs_array beforehand, which is what shows the pick was not saved early;
     * autorun is forced off, so the saved flag must be false.
     */
    @Test
    public void i2_displayPreferencesAreSavedOnlyWithSave() {
        open(false, 9);
        click(R.id.rl_settings_diaplay_pref_container);
        waitFor(SettingsDispPrefFragment.class);
        SharedPrefDataSupplier prefs = new SharedPrefDataSupplier(main);
        click(R.id.et_speed_delay);
        pickRow(1);
        click(R.id.et_number_of_tile_changes);
        pickRow(2);
        if (((CheckBox) main.findViewById(R.id.cb_start_autorun)).isChecked()) click(R.id.cb_start_autorun);
        String speed = ((TextView) main.findViewById(R.id.et_speed_delay)).getText().toString();
        String tiles = ((TextView) main.findViewById(R.id.et_number_of_tile_changes)).getText().toString();
        assertEquals(main.getResources().getStringArray(R.array.settings_disp_secs_array)[1], speed);
        assertNotEquals(speed, prefs.getSettingsDispSpeedDelay());

        click(R.id.tv_tool_bar_save);
        waitFor(SettingsFragment.class);
        assertEquals(speed, prefs.getSettingsDispSpeedDelay());
        assertEquals(tiles, prefs.getSettingsDispTileNo());
        assertFalse(prefs.getSettingsDispAutoRun());
    }

    /**
     * For a subscriber the notification row shows; flipping the message box and saving stores the
     * inverse on the server as the string "1" or "0" and in prefs as a boolean, e.g. a box that
     * was on gives "0" and false.
     */
    @Test
    public void i3_subscriberSavesNotificationSettingsOnTheServer() {
        open(true, 9);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_settings_notification_container).getVisibility());
        click(R.id.rl_settings_notification_container);
        waitFor(SettingsNotificationFragment.class);
        CheckBox message = main.findViewById(R.id.cb_notification_other_message);
        boolean wasOn = message.isChecked();
        message.performClick();
        click(R.id.tv_tool_bar_save);
        waitFor(SettingsFragment.class);
        assertEquals(wasOn ? "0" : "1", server.user(ann).get("notify_message").getAsString());
        assertEquals(!wasOn, new SharedPrefDataSupplier(main).getSettingsNotificationMessage());
    }

    /**
     * For a non-subscriber the cancel button is INVISIBLE and subscribe opens the product list.
     * Clicking the first product completes no purchase here, so the app shows a validation error
     * naming the product and subscription status stays 0 on the server and in prefs.
     */
    @Test
    public void i4_subscribeListsProductsAndTheUnpaidPurchaseFails() {
        open(false, 9);
        click(R.id.rl_settings_subscription_container);
        waitFor(SettingsSubscriptionFragment.class);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_subscribe_cancel).getVisibility());
        click(R.id.btn_subscribe);
        dialog();
        assertEquals(DialogType.DIALOG_IN_APP_PRODUCT_INFO_ALERT, dialogArgs(main).getSerializable("current_dialog_enum"));
        RecyclerView products = dialog().findViewById(R.id.rv_alert_in_app_products);
        // The dialog's RecyclerView has no layout in the test; measuring and laying it out at
        // 1000×1000 pixels binds holders so position 0 can be found.
        products.measure(0, 0);
        products.layout(0, 0, 1000, 1000);
        TextView first = products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_alert_dialog_sub_info);
        assertEquals("Zenrovel Mosaic monthly/$1.99", first.getText().toString());
        first.performClick();
        waitUntil(() -> dialogArgs(main) != null && dialogArgs(main).getSerializable("current_dialog_enum") == DialogType.DIALOG_VALIDATION_ERROR);
        assertTrue(dialogArgs(main).getString("current_dialog_message").contains("Zenrovel Mosaic monthly was not completed"));
        assertEquals(0, server.user(ann).get("subscription_status").getAsInt());
        assertEquals(0, new SharedPrefDataSupplier(main).getInAppSubscriptionStatus());
    }

    @Test
    public void i5_subscriberManagesTheSubscriptionInTheStore() {
        open(true, 9);
        click(R.id.rl_settings_subscription_container);
        waitFor(SettingsSubscriptionFragment.class);
        assertFalse(main.findViewById(R.id.btn_subscribe).isEnabled());
        click(R.id.btn_subscribe_cancel);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().startsWith("https://play.google.com/store/account/subscriptions"));
    }

    /**
     * Drawer row 13 opens SupportFragment. A subject alone is rejected with the feedback error
     * dialog and nothing reaches the server; a message with an empty subject is sent, the success
     * message becomes the newest dialog's message and the message field is cleared.
     */
    @Test
    public void i6_feedbackIsSentAndConfirmed() {
        open(false, 13);
        waitFor(SupportFragment.class);
        ((EditText) main.findViewById(R.id.et_SupportFragment_Subject)).setText("Hello");
        click(R.id.btn_SupportFragment_Send);
        dialog();
        assertEquals(main.getString(R.string.validate_txt_supportfragment_feedback_error), dialogArgs(main).getString("current_dialog_message"));
        assertTrue(server.feedback().isEmpty());
        ((EditText) main.findViewById(R.id.et_SupportFragment_Subject)).setText("");
        ((EditText) main.findViewById(R.id.et_SupportFragment_Message)).setText("Nice app");
        click(R.id.btn_SupportFragment_Send);
        waitUntil(() -> !server.feedback().isEmpty());
        waitUntil(() -> main.getString(R.string.dialog_feedback_success).equals(dialogArgs(main).getString("current_dialog_message")));
        assertEquals("Nice app", server.feedback().get(0).get("message").getAsString());
        assertEquals("", ((EditText) main.findViewById(R.id.et_SupportFragment_Message)).getText().toString());
    }
}
