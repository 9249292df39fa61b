/*
 * Runs a login screen that also serves as a forgot-password form, sending requests through a
 * VolleyHandler and getting replies back in the onSuccess and onError callbacks. onStart binds the
 * views, builds the request helpers and uses the fragment arguments to pick login or
 * forgot-password mode. Clicks then validate input, serialize a request with Gson and send a GET,
 * POST, PUT or DELETE. Each sender sets pendingRequestType before the call, and onSuccess reads
 * that field to parse the reply into the right model and hand it to the matching handler. A login
 * for an account flagged as deleted opens a dialog whose result comes back through
 * onActivityResult and leads to reactivation or logout; a successful login or reactivation saves
 * the session to shared preferences and then opens the main screen.
 */
package app.dralavia

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import app.requests.LoginRequest
import app.requests.ReactivationRequest
import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.ZenrovelApp
import com.zenrovel.mosaic.models.CommonResponseModel
import com.zenrovel.mosaic.models.LogoutResponse
import com.zenrovel.mosaic.models.UserLoginResponse
import com.zenrovel.mosaic.utilities.AppLog
import app.base.ParentFragment
import app.codes.DialogType
import app.codes.SessionApi
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.listeners.LoginNavigator

/**
 * Implements View.OnClickListener so that one onClick handles the login, cancel, sign-up and
 * forgot-password views by their ids.
 */
class LoginFragment : ParentFragment(), View.OnClickListener {
    //region Variable
    private var usernameField: EditText? = null
    private var passwordField: EditText? = null
    private var forgotPasswordView: TextView? = null
    private var signUpView: TextView? = null
    private var loginButton: Button? = null
    private var cancelButton: Button? = null
    private var apiClient: VolleyHandler? = null
    private var rootLayout: RelativeLayout? = null
    /**
     * Holds the most recent parsed login reply; logout and reactivation read userId and sessionKey
     * from it, so they only work after a login reply has arrived.
     */
    private var loginResponse: UserLoginResponse? = null
    /**
     * Created in onStart and reused by both the login and forgot-password submissions, which
     * overwrite its fields before each send.
     */
    private var loginRequest: LoginRequest? = null
    /**
     * Read from the fragment arguments; when true, the login button sends a forgot-password
     * request and API_LOGIN replies go to handleForgotPasswordResponse instead of
     * handleLoginResponse.
     */
    private var fromSplash = false
    private var activity: Activity? = null
    private var navigator: LoginNavigator? = null
    /**
     * Set just before each request and read in onSuccess to pick the parser; it is a single slot,
     * so a later request replaces the type of an earlier one still in flight.
     */
    private var pendingRequestType: SessionApi? = null
    private var sessionPreferences: SharedPrefDataSupplier? = null
    private var logoutResponse: LogoutResponse? = null
    private var reactivationRequest: ReactivationRequest? = null
    private var commonResponse: CommonResponseModel? = null

    //endregion
    //region Validation
    // Returns "true" when the input is valid, otherwise the error message to show
    private fun validateInput(): String {
        // The literal "true" is the success sentinel, and submitLogin compares against it ignoring
        // case; any other value is the error text to show.
        var toastMsg = "true"

        val username = usernameField!!.text
        val password = passwordField!!.text

        // Rejects only an empty username; whitespace-only input passes because nothing is trimmed
        // here.
        if (username == null || username.toString().length < 1) {
            toastMsg = activity!!.getString(R.string.validate_txt_login_username_error)
            return toastMsg
        }

        // The password must be at least 6 characters long, so a 5-character entry such as "abc12"
        // returns the error message.
        if (password == null || password.toString().length < 6) {
            toastMsg = activity!!.getString(R.string.login_response_error_message)
            return toastMsg
        }

        return toastMsg
    }

    /**
     * Fills both fields only when the saved name and password are both non-empty; otherwise the
     * fields keep whatever they already hold.
     */
    private fun prefillSavedCredentials() {
        val session = SharedPrefDataSupplier(activity!!)
        val savedUserName = session.loginUserName
        val savedPassword = session.loginUserPassword

        if (savedUserName != null && savedUserName.isNotEmpty() && savedPassword != null && savedPassword.isNotEmpty()) {
            usernameField!!.setText(savedUserName)
            passwordField!!.setText(savedPassword)
        }
    }
    //endregion
    //region Button Click
    private fun submitForgotPassword() {
        // Forgot-password mode checks only that the username field is not empty; it does not check
        // the format.
        val username = usernameField!!.text
        if (username == null || username.toString().length < 1) {
            super.showErrorDialog(
                getString(R.string.dialog_validation_error_header),
                getString(R.string.validate_txt_forgot_pw_email_id),
                DialogType.DIALOG_VALIDATION_ERROR
            )
            return
        }

        val connected = super.isNetworkAvailable(activity)

        if (connected) {
            // Trims characters at or below a space, then blanks the password so the serialized
            // body carries no password left over from an earlier login attempt.
            loginRequest!!.setUsername(usernameField!!.text.toString().trim { it <= ' ' })
            loginRequest!!.setPassword("")
            // Uses API_LOGIN on purpose; onSuccess sees fromSplash and sends the reply to
            // handleForgotPasswordResponse.
            pendingRequestType = SessionApi.API_LOGIN

            val gson = GsonBuilder().create()
            val dataToSend = gson.toJson(loginRequest, LoginRequest::class.java)
            showProgressDialog(activity!!, activity!!.getString(R.string.progress_dialog_loading_message))
            // The trimmed username goes into the URL path, and the full JSON body is passed along
            // as well.
            apiClient!!.get(
                ZenrovelApp.getApiUrl() + "user/emailPassword/" + loginRequest!!.getUsername(),
                dataToSend, null
            )
        } else {
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * On success == 1 it clears the username field and shows the success text; any other value is
     * treated as a failure.
     */
    private fun handleForgotPasswordResponse(response: UserLoginResponse) {
        if (response.success == 1) {
            usernameField!!.setText("")
            val body = getString(R.string.dialog_message_forgot_password_success)
            val header = getString(R.string.dialog_validation_error_header)
            super.showErrorDialog(header, body, DialogType.DIALOG_VALIDATION_ERROR)
        } else {
            val body: String?
            if (response.message == "Email_Nf") {
                body = getString(R.string.dialog_message_forgot_password_email_nf)
            } else if (response.message.equals("acc_del", ignoreCase = true)) {
                body = getString(R.string.msg_acct_deleted)
            } else {
                body = getString(R.string.dialog_message_forgot_password_mailserver_error)
            }
            val header = getString(R.string.dialog_validation_error_header)
            super.showErrorDialog(header, body, DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    private fun submitLogin() {
        val validationMessage = validateInput()
        if (validationMessage.equals("true", ignoreCase = true)) {
            val connected = super.isNetworkAvailable(activity)

            if (connected) {
                pendingRequestType = SessionApi.API_LOGIN
                loginRequest!!.setUsername(usernameField!!.text.toString().trim { it <= ' ' })
                loginRequest!!.setPassword(passwordField!!.text.toString().trim { it <= ' ' })
                val sessPreference = SharedPrefDataSupplier(activity!!)
                // A missing device token is replaced with an empty string so the request always
                // serializes a string value.
                var gcmDeviceToken = sessPreference.gcmDeviceRegId
                if (gcmDeviceToken == null) {
                    gcmDeviceToken = ""
                }
                loginRequest!!.setDeviceToken(gcmDeviceToken)
                // Sends the fixed device type "A" with every login from this screen.
                loginRequest!!.setDeviceType("A")
                val gson = GsonBuilder().create()
                val dataToSend = gson.toJson(loginRequest, LoginRequest::class.java)
                showProgressDialog(activity!!, activity!!.getString(R.string.progress_dialog_loading_message))
                apiClient!!.post(ZenrovelApp.getApiUrl() + "user/UserLogin", dataToSend, null)
            } else {
                super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
            }
        } else {
            super.showErrorDialog(
                getString(R.string.dialog_validation_error_header),
                validationMessage,
                DialogType.DIALOG_VALIDATION_ERROR
            )
        }
    }

    /**
     * Splits on success: 1 logs in or offers reinstatement, 0 checks for a deleted account, and
     * any other value is a generic failure.
     */
    private fun handleLoginResponse(response: UserLoginResponse) {
        try {
            if (response.success == 1) {
                // The deleted flag counts only when hasValue passes, so a null, empty or "null"
                // string is treated as not deleted and the login goes ahead.
                if (!hasValue(response.deleted)) {
                    saveLoginSession(response, true)
                    navigator!!.openMainScreen()
                } else {
                    // Deleted account: ask the user whether to reinstate it
                    val dialogMessage = ""
                    val dialogHeader = ""
                    val bundle = Bundle()
                    bundle.putSerializable(
                        "current_dialog_enum",
                        DialogType.DIALOG_DELETE_ACCOUNT_ACTIVATE
                    )
                    bundle.putString("current_dialog_message", dialogMessage)
                    bundle.putString("current_dialog_header", dialogHeader)
                    val newFragment = CommonDialogFragment()
                    // Request code 10036 links the dialog's result to the matching branch in
                    // onActivityResult.
                    newFragment.setTargetFragment(this, 10036)
                    newFragment.arguments = bundle
                    val fm = parentFragmentManager
                    val ft = fm.beginTransaction()
                    // Added without a container view, so the fragment shows only as a dialog.
                    ft.add(newFragment, "")
                    ft.commit()
                }
            } else if (response.success == 0) {
                val message = response.message
                // Uses contains rather than equals, so any message that includes "acc_del" gets
                // the deleted-account text and does not call onLoginFailed.
                if (message.contains("acc_del")) {
                    val dialogMessage = getString(R.string.msg_acct_deleted)
                    val dialogHeader = getString(R.string.dialog_validation_error_header)
                    super.showErrorDialog(dialogHeader, dialogMessage, DialogType.DIALOG_VALIDATION_ERROR)
                } else {
                    // Tells the navigator about the failure before showing the dialog.
                    navigator!!.onLoginFailed()
                    val dialogMessage = getString(R.string.login_response_error_message)
                    val dialogHeader = getString(R.string.dialog_validation_error_header)
                    super.showErrorDialog(dialogHeader, dialogMessage, DialogType.DIALOG_VALIDATION_ERROR)
                }
            } else {
                navigator!!.onLoginFailed()
                val dialogMessage = getString(R.string.login_response_error_message)
                val dialogHeader = getString(R.string.dialog_validation_error_header)
                super.showErrorDialog(dialogHeader, dialogMessage, DialogType.DIALOG_VALIDATION_ERROR)
            }
        } catch (e: Exception) {
            AppLog.logException("LoginFragment", e)
        }

    }
    //endregion
    //region Mode Change
    private fun showForgotPasswordMode() {
        passwordField!!.visibility = View.GONE
        usernameField!!.hint = activity!!.getString(R.string.et_forgot_password_mail_id)

        loginButton!!.text = activity!!.getString(R.string.btn_forgot_password_reset)
        cancelButton!!.visibility = View.VISIBLE

        signUpView!!.visibility = View.GONE
        forgotPasswordView!!.visibility = View.GONE
        val passwordImageView = requireView().findViewById<View>(R.id.iv_password_image)
        passwordImageView.visibility = View.GONE
    }

    /**
     * Reverses every change made by showForgotPasswordMode, so switching between the two modes is
     * symmetric.
     */
    private fun showLoginMode() {
        passwordField!!.visibility = View.VISIBLE
        usernameField!!.hint = activity!!.getString(R.string.et_login_frag_username_hint)

        loginButton!!.text = activity!!.getString(R.string.btn_login_frag_login)
        cancelButton!!.visibility = View.GONE

        signUpView!!.visibility = View.VISIBLE
        forgotPasswordView!!.visibility = View.VISIBLE
        val passwordImageView = requireView().findViewById<View>(R.id.iv_password_image)
        passwordImageView.visibility = View.VISIBLE
    }
    //endregion
    //region Logout
    private fun requestLogout() {
        val connected = super.isNetworkAvailable(activity)
        if (connected) {
            showProgressDialog(activity!!, activity!!.getString(R.string.progress_dialog_loading_message))
            pendingRequestType = SessionApi.API_LOGOUT
            val url = ZenrovelApp.getApiUrl() + "user/logout/" + loginResponse!!.userId + "/1"
            apiClient!!.delete(url, null, loginResponse!!.sessionKey)
        } else {
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Only a missing reply or a success value other than 1 shows a dialog; a successful logout
     * does nothing further here.
     */
    private fun handleLogoutResponse(response: LogoutResponse?) {
        try {
            if (response == null || response.success != 1) {
                val dialogHeader = getString(R.string.dialog_validation_error_header)
                val dialogMessage = getString(R.string.dialog_logout_failed_message)
                super.showErrorDialog(dialogHeader, dialogMessage, DialogType.DIALOG_VALIDATION_ERROR)
            }
        } catch (e: Exception) {
            AppLog.logException("LoginFragment", e)
        }

    }
    //endregion
    //region User Account Reinstate
    private fun hasValue(param: String?): Boolean {
        // Accepts non-empty text except "null" in any case, so "abc" gives true while "", "NULL"
        // and null give false.
        return if (param != null && (param.isNotEmpty()) && !param.equals("null", ignoreCase = true)) {
            true
        } else {
            false
        }
    }

    /**
     * Builds a fresh ReactivationRequest each time, carrying the userId from the earlier login
     * reply as a string, and sends it with that reply's sessionKey.
     */
    private fun requestReactivation() {
        val connected = super.isNetworkAvailable(activity)
        if (connected) {
            showProgressDialog(activity!!, activity!!.getString(R.string.progress_dialog_loading_message))
            pendingRequestType = SessionApi.API_REACTIVATE
            reactivationRequest = ReactivationRequest()
            reactivationRequest!!.setUserId(loginResponse!!.userId.toString())
            val gson = GsonBuilder().create()
            val dataToSend = gson.toJson(reactivationRequest, ReactivationRequest::class.java)
            apiClient!!.put(ZenrovelApp.getApiUrl() + "user/reactivation", dataToSend, loginResponse!!.sessionKey)
        } else {
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * On success it saves the session from the stored login reply with saveSettings false, which
     * resets every notification setting to enabled.
     */
    private fun handleReactivationResponse(model: CommonResponseModel?) {
        try {
            if (model != null && model.success == 1) {
                saveLoginSession(loginResponse, false)
                navigator!!.openMainScreen()
            } else {
                val dialogHeader = getString(R.string.dialog_validation_error_header)
                val dialogMessage = getString(R.string.dialog_logout_failed_message)
                super.showErrorDialog(dialogHeader, dialogMessage, DialogType.DIALOG_VALIDATION_ERROR)
            }
        } catch (e: Exception) {
            AppLog.logException("LoginFragment", e)
        }

    }
    //endregion
    //region Session mgmt
    private fun saveLoginSession(response: UserLoginResponse?, saveSettings: Boolean) {
        val preferences = sessionPreferences
        preferences!!.setLoginUserName(usernameField!!.text.toString().trim { it <= ' ' })
        preferences.setLoginUserPassword(passwordField!!.text.toString())
        preferences.setLoginUserFName(response!!.firstName)
        preferences.setLoginUserLName(response.lastName)
        preferences.setLoginUserCountryName(response.country)
        preferences.setLoginUserId(response.userId)
        preferences.setLoginUserProfileImg(response.profileImage)
        preferences.setLoginUserSessionKey(response.sessionKey)
        preferences.setLoginUserMosaicName(response.mosaicName)
        preferences.setInAppSubscriptionStatus(response.subscriptionStatus)
        preferences.setInAppPaymentType(response.paymentType)

        // The badge count is stored only when it is present and above 0, so a 0 leaves the
        // previously stored count unchanged.
        val badgeCount = response.androidBadge
        if (badgeCount != null) {
            if (badgeCount > 0) {
                preferences.setAppNotificationCount(badgeCount)
            }
        }
        // Each flag becomes true for "1", false for any other real value such as "0", and true
        // when it is missing or "null".
        if (saveSettings) {
            if (hasValue(response.notifyAppreciation)) {
                preferences.setSettingsNotificationAppreciation(response.notifyAppreciation == "1")
            } else {
                preferences.setSettingsNotificationAppreciation(true)
            }
            if (hasValue(response.notifyComment)) {
                preferences.setSettingsNotificationComment(response.notifyComment == "1")
            } else {
                preferences.setSettingsNotificationComment(true)
            }
            if (hasValue(response.notifyMessage)) {
                preferences.setSettingsNotificationMessage(response.notifyMessage == "1")
            } else {
                preferences.setSettingsNotificationMessage(true)
            }
            if (hasValue(response.notifyApprArtwork)) {
                preferences.setSettingsNotificationArtwork(response.notifyApprArtwork == "1")
            } else {
                preferences.setSettingsNotificationArtwork(true)
            }
        } else {
            preferences.setSettingsNotificationAppreciation(true)
            preferences.setSettingsNotificationComment(true)
            preferences.setSettingsNotificationMessage(true)
            preferences.setSettingsNotificationArtwork(true)
        }
    }
    //endregion
    //region Life cycle
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            10036 -> if (resultCode == Activity.RESULT_OK) {
                val response = data!!.extras
                // getBoolean returns false when the key is absent, so a result without "reinstate"
                // leads to logout; a null intent or extras throws.
                val isReinstatement = response!!.getBoolean("reinstate")

                if (isReinstatement) {
                    requestReactivation()
                } else {
                    requestLogout()
                }
            }
        }

    }

    /**
     * Dismisses the progress dialog and shows one generic error for any network failure, no matter
     * which request was pending.
     */
    override fun onError(error: VolleyError?) {
        AppLog.error("LoginFragment", "Error Resp $error")
        dismissProgressDialog()
        val languages = ZenrovelApp.getInstance()
        super.showErrorDialog(
            languages?.getString(R.string.dialog_validation_error_header),
            getString(R.string.dialog_error_volley_error_message),
            DialogType.DIALOG_VALIDATION_ERROR
        )
    }

    /**
     * Binds every view and builds a new LoginRequest, VolleyHandler and preferences helper on each
     * start, discarding state from the previous start.
     */
    override fun onStart() {
        super.onStart()
        try {
            activity = getActivity()
            // The host activity must implement LoginNavigator; otherwise the cast throws, the
            // catch logs it and the rest of the setup is skipped.
            navigator = getActivity() as LoginNavigator?
            rootLayout = requireView().findViewById(R.id.rl_login_root)
            usernameField = requireView().findViewById(R.id.et_user_name_txt)
            passwordField = requireView().findViewById(R.id.et_password_txt)
            loginButton = requireView().findViewById(R.id.btn_login)
            cancelButton = requireView().findViewById(R.id.btn_cancel)
            signUpView = requireView().findViewById(R.id.tv_sign_up_or_new)
            forgotPasswordView = requireView().findViewById(R.id.tv_forgot_password)
            loginRequest = LoginRequest()
            apiClient = VolleyHandler(activity, this)
            sessionPreferences = SharedPrefDataSupplier(activity!!)
            val inboundParams = arguments
            // Without arguments neither mode method runs, so fromSplash stays false and the
            // layout's default visibility is what the user sees.
            if (inboundParams != null) {
                fromSplash = inboundParams.getBoolean("key_from_splash_to_login")
                if (fromSplash) {
                    showForgotPasswordMode()
                } else {
                    showLoginMode()
                }
            }
            loginButton!!.setOnClickListener(this)
            forgotPasswordView!!.setOnClickListener(this)
            signUpView!!.setOnClickListener(this)
            cancelButton!!.setOnClickListener(this)

            // Dimensions are converted to whole pixels by truncation, so 14.7 becomes 14.
            val paddingLeft = resources.getDimension(R.dimen.login_frag_et_left_padding).toInt()
            val paddingRight = resources.getDimension(R.dimen.et_common_right_padding).toInt()

            usernameField!!.setPadding(paddingLeft, 0, paddingRight, 0)
            passwordField!!.setPadding(paddingLeft, 0, paddingRight, 0)

            // Runs after the mode has been chosen, so saved credentials are filled in whichever
            // mode is showing.
            prefillSavedCredentials()
        } catch (e: Exception) {
            AppLog.logException("LoginFragment", e)
        }

    }

    /**
     * Converts the reply to a string and parses it as JSON into the model chosen by
     * pendingRequestType; if no known type is set, the reply is dropped after the progress dialog
     * closes.
     */
    override fun onSuccess(response: Any?) {
        AppLog.info("LoginFragment", "Success Response")
        dismissProgressDialog()

        val url = response.toString()
        val gson = GsonBuilder().create()
        // Enum constants are singletons, so identity comparison gives the same result as equality.
        if (pendingRequestType === SessionApi.API_LOGIN) {
            loginResponse = gson.fromJson(url, UserLoginResponse::class.java)
            AppLog.info("LoginFragment", "Success Response After Parse")
            if (fromSplash) {
                handleForgotPasswordResponse(loginResponse!!)
            } else {
                handleLoginResponse(loginResponse!!)
            }
        } else if (pendingRequestType === SessionApi.API_LOGOUT) {
            logoutResponse = gson.fromJson(response.toString(), LogoutResponse::class.java)
            handleLogoutResponse(logoutResponse)
        } else if (pendingRequestType === SessionApi.API_REACTIVATE) {
            commonResponse = gson.fromJson(url, CommonResponseModel::class.java)
            handleReactivationResponse(commonResponse)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_login, container, false)

        return rootView
    }

    /**
     * The login button's action depends on fromSplash; cancel, sign-up and forgot-password are all
     * handed to the navigator.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_login -> if (fromSplash) {
                submitForgotPassword()
            } else {
                submitLogin()
            }
            R.id.btn_cancel -> navigator!!.onCancel()
            R.id.tv_sign_up_or_new -> navigator!!.openSignUp()
            // This only asks the navigator to show forgot-password mode; the fragment does not
            // switch its own mode here.
            R.id.tv_forgot_password -> navigator!!.showForgotPassword(true)
        }
    }

    /**
     * Only activity and navigator are cleared; the view fields stay set until the next onStart
     * binds them again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        activity = null
        navigator = null
    }
    //endregion

    companion object
}
