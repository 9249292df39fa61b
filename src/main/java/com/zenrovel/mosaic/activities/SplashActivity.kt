/*
 * Runs the splash screen: it plays an intro video while the device's push token is sent to the
 * server, then opens the main screen or shows a login fragment. onStart chooses between the video
 * and going straight to login, registers the two broadcast receivers, starts push registration
 * and, for a logged-in user with a stored registration id, starts the token update. Routing needs
 * both the video to finish and any pending token result to arrive. onCompletion routes only when
 * no result is pending, and TokenUpdateReceiver routes only once the video has finished, so the
 * later of the two events triggers routeToNextScreen. Notification extras captured in onResume and
 * onNewIntent are forwarded to the main screen.
 */
package com.zenrovel.mosaic.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.common.GooglePlayServicesUtil
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.gcmpushmessage.RegistrationIntentService
import com.zenrovel.mosaic.service.DownloadsCleanupService
import com.zenrovel.mosaic.service.UpdateDeviceTokenService
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.AppUtils
import com.zenrovel.mosaic.utilities.MutedVideoView
import app.network.SharedPrefDataSupplier
import app.codes.DialogType
import app.dralavia.CommonDialogFragment
import app.dralavia.LoginFragment
import app.listeners.ApiCallback
import app.listeners.LoginNavigator

class SplashActivity : FragmentActivity(), LoginNavigator, MediaPlayer.OnCompletionListener, ApiCallback {
    /**
     * Set to true only in onCompletion; TokenUpdateReceiver checks it before routing, so a token
     * result that arrives mid-video waits for the video to end.
     */
    private var videoCompleted: Boolean = false
    private var tokenUpdateSuccess: Boolean = false
    private var logoAnimation: Animation? = null
    /**
     * Holds the flag the login fragment was last shown with; when it is true, a back press
     * re-shows the plain login instead of finishing.
     */
    private var loginFragmentShown = false
    /**
     * Launch or new-intent extras; openMainScreen reads only the notification-bar key from them.
     */
    private var pendingExtras: Bundle? = null
    /**
     * Set when onStart starts the token update itself, so that registrationReceiver does not start
     * a second update.
     */
    private var updateStarted = false
    /**
     * True from the start of a token update until its result broadcast arrives; while it is true,
     * video completion leaves routing to TokenUpdateReceiver.
     */
    private var tokenResultPending = false

    private val tokenReceiver = TokenUpdateReceiver()
    /**
     * Failure text from the token broadcast; routeToNextScreen uses it to decide whether to show
     * an error dialog.
     */
    private var tokenMessage: String? = ""
    private lateinit var splashContainer: RelativeLayout
    private lateinit var splashVideo: MutedVideoView
    private lateinit var appLogo: ImageView
    private lateinit var mosaicImage: ImageView
    private var preferences: SharedPrefDataSupplier? = null
    /**
     * Assigned in onStart, which runs before onResume registers it and onPause unregisters it.
     */
    private lateinit var registrationReceiver: BroadcastReceiver

    companion object {
        private const val TAG = "SplashActivity"
    }


    fun isVideoCompleted(): Boolean {
        return videoCompleted
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        splashContainer = findViewById(R.id.rl_login_frag_container)
        splashVideo = findViewById(R.id.vv_splash_video)
        appLogo = findViewById(R.id.iv_app_spash_logo)
        mosaicImage = findViewById(R.id.iv_mosaic_image)
        // The container stays hidden until showLoginFragment reveals it.
        splashContainer.visibility = View.GONE
        tokenUpdateSuccess = false
        preferences = SharedPrefDataSupplier(this)

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_splash, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        return if (id == R.id.action_settings) {
            true
        } else super.onOptionsItemSelected(item)

    }

    private fun playSplashVideo() {
        try {
            splashVideo.visibility = View.VISIBLE
            // Draws the video surface above the logo and login views while it plays.
            splashVideo.setZOrderOnTop(true)
            val uri = Uri.parse("android.resource://" + packageName + "/" + R.raw.animation_intro_zt)
            splashVideo.setVideoURI(uri)
            videoCompleted = false
            splashVideo.start()
            // The completion callback is onCompletion, which drives routing.
            splashVideo.setOnCompletionListener(this)

        } catch (e: Exception) {
            AppLog.logException(TAG, e)
            // If playback fails, the user goes straight to login rather than staying on an empty
            // splash.
            showLoginFragment(false)
        }

    }

    /**
     * Checks whether the device supports the push services. If the error can be
     * resolved by the user, a dialog is shown; otherwise the activity is finished.
     * @return true if the device is supported, false otherwise.
     */
    private fun checkPlayServices(): Boolean {
        // A nonzero status means the services are unavailable; both failure branches return false,
        // but the activity is finished only when the error cannot be resolved by the user.
        val status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)
        // 0 means the services are available
        if (status != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                // show a dialog to prompt the user to resolve the error.
                val googlePlayServicesErrorDialog = GooglePlayServicesUtil.getErrorDialog(status, this,
                        9000)!!
                googlePlayServicesErrorDialog.show()
            } else {
                // Not supported. Finish the activity.
                AppLog.info(TAG, "This device is not supported.")
                finish()
            }
            return false
        }
        return true
    }

    private fun checkLogoutExtra() {
        try {
            val extras = intent.extras
            // A true "is_form_logout" extra skips the intro video and shows login at once.
            if (extras != null && extras.containsKey("is_form_logout") && extras.getBoolean("is_form_logout")) {
                splashContainer.visibility = View.GONE
                showLoginFragment(false)
            } else {
                splashContainer.visibility = View.GONE
                playSplashVideo()
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }

    }

    /**
     * Decides where to go after the token update. On success it opens the main screen. When
     * offline, it shows a network dialog plus login. Otherwise it shows login, adding an error
     * dialog only for a non-empty message other than the invalid-inputs value, compared ignoring
     * case; for example, a null message gives login without a dialog.
     */
    private fun routeToNextScreen() {
        if (tokenUpdateSuccess) {
            openMainScreen()
        } else {
            if (!AppUtils.isNetworkConnected(this)) {

                showMessageDialog(getString(R.string.dialog_validation_error_header), getString(R.string.dialog_network_error), DialogType.DIALOG_NETWORK_ERROR)
                showLoginFragment(false)
                return
            }
            val message = tokenMessage
            if (!message.isNullOrEmpty() && !message.equals(UpdateDeviceTokenService.Companion.getInvalidInputs(), ignoreCase = true)) {
                showMessageDialog(getString(R.string.dialog_validation_error_header), getString(R.string.dialog_error_volley_error_message), DialogType.DIALOG_VALIDATION_ERROR)
            }
            showLoginFragment(false)
        }

    }

    private fun registerTokenReceiver() {
        // The matching unregister is in onStop, so token results are received only between onStart
        // and onStop.
        val intentFilter = IntentFilter(UpdateDeviceTokenService.Companion.getActionTokenComplete())
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT)
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver,
                intentFilter)
    }

    override fun onPause() {
        try {
            // Pairs with the registration in onResume; a failure here is logged and onPause still
            // completes.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    registrationReceiver)
        } catch (ex: Exception) {
            AppLog.logException(TAG, ex)
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        AppLog.info(TAG, "PUSH :: ON RESUME")
        // Extras are read from the activity's current intent on every resume.
        pendingExtras = intent.extras
        if (pendingExtras != null) {
            AppLog.verbose(TAG, "PUSH :: ON RESUME EXTRA NOT NULL")
        }
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    registrationReceiver, IntentFilter("registrationComplete"))
        } catch (ex: Exception) {
            AppLog.logException(TAG, ex)
        }

    }

    override fun onStart() {
        super.onStart()
        try {
            checkLogoutExtra()
            AppLog.info(TAG, "PUSH :: ON START")
            // Flags are reset on each start, so a restarted activity can begin a new token update.
            updateStarted = false
            tokenResultPending = false
            registrationReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // The registration id is read from the default shared preferences and copied
                    // into the app's own preference store before the update starts.
                    val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                    val device_registration_id = preferences.getString("device_registration_id", null)
                    AppLog.info(TAG, "GCM REG ID on Receive :::" + (device_registration_id != null))
                    if (device_registration_id != null) {
                        SharedPrefDataSupplier(this@SplashActivity).setGcmDeviceRegId(device_registration_id)
                        // Starts the update only if onStart has not already started it with a
                        // stored id.
                        if (!updateStarted) {
                            tokenResultPending = true
                            UpdateDeviceTokenService.Companion.startUpdate(this@SplashActivity)
                        }
                    }
                }
            }

            // Register for updating the device token to processing server
            registerTokenReceiver()
            // --------------- UPDATE Device Token to Processing Server BEGIN ---------------
            if (checkPlayServices()) {
                // Start IntentService to register this application with GCM.
                val intent = Intent(this,
                        RegistrationIntentService::class.java)
                // Push registration runs as a foreground service; its "registrationComplete"
                // broadcast reaches registrationReceiver.
                startForegroundService(intent)
                // Using empty string for lat/long.
                preferences!!.setLoginUserLat("")
                preferences!!.setLoginUserLong("")
            }
            // --------------- UPDATE Device Token to Processing Server END ---------------

            if (!isDeviceRegistered()) {
                // Without a session key and user id there is nothing to refresh, so login is
                // shown.
                showLoginFragment(false)
            } else {
                AppLog.info(TAG, "GCM REG ID from Pref:::" + (preferences!!.getGcmDeviceRegId() != null))
                // The update starts only when a registration id is already stored; otherwise it
                // waits for registrationReceiver.
                if (preferences!!.getGcmDeviceRegId() != null) {
                    updateStarted = true
                    tokenResultPending = true
                    UpdateDeviceTokenService.Companion.startUpdate(this)
                }
            }
        } catch (ex: Exception) {
            AppLog.logException(TAG, ex)
        }

        // Kept in its own try block so that a failure in the token flow above does not skip the
        // downloads cleanup.
        try {
            DownloadsCleanupService.Companion.startCleanup(this)
        } catch (ex: Exception) {
            AppLog.logException(TAG, ex)
        }

    }

    override fun onLoginFailed() {
        // Reveals the login container again after a failed login.
        splashContainer.visibility = View.VISIBLE
    }

    override fun onConfirm() {

    }

    override fun onAction(step: Int) {

    }

    override fun onCancel() {
        showLoginFragment(false)
    }

    override fun showForgotPassword(isSplashLoginRequired: Boolean) {
        showLoginFragment(isSplashLoginRequired)
    }

    override fun onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver)
        super.onStop()
    }

    private fun showLoginFragment(isSplashLoginRequired: Boolean) {
        try {
            var fragment: Fragment
            AppLog.debug("Splash", "showLoginViewFragment")
            appLogo.visibility = View.VISIBLE
            mosaicImage.visibility = View.VISIBLE
            splashContainer.visibility = View.VISIBLE
            // Remembered for onBackPressed.
            loginFragmentShown = isSplashLoginRequired
            val bundle = Bundle()

            fragment = LoginFragment()
            // The login fragment reads this flag to know whether it was opened from the splash.
            bundle.putBoolean("key_from_splash_to_login", isSplashLoginRequired)

            fragment.arguments = bundle

            // Hiding the video view lets the login container, which slides in from the bottom,
            // take its place.
            splashVideo.visibility = View.GONE
            splashContainer.visibility = View.VISIBLE
            logoAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_bottom)
            splashContainer.animation = logoAnimation

            logoAnimation?.start()

            val ft = supportFragmentManager.beginTransaction()

            // replace swaps out any login fragment already in the container, so repeated calls
            // leave one instance.
            ft.replace(R.id.rl_login_frag_container, fragment)

            ft.commit()

        } catch (ex: Exception) {
            AppLog.logException(TAG, ex)
        }

    }

    override fun openSignUp() {
        startActivity(Intent(this, SignUpActivity::class.java))
        finish()
    }

    /**
     * Only the notification-bar flag is forwarded, set to a fixed status string; other pending
     * extras are dropped. Calling finish keeps the splash out of the back stack.
     */
    override fun openMainScreen() {
        val intent = Intent(this, MainActivity::class.java)
        if (pendingExtras != null) {
            if (pendingExtras!!.containsKey(resources.getString(R.string.is_from_notificationbar))) {
                val bundle = Bundle()
                bundle.putString(resources.getString(R.string.is_from_notificationbar), resources.getString(R.string.is_from_notificationbar_status))
                intent.putExtras(bundle)
            }
        }
        startActivity(intent)
        finish()
    }

    private inner class TokenUpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Clears the previous result before reading the new one; a missing success extra
            // counts as failure.
            tokenUpdateSuccess = false
            tokenMessage = ""
            tokenResultPending = false
            tokenUpdateSuccess = intent.getBooleanExtra(
                    UpdateDeviceTokenService.Companion.getExtraSuccess(), false)
            tokenMessage = intent.getStringExtra(
                    UpdateDeviceTokenService.Companion.getExtraFailedMsg())
            AppLog.debug(TAG, "Update Token completed broadcast received")
            // If the video is still playing, onCompletion routes later, because tokenResultPending
            // is now false.
            if (isVideoCompleted()) {
                routeToNextScreen()
            }
        }

    }

    /**
     * Requires both a non-empty session key and a nonzero user id; for example, key "abc" with id
     * 0 returns false.
     */
    fun isDeviceRegistered(): Boolean {
        return !preferences!!.getLoginUserSessionKey().isNullOrEmpty() && preferences!!.getLoginUserId() != 0
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Don't allow touches in splash when video is playing.
        // When video is completed, login frag will inflate and capture touches.
        return true
    }

    override fun onCompletion(mp: MediaPlayer) {
        videoCompleted = true
        // When a token result is still pending, TokenUpdateReceiver does the routing on arrival
        // instead.
        if (!tokenResultPending) {
            routeToNextScreen()
        }
    }

    protected fun showMessageDialog(header: String, message: String, dialogType: DialogType) {
        try {
            val fragArgs = Bundle()
            // CommonDialogFragment reads the type, message and header from these argument keys.
            fragArgs.putSerializable("current_dialog_enum", dialogType)
            fragArgs.putString("current_dialog_message", message)
            fragArgs.putString("current_dialog_header", header)
            val fragment = CommonDialogFragment()
            fragment.arguments = fragArgs
            val ft = supportFragmentManager.beginTransaction()
            // The dialog is added without a container view and with an empty tag.
            ft.add(fragment, "")
            ft.commit()
        } catch (ex: Exception) {
            AppLog.logException(TAG, ex)
        }

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        AppLog.info(TAG, "PUSH :: ON NEW INTENT")
        // Stores the new intent's extras so that openMainScreen can see a notification launch.
        pendingExtras = intent.extras
    }

    override fun onBackPressed() {
        if (loginFragmentShown) {
            showLoginFragment(false)
        } else {
            finish()
        }
    }
}
