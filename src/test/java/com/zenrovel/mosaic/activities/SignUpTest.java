/*
 * Walks the sign-up flow under Robolectric against ServerTest's server: from the splash's login
 * screen into SignUpActivity, through the account form, the terms page, the profile step with
 * photo pick and crop, the location step and the welcome screen into MainActivity. Robolectric
 * records started activities instead of launching them, so each next activity is built by hand
 * from the intent the previous one started. register fills and submits the form and waits for the
 * profile step, and most tests build on it; saveProfile and continueWithALastKnownLocation advance
 * the later steps. dialog and pickRow are static and package-visible so other tests can drive the
 * shared dialog fragments.
 */
package com.zenrovel.mosaic.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.dralavia.CommonDialogFragment;
import app.dralavia.IAgreeTosFragment;
import app.dralavia.SignUpLocationFragment;
import app.dralavia.SignUpProOneFragment;
import app.dralavia.SignUpProfileFragment;
import app.dralavia.WelcomeFragment;
import app.network.SharedPrefDataSupplier;
import com.google.gson.JsonObject;
import com.zenrovel.mosaic.R;
import com.zenrovel.mosaic.ServerTest;
import com.zenrovel.mosaic.service.SignInServicesTest;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends ServerTest {
    /**
     * Set by openSignUp; every helper reads views and fragments through it.
     */
    private SignUpActivity signUp;

    /** Splash → login screen → "sign up" link → SignUpActivity with its first step. */
    private void openSignUp() {
        // The wait covers the login screen's sign-up link appearing after the splash; the intent
        // its click started must target SignUpActivity and is reused to build it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> splash.findViewById(R.id.tv_sign_up_or_new) != null);
        splash.findViewById(R.id.tv_sign_up_or_new).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        signUp = Robolectric.buildActivity(SignUpActivity.class, next).setup().visible().get();
        waitUntil(() -> signUp.findViewById(R.id.btn_sign_up) != null);
    }

    /**
     * Sets text directly, without key events, replacing whatever the field held.
     */
    private void type(int id, String text) {
        ((EditText) signUp.findViewById(id)).setText(text);
    }

    /**
     * Always fills all seven fields, deriving the mosaic name as the user name plus _art, for
     * example ann_art. The checkbox is clicked only when unchecked because a click toggles it, so
     * repeated calls leave it checked.
     */
    private void fillForm(String user, String email, String password, String confirm) {
        type(R.id.et_user_first_name, "Ann");
        type(R.id.et_user_last_name, "Lee");
        type(R.id.et_user_name, user);
        type(R.id.et_mosaic_name, user + "_art");
        type(R.id.et_user_email_address, email);
        type(R.id.et_user_password, password);
        type(R.id.et_user_confirm_password, confirm);
        if (!((android.widget.CheckBox) signUp.findViewById(R.id.cb_i_agree_tos)).isChecked()) {
            signUp.findViewById(R.id.cb_i_agree_tos).performClick();
        }
    }

    /**
     * The fragment in the sign-up container is the current step; tests compare its class to follow
     * the flow.
     */
    private Fragment step() {
        return signUp.getSupportFragmentManager().findFragmentById(R.id.rl_sign_up_frag_container);
    }

    /**
     * Returns the dialog of the last CommonDialogFragment in the manager's list, or null when none
     * is shown.
     */
    static Dialog dialog(FragmentActivity activity) {
        Dialog d = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommonDialogFragment) d = ((CommonDialogFragment) f).getDialog();
        }
        return d;
    }

    /**
     * Reads the shown dialog's message, dismisses every dialog fragment and waits until none
     * remains, so the next submit's dialog cannot be mistaken for this one.
     */
    private String dialogMessage() {
        waitUntil(() -> dialogArgs(signUp) != null);
        String message = dialogArgs(signUp).getString("current_dialog_message");
        for (Fragment f : signUp.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommonDialogFragment) ((CommonDialogFragment) f).dismiss();
        }
        waitUntil(() -> dialogArgs(signUp) == null);
        return message;
    }

    /** Picks row k of the newest spinner-list dialog. */
    static void pickRow(FragmentActivity activity, int k) {
        // The row view is built fresh from the adapter with no view to reuse, so the click works
        // even if the list was never laid out.
        waitUntil(() -> dialog(activity) != null);
        ListView list = dialog(activity).findViewById(R.id.listView);
        list.getAdapter().getView(k, null, list).findViewById(R.id.rl_row).performClick();
    }

    /**
     * Returns the user id the app stored after the server accepted the registration.
     */
    private int register() {
        openSignUp();
        fillForm("ann", "ann@example.org", "secret1", "secret1");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        waitUntil(() -> step() instanceof SignUpProfileFragment && step().isResumed());
        return new SharedPrefDataSupplier(signUp).getLoginUserId();
    }

    @Test
    public void a5_signUpRegistersStoresTheSessionAndOpensTheProfileStep() {
        // The server record has the chosen names and one session, and the app has kept the name,
        // password and a non-empty session key.
        int id = register();
        JsonObject user = server.user(id);
        assertEquals("ann", user.get("username").getAsString());
        assertEquals("ann_art", user.get("mosaicname").getAsString());
        assertEquals(1, user.get("sessions").getAsInt());
        SharedPrefDataSupplier prefs = new SharedPrefDataSupplier(signUp);
        assertEquals("ann", prefs.getLoginUserName());
        assertEquals("secret1", prefs.getLoginUserPassword());
        assertFalse(prefs.getLoginUserSessionKey().isEmpty());
        assertEquals(signUp.getString(R.string.tv_tool_bar_sign_up_profile_det),
                ((TextView) signUp.findViewById(R.id.tv_tool_bar_header_name)).getText().toString());
    }

    @Test
    public void a5_formChecksAndServerRefusalsShowTheirMessages() {
        // An account named ann already exists, so the last two submits reach the server and are
        // refused.
        server.addUser("ann", "secret1", "ann@example.org", "Ann", "Lee");
        openSignUp();
        // Local checks come first, in turn: passwords that differ, a five-character password, an
        // email without an at sign, then a mosaic name with a space, while the other fields keep
        // their last values.
        fillForm("bob", "bob@example.org", "secret1", "secret2");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(signUp.getString(R.string.validate_txt_sign_up_password_confirm_password_mismatch), dialogMessage());
        fillForm("bob", "bob@example.org", "abc12", "abc12");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(signUp.getString(R.string.validate_txt_sign_up_password_minimum), dialogMessage());
        fillForm("bob", "bob-at-example", "secret1", "secret1");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(signUp.getString(R.string.validate_txt_sign_up_user_email_address), dialogMessage());
        type(R.id.et_user_email_address, "bob@example.org");
        type(R.id.et_mosaic_name, "bob art");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(signUp.getString(R.string.dialog_reg_mosaic_name_space_error), dialogMessage());

        fillForm("ANN", "bob@example.org", "secret1", "secret1");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(signUp.getString(R.string.dialog_message_reg_usrnme_unq), dialogMessage());
        fillForm("bob", "Ann@example.org", "secret1", "secret1");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(signUp.getString(R.string.dialog_message_reg_email_unq), dialogMessage());
        assertNull(new SharedPrefDataSupplier(signUp).getLoginUserSessionKey());
        assertTrue(signUp.findViewById(R.id.btn_sign_up).isEnabled());
    }

    @Test
    public void a6_termsLinkShowsTheTermsPageAndBackReturnsToTheForm() {
        // The terms text has two links; the first opens the terms step, whose WebView was handed
        // HTML through loadDataWithBaseURL, and back returns to the form.
        openSignUp();
        TextView terms = signUp.findViewById(R.id.tv_i_agree_tos);
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(terms);
        waitUntil(() -> step() instanceof IAgreeTosFragment && step().isResumed());
        assertEquals(signUp.getString(R.string.tv_tool_bar_sign_up_terms_of_service),
                ((TextView) signUp.findViewById(R.id.tv_tool_bar_header_name)).getText().toString());
        ShadowWebView web = shadowOf((android.webkit.WebView) signUp.findViewById(R.id.wv_i_agree_tos));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<html"));

        signUp.onBackPressed();
        waitUntil(() -> step() instanceof SignUpProOneFragment && step().isResumed());
    }
    /** Fills the profile step (no photo), saves it and waits for the location step. */
    private void saveProfile(String about) {
        // Picks row 65 of the birth-year list and row 3 of the second picker; a7 later finds 1990
        // and French on the server from these picks.
        type(R.id.et_user_desc, about);
        signUp.findViewById(R.id.rl_year_of_birth_container).performClick();
        pickRow(signUp, 65);
        signUp.findViewById(R.id.rl_sp_container1).performClick();
        pickRow(signUp, 3);
        signUp.findViewById(R.id.btn_saveNcontinue).performClick();
        waitUntil(() -> step() instanceof SignUpLocationFragment && step().isResumed());
    }

    @Test
    public void a7_profileStepTakesAGalleryPhotoCropsItAndSavesTheDetails() throws Exception {
        // Permissions are granted first so no prompt appears, and a 300 by 300 PNG is written to
        // the cache as the gallery's answer.
        int id = register();
        shadowOf(signUp.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = new File(signUp.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        signUp.findViewById(R.id.btn_CameraImg).performClick();
        waitUntil(() -> dialog(signUp) != null);
        dialog(signUp).findViewById(R.id.btn_alert_dilaog_collect_form_gallery).performClick();
        waitUntil(() -> shadowOf(signUp).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(signUp).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The picked file's URI is returned to the ACTION_OPEN_DOCUMENT request, which makes the
        // app start the crop activity with that file's path in fileName.
        shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent crop = shadowOf(signUp).getNextStartedActivityForResult().intent;
        assertEquals(photo.getPath(), crop.getStringExtra("fileName"));
        // The cropper is built from that intent, crops and finishes, and its result is fed back so
        // the profile button shows the photo.
        NewCropActivity cropper = Robolectric.buildActivity(NewCropActivity.class, crop).setup().visible().get();
        cropper.findViewById(R.id.Button_crop).performClick();
        waitUntil(cropper::isFinishing);
        shadowOf(signUp).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertNotNull(((ImageView) signUp.findViewById(R.id.btn_CameraImg)).getDrawable());

        saveProfile("I draw tiles");
        JsonObject user = server.user(id);
        // The description is stored with spaces as plus signs, and the uploaded image's name,
        // ending in .jpg, is kept in the preferences too.
        assertEquals("I+draw+tiles", user.get("description").getAsString());
        assertEquals(1990, user.get("date_of_birth").getAsInt());
        assertEquals("French", user.get("language").getAsString());
        String image = user.get("profile_image").getAsString();
        assertTrue(image.endsWith(".jpg"));
        assertEquals(image, new SharedPrefDataSupplier(signUp).getLoginUserProfileImg());
        assertEquals(signUp.getString(R.string.tv_tool_bar_sign_up_location_details),
                ((TextView) signUp.findViewById(R.id.tv_tool_bar_header_name)).getText().toString());
    }

    @Test
    public void a7_aRefusedSaveShowsAnErrorAndALaterSaveGoesThrough() {
        int id = register();
        // While the account is marked deleted the save is refused: an error dialog shows, the
        // button is enabled again and the description stays empty.
        server.setDeleted(id, true);
        type(R.id.et_user_desc, "first try");
        signUp.findViewById(R.id.btn_saveNcontinue).performClick();
        assertEquals(signUp.getString(R.string.reg_updation_response_error_message), dialogMessage());
        assertTrue(signUp.findViewById(R.id.btn_saveNcontinue).isEnabled());
        assertEquals("", server.user(id).get("description").getAsString());

        server.setDeleted(id, false);
        // After the account is restored, autoLogin stores fresh credentials so the retry is sent
        // with them.
        SignInServicesTest.autoLogin(signUp.getApplication(), "ann", "secret1");
        saveProfile("second try");
        assertEquals("second+try", server.user(id).get("description").getAsString());
    }

    @Test
    public void a8_locationStepThenWelcomeOpensTheMainScreen() {
        register();
        saveProfile("");
        Spinner countries = signUp.findViewById(R.id.sp_sign_up_country);
        // Scans the country list for the display name of FR in the current locale; the coarse
        // location permission is granted before continuing so no prompt appears.
        int k = 0;
        while (!countries.getItemAtPosition(k).equals(new Locale("", "FR").getDisplayCountry())) k++;
        countries.setSelection(k);
        shadowOf(signUp.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        continueWithALastKnownLocation();
        waitUntil(() -> step() instanceof WelcomeFragment && step().isResumed());
        SharedPrefDataSupplier prefs = new SharedPrefDataSupplier(signUp);
        // Country, latitude and longitude are stored as strings, for example 48.85 and 2.35 from
        // the last known location.
        assertEquals("France", prefs.getLoginUserCountryName());
        assertEquals("48.85", prefs.getLoginUserLat());
        assertEquals("2.35", prefs.getLoginUserLong());

        // The welcome button starts MainActivity and finishes the sign-up activity.
        signUp.findViewById(R.id.btn_welcome).performClick();
        Intent next = shadowOf(signUp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void a8_locationGrantedAtThePromptIsStored() {
        // Without the permission granted in advance, continuing makes the activity request it; the
        // test grants it and delivers the result itself, since Robolectric shows no prompt.
        register();
        saveProfile("");
        continueWithALastKnownLocation();
        waitUntil(() -> shadowOf(signUp).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest req = shadowOf(signUp).getLastRequestedPermission();
        shadowOf(signUp.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        signUp.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> step() instanceof WelcomeFragment && step().isResumed());
        assertEquals("48.85", new SharedPrefDataSupplier(signUp).getLoginUserLat());
    }

    /** The device last knew it was at 48.85, 2.35; the location step is continued with "use my location". */
    private void continueWithALastKnownLocation() {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        LocationManager locations = (LocationManager) signUp.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled and given the last known location before continue is
        // clicked, then the dialog that follows is continued.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        signUp.findViewById(R.id.btn_sign_up_location_continue).performClick();
        waitUntil(() -> dialog(signUp) != null);
        dialog(signUp).findViewById(R.id.btn_continue).performClick();
    }
}
