/*
 * Shows a screen of notification checkboxes, loads their last confirmed state from shared
 * preferences on every start, and sends that state to the server when the toolbar save text is
 * tapped. onStart finds the views through the host activity, fills the toolbar fields inherited
 * from ParentFragment, wires click handling and restores the boxes. A tap on save goes through
 * onClick to submitSettings, which turns four of the boxes into "1"/"0" strings in a JSON PUT body
 * and shows a progress dialog. The outcome arrives in onSuccess or onError, and both dismiss that
 * dialog. Only a response whose success field is 1 writes the boxes back to preferences and
 * notifies the host's SettingsListener.
 */
package app.settings

import com.zenrovel.mosaic.ZenrovelApp

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import app.base.ParentFragment
import app.codes.DialogType
import app.listeners.SettingsListener
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.requests.NotificationSettingsRequest
import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.CommentAddResponse
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.AppUtils

class SettingsNotificationFragment : ParentFragment(), View.OnClickListener {

    /**
     * Host activity, held from onAttach until onDetach clears it; onStart and submitSettings
     * dereference it.
     */
    private var activity: Activity? = null
    private var listener: SettingsListener? = null
    /**
     * Assigned in onStart, so submitSettings may only run after the fragment has started; earlier
     * access throws UninitializedPropertyAccessException.
     */
    private lateinit var apiRequester: VolleyHandler
    private lateinit var preferences: SharedPrefDataSupplier
    private lateinit var appreciateCheckBox: CheckBox
    private lateinit var postCommentCheckBox: CheckBox
    private lateinit var messageCheckBox: CheckBox
    private lateinit var addMeCheckBox: CheckBox
    private lateinit var artistAppreciateCheckBox: CheckBox
    private lateinit var appreciateContainer: RelativeLayout
    private lateinit var postCommentContainer: RelativeLayout
    private lateinit var messageContainer: RelativeLayout
    private lateinit var addMeContainer: RelativeLayout
    private lateinit var artistContainer: RelativeLayout

    companion object {
        /**
         * Tag attached to every log line written by this fragment.
         */
        const val TAG = "SettingsNotificationFragment"
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
        // The cast throws ClassCastException during attach if the host activity does not implement
        // SettingsListener.
        this.listener = activity as SettingsListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_notification, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The lookups go through the activity rather than the fragment's own view; by onStart the
        // layout inflated in onCreateView is part of the activity's hierarchy, so these ids
        // resolve.
        appreciateContainer = activity!!.findViewById(R.id.rl_notific_other_appreciate_container)
        postCommentContainer = activity!!.findViewById(R.id.rl_notific_other_post_cmnt_container)
        messageContainer = activity!!.findViewById(R.id.rl_notific_other_message_container)
        addMeContainer = activity!!.findViewById(R.id.rl_notific_other_add_me_container)
        artistContainer = activity!!.findViewById(R.id.rl_notification_artist_i_appreciate_container)
        appreciateCheckBox = activity!!.findViewById(R.id.cb_notification_other_appreciate)
        postCommentCheckBox = activity!!.findViewById(R.id.cb_notification_other_post_cmnt)
        messageCheckBox = activity!!.findViewById(R.id.cb_notification_other_message)
        addMeCheckBox = activity!!.findViewById(R.id.cb__notification_other_add_me)
        artistAppreciateCheckBox = activity!!.findViewById(R.id.cb_notification_artist_i_appreciate)
        // The handler gets this fragment, and the request's result comes back through the
        // onSuccess and onError overrides below.
        apiRequester = VolleyHandler(activity, this)
        preferences = SharedPrefDataSupplier(activity!!)

        toolbar = activity!!.findViewById(R.id.tb_tool_bar)

        titleText = activity!!.findViewById(R.id.tv_tool_bar_header_name)

        logoIcon = activity!!.findViewById(R.id.iv_tool_bah_home_icon)

        searchIcon = activity!!.findViewById(R.id.iv_tool_bar_search_icon)

        menuIcon = activity!!.findViewById(R.id.iv_tool_bar_camera_icon)

        subtitleText = activity!!.findViewById(R.id.tv_tool_bar_save)

        backIcon = activity!!.findViewById(R.id.iv_tool_bah_back_icon)

        containerLayout = activity!!.findViewById(R.id.ll_tool_bar_back_container)

        // The title is set on the shared toolbar header each time the fragment starts.
        titleText?.text = getString(R.string.tv_tool_bar_zenrovel_notifications)
        postCommentCheckBox = activity!!.findViewById(R.id.cb_notification_other_post_cmnt)
        messageCheckBox = activity!!.findViewById(R.id.cb_notification_other_message)
        artistAppreciateCheckBox = activity!!.findViewById(R.id.cb_notification_artist_i_appreciate)

        titleText = activity!!.findViewById(R.id.tv_tool_bar_header_name)

        subtitleText = activity!!.findViewById(R.id.tv_tool_bar_save)
        // The save text is made visible and enabled here, and the click listener set below routes
        // its taps into onClick.
        subtitleText?.visibility = View.VISIBLE

        subtitleText?.text = resources.getString(R.string.toolbar_header_save)
        subtitleText?.isEnabled = true

        configureToolbar()

        appreciateCheckBox.setOnClickListener(this)
        postCommentCheckBox.setOnClickListener(this)
        messageCheckBox.setOnClickListener(this)
        addMeCheckBox.setOnClickListener(this)
        artistAppreciateCheckBox.setOnClickListener(this)
        subtitleText?.setOnClickListener(this)

        // Runs on every start, so any toggles that were never confirmed by the server are replaced
        // by the stored values. Setting isChecked in code does not fire the click listeners, so
        // restoring does not call onClick.
        restoreCheckBoxes()

        artistAppreciateCheckBox.setOnClickListener(this)

        // Samsung devices need extra right padding on the checkboxes
        if (AppUtils.isDisabled()) {
            // getDimension returns pixels as a float and toInt truncates it, so 12.6 px becomes 12
            // px; only the right padding is set.
            appreciateCheckBox.setPadding(0, 0,
                    resources.getDimension(R.dimen.cb_samsung_device_padding).toInt(), 0)
            addMeCheckBox.setPadding(0, 0,
                    resources.getDimension(R.dimen.cb_samsung_device_padding).toInt(), 0)
            postCommentCheckBox.setPadding(0, 0,
                    resources.getDimension(R.dimen.cb_samsung_device_padding).toInt(), 0)
            messageCheckBox.setPadding(0, 0,
                    resources.getDimension(R.dimen.cb_samsung_device_padding).toInt(), 0)
            artistAppreciateCheckBox.setPadding(0, 0,
                    resources.getDimension(R.dimen.cb_samsung_device_padding).toInt(), 0)
        }
    }

    override fun onClick(view: View) {
        // Checkbox taps also reach this method, but only the save view's id starts work; the boxes
        // simply keep their new state until save is tapped.
        when (view.id) {
            R.id.tv_tool_bar_save -> submitSettings()
        }
    }

    private fun submitSettings() {
        // With no network nothing happens: no request is sent and no dialog is shown.
        if (super.isNetworkAvailable(activity)) {
            val dataModel = NotificationSettingsRequest()

            // Each box becomes "1" when checked and "0" otherwise; for example, appreciate checked
            // with the others unchecked gives appreciation "1" and comment, message and artwork
            // "0".
            dataModel.setAppreciation(if (appreciateCheckBox.isChecked) "1" else "0")
            dataModel.setComment(if (postCommentCheckBox.isChecked) "1" else "0")
            dataModel.setMessage(if (messageCheckBox.isChecked) "1" else "0")
            dataModel.setArtwork(if (artistAppreciateCheckBox.isChecked) "1" else "0")

            val gson = GsonBuilder().create()
            val requestDataBody = gson.toJson(dataModel, NotificationSettingsRequest::class.java)

            // The dialog opened here is closed only by onSuccess or onError.
            super.showProgressDialog(activity, "Updating...")
            // The path is appended to the app's API base URL, and the stored login session key
            // goes along with the JSON body.
            apiRequester.put(ZenrovelApp.getApiUrl() + "user/usernotificationsettings", requestDataBody, preferences.getLoginUserSessionKey())
        }
    }

    override fun onError(error: VolleyError?) {
        super.dismissProgressDialog()
        AppLog.error(TAG, "Error Response " + error)
        // getString needs an attached fragment, so the error dialog is skipped if the response
        // arrives after detach.
        if (isAdded) {
            showErrorDialog(
                getString(R.string.dialog_validation_error_header),
                getString(R.string.dialog_error_common_error_message),
                DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    override fun onSuccess(responseData: Any?) {
        super.dismissProgressDialog()
        AppLog.info(TAG, "Success Response " + responseData)

        // A null responseData becomes the string "null", which Gson parses to null, so the null
        // check below skips it.
        val response = GsonBuilder().create().fromJson(responseData.toString(), CommentAddResponse::class.java)
        if (response != null) {
            // Any other success value leaves the stored settings untouched and shows nothing to
            // the user.
            if (response.success == 1) {
                saveSettingsLocally()
            }
        }
    }

    private fun restoreCheckBoxes() {
        appreciateCheckBox.isChecked = preferences.getSettingsNotificationAppreciation()
        artistAppreciateCheckBox.isChecked = preferences.getSettingsNotificationArtwork()
        postCommentCheckBox.isChecked = preferences.getSettingsNotificationComment()
        messageCheckBox.isChecked = preferences.getSettingsNotificationMessage()
    }

    /**
     * Called only after the server has accepted the change, so the stored values that
     * restoreCheckBoxes reads always mirror the last successful save.
     */
    private fun saveSettingsLocally() {
        preferences.setSettingsNotificationAppreciation(appreciateCheckBox.isChecked)
        preferences.setSettingsNotificationArtwork(artistAppreciateCheckBox.isChecked)
        preferences.setSettingsNotificationComment(postCommentCheckBox.isChecked)
        preferences.setSettingsNotificationMessage(messageCheckBox.isChecked)
        // After onDetach the listener is null and this callback is skipped.
        listener?.onSettingsSaved()
    }

    override fun onDetach() {
        super.onDetach()
        activity = null
        listener = null
    }

    private fun configureToolbar() {
        // Every step is inside the try, so a host that is not an AppCompatActivity, or one with no
        // support action bar, gets its exception logged and the steps after the failure are not
        // applied.
        try {
            if (toolbar != null) {
                // Set before the cast, so the toolbar becomes visible even when the action bar
                // step fails.
                toolbar!!.visibility = View.VISIBLE
            }
            val activityCast = activity as AppCompatActivity?
            val actionBar = activityCast!!.supportActionBar
            actionBar!!.setDisplayShowTitleEnabled(false)
            if (searchIcon != null)
                searchIcon!!.visibility = View.GONE
            if (menuIcon != null)
                menuIcon!!.visibility = View.GONE
            if (backIcon != null)
                backIcon!!.visibility = View.VISIBLE
            if (containerLayout != null)
                containerLayout!!.visibility = View.VISIBLE
            if (logoIcon != null)
                logoIcon!!.visibility = View.VISIBLE
            if (titleText != null)
                titleText!!.setPadding(0, 0, 0, 0)
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }
}
