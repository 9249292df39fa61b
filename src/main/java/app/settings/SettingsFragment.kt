/*
 * Shows the settings screen and sends each tapped row to the host activity, which must implement
 * the three listener interfaces cast in onAttach. onViewCreated finds the shared toolbar and the
 * settings widgets through the host activity, attaches one click listener, and restores the
 * location checkbox from shared preferences. Account deletion runs in a fixed order: a
 * confirmation dialog targets this fragment with request code 10035, and onActivityResult starts
 * the delete request only on RESULT_OK. deleteAccount sets requestType before the VolleyHandler
 * call so that onSuccess and onError can route the reply. A successful reply clears preferences,
 * reinitialises the database and restarts at SplashActivity in a fresh task.
 */
package app.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.ZenrovelApp
import com.zenrovel.mosaic.activities.SplashActivity
import com.zenrovel.mosaic.models.LogoutResponse
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.AppUtils
import app.base.ParentFragment
import app.codes.DialogType
import app.codes.SettingsApi
import app.database.DatabaseManager
import app.callbacks.FragmentHost
import app.listeners.NavigationListener
import app.listeners.ProfileListener
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.dralavia.CommonDialogFragment

/**
 * Also receives network replies through the onSuccess and onError overrides, because the
 * VolleyHandler created in onViewCreated is given this fragment.
 */
class SettingsFragment : ParentFragment(), View.OnClickListener {

    private var locationCheckBox: CheckBox? = null
    private var languageText: TextView? = null
    private var profileText: TextView? = null
    private var preferences: SharedPrefDataSupplier? = null
    /**
     * Holds the call that is in flight; only SETTINGS_DELETE_API is ever assigned, and replies for
     * any other value are ignored.
     */
    private var requestType: SettingsApi? = null
    private var accountApi: VolleyHandler? = null
    /**
     * The host activity, set in onAttach and cleared in onDetach, so every activity!! below throws
     * if it runs while the fragment is detached.
     */
    private var activity: Activity? = null
    private var navigationListener: NavigationListener? = null
    private var profileListener: ProfileListener? = null
    /**
     * The host cast to FragmentHost, used only to open the terms and privacy pages.
     */
    private var webPageListener: FragmentHost? = null

    // Container layouts
    private var profileContainer: RelativeLayout? = null
    private var walkThroughContainer: RelativeLayout? = null
    private var notificationContainer: RelativeLayout? = null
    private var displayPrefContainer: RelativeLayout? = null
    private var locationServiceContainer: RelativeLayout? = null
    private var languagePrefContainer: RelativeLayout? = null
    private var subscriptionContainer: RelativeLayout? = null
    private var deleteAccountContainer: RelativeLayout? = null
    private var tosContainer: RelativeLayout? = null
    private var privacyPolicyContainer: RelativeLayout? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each lookup goes through activity!!, so onAttach must have run first, and each cast
        // throws if its id is missing or names a view of another type.
        super.toolbar = activity!!.findViewById<View>(R.id.tb_tool_bar) as Toolbar
        super.titleText = activity!!.findViewById<View>(R.id.tv_tool_bar_header_name) as TextView
        super.logoIcon = activity!!.findViewById<View>(R.id.iv_tool_bah_home_icon) as ImageView
        super.backIcon = activity!!.findViewById<View>(R.id.iv_tool_bar_search_icon) as ImageView
        super.menuIcon = activity!!.findViewById<View>(R.id.iv_tool_bar_camera_icon) as ImageView
        super.subtitleText = activity!!.findViewById<View>(R.id.tv_tool_bar_save) as TextView
        super.searchIcon = activity!!.findViewById<View>(R.id.iv_tool_bah_back_icon) as ImageView
        super.containerLayout = activity!!.findViewById<View>(R.id.ll_tool_bar_back_container) as LinearLayout

        // These are looked up by id in the host's view hierarchy, the same way as the toolbar
        // views above.
        locationCheckBox = activity!!.findViewById<View>(R.id.cb_settings_location) as CheckBox
        languageText = activity!!.findViewById<View>(R.id.tv_settings_language) as TextView
        profileText = activity!!.findViewById<View>(R.id.tv_settings_profile_txt) as TextView

        profileContainer = activity!!.findViewById<View>(R.id.rl_settings_profile_container) as RelativeLayout
        notificationContainer = activity!!.findViewById<View>(R.id.rl_settings_notification_container) as RelativeLayout
        displayPrefContainer = activity!!.findViewById<View>(R.id.rl_settings_diaplay_pref_container) as RelativeLayout
        locationServiceContainer = activity!!.findViewById<View>(R.id.rl_settings_location_service_container) as RelativeLayout
        languagePrefContainer = activity!!.findViewById<View>(R.id.rl_settings_lang_pref_container) as RelativeLayout
        subscriptionContainer = activity!!.findViewById<View>(R.id.rl_settings_subscription_container) as RelativeLayout
        deleteAccountContainer = activity!!.findViewById<View>(R.id.rl_settings_delete_acct_container) as RelativeLayout
        tosContainer = activity!!.findViewById<View>(R.id.rl_settings_tos_container) as RelativeLayout
        privacyPolicyContainer = activity!!.findViewById<View>(R.id.rl_settings_privacy_policy_container) as RelativeLayout
        walkThroughContainer = activity!!.findViewById<View>(R.id.rl_settings_walk_through_container) as RelativeLayout

        super.titleText = activity!!.findViewById<View>(R.id.tv_tool_bar_header_name) as TextView
        // The shared toolbar title is replaced here, so it reads as the settings heading while
        // this screen is shown.
        super.titleText?.text = (getString(R.string.tv_tool_bar_zenrovel_settings))

        // Both objects are rebuilt every time the view is created, and the handler reports back to
        // this fragment's onSuccess and onError.
        preferences = SharedPrefDataSupplier(activity!!)
        accountApi = VolleyHandler(activity, this)

        setupToolbar()
        // Only the widgets registered here reach onClick, which tells them apart by view id.
        profileContainer!!.setOnClickListener(this)
        notificationContainer!!.setOnClickListener(this)
        displayPrefContainer!!.setOnClickListener(this)
        subscriptionContainer!!.setOnClickListener(this)
        tosContainer!!.setOnClickListener(this)
        locationCheckBox!!.setOnClickListener(this)
        languageText!!.setOnClickListener(this)
        privacyPolicyContainer!!.setOnClickListener(this)
        deleteAccountContainer!!.setOnClickListener(this)
        super.backIcon?.setOnClickListener(this)

        // When AppUtils.isDisabled() returns true, the checkbox gets extra right padding taken
        // from a dimension resource.
        if (AppUtils.isDisabled()) {
            locationCheckBox!!.setPadding(0, 0, resources.getDimension(R.dimen.cb_samsung_device_padding).toInt(), 0)
        }

        // The notification row and the divider with id view2 are shown only when the stored
        // subscription status equals exactly 1; any other value hides both of them.
        if (preferences!!.getInAppSubscriptionStatus() == 1) {
            notificationContainer!!.visibility = View.VISIBLE
            activity!!.findViewById<View>(R.id.view2).visibility = View.VISIBLE
        } else {
            notificationContainer!!.visibility = View.GONE
            activity!!.findViewById<View>(R.id.view2).visibility = View.GONE
        }

        // The checkbox is set to the stored location flag each time the view is created, so it
        // matches what was saved earlier.
        locationCheckBox!!.isChecked = SharedPrefDataSupplier(activity!!).getSettingsLocation()
    }

    /**
     * Any exception here, for example from the cast to AppCompatActivity or a missing support
     * action bar, is logged and swallowed, and the visibility changes after the failing line are
     * then skipped.
     */
    private fun setupToolbar() {
        try {
            super.toolbar?.visibility = View.VISIBLE
            (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            super.backIcon?.visibility = View.VISIBLE
            super.menuIcon?.visibility = View.VISIBLE
            super.subtitleText?.visibility = View.GONE
            super.searchIcon?.visibility = View.GONE
            super.containerLayout?.visibility = View.GONE
            super.logoIcon?.visibility = View.VISIBLE
            super.titleText?.setPadding(0, 0, 0, 0)
        } catch (ex: Exception) {
            AppLog.logException("SettingsFragment", ex)
        }
    }

    /**
     * Each cast throws ClassCastException if the host does not implement that interface, so an
     * unsuitable host fails as soon as it attaches.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
        navigationListener = activity as NavigationListener?
        profileListener = activity as ProfileListener?
        webPageListener = activity as FragmentHost?
    }

    /**
     * The layout is inflated without attaching it to the container, because the fragment manager
     * adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    /**
     * Ids with no branch fall through the when and do nothing.
     */
    override fun onClick(view: View) {

        when (view.id) {

            R.id.rl_settings_profile_container -> openProfile()
            R.id.rl_settings_notification_container -> openNotificationSettings()
            R.id.rl_settings_diaplay_pref_container -> openDisplayPreferences()
            R.id.rl_settings_subscription_container -> openSubscription()
            R.id.rl_settings_walk_through_container -> openWalkThrough()
            R.id.rl_settings_tos_container -> openTermsOfService()
            R.id.rl_settings_privacy_policy_container -> openPrivacyPolicy()
            R.id.rl_settings_delete_acct_container -> showDeleteAccountDialog()
            R.id.tv_settings_language -> openLanguagePreferences()

            R.id.iv_tool_bar_search_icon -> {
                AppLog.info("SettingsFragment", "Search Icon Clicked:::")
                navigationListener!!.openSearch()
            }

            // By the time onClick runs, the checkbox has already toggled, so isChecked is the new
            // state; turning the setting off also clears the stored latitude and longitude.
            R.id.cb_settings_location -> {
                if (locationCheckBox?.isChecked!!) {
                    SharedPrefDataSupplier(activity!!).setSettingsLocation(true)
                } else {
                    SharedPrefDataSupplier(activity!!).setSettingsLocation(false)
                    SharedPrefDataSupplier(activity!!).setLoginUserLat("")
                    SharedPrefDataSupplier(activity!!).setLoginUserLong("")
                }
            }
        }
    }

    private fun openProfile() {
        profileListener!!.openProfile()
    }

    private fun openNotificationSettings() {
        navigationListener!!.openNotificationSettings()
    }

    private fun openDisplayPreferences() {
        navigationListener!!.openDisplayPreferences()
    }

    private fun openSubscription() {
        navigationListener!!.openSubscription()
    }

    /**
     * The page title and the page location both come from string resources, and the host decides
     * how to show the page.
     */
    private fun openTermsOfService() {
        val toolbarTitle = getString(R.string.tv_tool_bar_sign_up_terms_of_service)
        val url = getString(R.string.terms_of_use_html_page)
        webPageListener!!.openWebPage(toolbarTitle, url)
    }


    private fun openPrivacyPolicy() {
        val toolbarTitle = getString(R.string.tv_tool_bar_sign_up_privacy_policy)
        val url = getString(R.string.privacy_policy_html_page)
        webPageListener!!.openWebPage(toolbarTitle, url)
    }

    /**
     * Request code 10035 is what onActivityResult checks, so the two methods must keep the same
     * value; the dialog receives empty header and message strings.
     */
    private fun showDeleteAccountDialog() {
        val bundle = Bundle()
        bundle.putSerializable("current_dialog_enum", DialogType.DIALOG_DELETE_ACCOUNT)
        bundle.putString("current_dialog_message", "")
        bundle.putString("current_dialog_header", "")
        showDialog(bundle, 10035)
    }

    /**
     * The dialog is added without a container and with an empty tag through the parent fragment
     * manager; commit schedules the transaction rather than running it at once.
     */
    private fun showDialog(bundle: Bundle, requestCode: Int) {
        val dialogFragment: Fragment = CommonDialogFragment()
        dialogFragment.setTargetFragment(this, requestCode)
        dialogFragment.arguments = bundle
        val fm = parentFragmentManager
        val fragmentTransaction = fm.beginTransaction()
        fragmentTransaction.add(dialogFragment, "")
        fragmentTransaction.commit()
    }

    private fun openLanguagePreferences() {

    }

    private fun openWalkThrough(){

    }

    /**
     * Without network, no request is sent and requestType is left unchanged; only an error dialog
     * of type DIALOG_NETWORK_ERROR appears.
     */
    private fun deleteAccount() {
        if (super.isNetworkAvailable(activity)) {
            showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))
            // Set before the request so onSuccess and onError know which call returned;
            // they ignore any other value.
            requestType = SettingsApi.SETTINGS_DELETE_API
            // No separator is added before "user/", so the base URL must end with a slash; for
            // example, a base of "B/" and user id 42 give "B/user/deleteUser/42".
            val requestUrl = ZenrovelApp.getApiUrl() + "user/deleteUser/" + preferences!!.getLoginUserId()
            // The !! throws if no session key is stored, after the progress dialog is already
            // showing.
            val sessionKey = preferences!!.getLoginUserSessionKey()!!
            // The request is sent with no body, and only the user id in the path identifies the
            // account.
            accountApi!!.delete(requestUrl, null, sessionKey)
        } else {
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Any other request code, or a result other than RESULT_OK such as a cancelled dialog, leaves
     * the account untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            10035 -> {
                if (resultCode == Activity.RESULT_OK) {
                    deleteAccount()
                }
            }
        }
    }

    /**
     * The progress dialog is dismissed before the reply is parsed, and the reply's toString text
     * is read as JSON into LogoutResponse.
     */
    override fun onSuccess(response: Any?) {
        dismissProgressDialog()
        AppLog.info("SettingsFragment", "Success Response $response")
        val gson = GsonBuilder().create()
        when (requestType) {
            SettingsApi.SETTINGS_DELETE_API -> {
                val baseResponse = gson.fromJson(response.toString(), LogoutResponse::class.java)
                handleDeleteResponse(baseResponse)
            }
            else -> {}
        }
    }

    /**
     * Every delete failure shows the same generic message, whatever the VolleyError contains.
     */
    override fun onError(error: VolleyError?) {
        dismissProgressDialog()
        AppLog.error("SettingsFragment", "ERROR Response $error")
        when (requestType) {
            SettingsApi.SETTINGS_DELETE_API -> {
                super.showErrorDialog(
                    getString(R.string.dialog_validation_error_header),
                    getString(R.string.dialog_error_common_error_message),
                    DialogType.DIALOG_VALIDATION_ERROR)
            }
            else -> {}
        }
    }

    /**
     * Deletion counts as done only when the success field equals exactly 1; any other value, or a
     * null response, goes to the error branch.
     */
    private fun handleDeleteResponse(apiResponse: LogoutResponse?) {
        if (apiResponse != null && apiResponse.success == 1) {
            // Delete User Preferences.
            ZenrovelApp.getInstance()?.let { SharedPrefDataSupplier(it).resetSettings() }
            ZenrovelApp.getInstance()?.let { DatabaseManager.init(it) }
            val bundle = Bundle()
            val splashIntent = Intent(ZenrovelApp.getInstance(), SplashActivity::class.java)
            bundle.putBoolean("is_form_logout", true)
            splashIntent.putExtras(bundle)
            // NEW_TASK is needed because the splash screen is started from the application
            // context, and CLEAR_TASK discards the existing back stack, so Back cannot return to
            // the deleted account's screens.
            splashIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            ZenrovelApp.getInstance()?.startActivity(splashIntent)
        } else {
            // A parsed reply with success 0 shows the server's own message, while a null response
            // falls back to the common error string.
            val errorMessage = if (apiResponse != null) apiResponse.message else getString(R.string.dialog_error_common_error_message)
            super.showErrorDialog(
                getString(R.string.dialog_validation_error_header),
                errorMessage,
                DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    /**
     * The host and listener references are dropped here so the fragment no longer holds the
     * activity once it is detached.
     */
    override fun onDetach() {
        super.onDetach()
        activity = null
        navigationListener = null
        profileListener = null
    }

    companion object

}
