/*
 * Lets the user write a reply to a message and post it to the server through Volley. When the
 * fragment resumes, it looks up its input fields and the shared toolbar in the host activity, sets
 * up the toolbar and fills the name field from the MessageModel passed in the arguments. Tapping
 * either the send button or the toolbar's save text runs validation, builds a MessageRequest with
 * the URL-encoded subject and description, and posts it. The reply comes back through onResponse
 * or onError, which close the progress dialog and report the result.
 */
package app.dralavia

import com.zenrovel.mosaic.ZenrovelApp

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.base.ParentFragment
import app.codes.DialogType
import app.codes.MessageApi
import app.listeners.FragmentCallbacks
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.requests.MessageRequest
import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.MessageModel
import com.zenrovel.mosaic.models.UserLoginResponse
import com.zenrovel.mosaic.utilities.AppLog
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

public class MessageComposeFragment : ParentFragment(), View.OnClickListener {

    companion object {

    }

    //Initialize the UI  views
    private var nameInput: EditText? = null
    private var subjectInput: EditText? = null
    private var descriptionInput: EditText? = null
    private var sendButton: Button? = null

    //Initialize the objects
    private var messageRequest: MessageRequest? = null
    /**
     * Set in onAttach and cleared in onDetach; every view lookup, string lookup and network check
     * goes through it, so these work only while the fragment is attached.
     */
    private var activity: Activity? = null

    //Initalize the listener
    private var listener: FragmentCallbacks? = null

    //Initialize the objects
    private var apiClient: VolleyHandler? = null
    private var sessionManager: SharedPrefDataSupplier? = null
    /**
     * Read from the "message_object" argument in onResume; its messageId becomes the request's
     * messageId, so sending depends on that argument having been supplied.
     */
    private var messageModel: MessageModel? = null

    override public fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                     savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message_compose, container, false)
    }

    override fun onResume() {
        super.onResume()
        try {
            // Views are looked up on the activity rather than on the fragment's own view, and this
            // happens again on every resume. Any exception here, such as a missing view or
            // argument, is logged by the catch below and the remaining setup steps are skipped.
            apiClient = VolleyHandler(activity, this)
            sessionManager = SharedPrefDataSupplier(activity!!)

            //Intialize all the elements of the UI
            nameInput = activity!!.findViewById<View>(R.id.et_messagecompose_fragment_name) as EditText
            // The same left and right padding from dimension resources is applied to all three
            // inputs, with zero top and bottom padding.
            nameInput!!.setPadding(resources.getDimension(R.dimen.et_common_left_padding).toInt(), 0, resources.getDimension(R.dimen.et_common_right_padding).toInt(), 0)
            subjectInput = activity!!.findViewById<View>(R.id.et_messagecompose_fragment_subject) as EditText
            subjectInput!!.setPadding(resources.getDimension(R.dimen.et_common_left_padding).toInt(), 0, resources.getDimension(R.dimen.et_common_right_padding).toInt(), 0)
            descriptionInput = activity!!.findViewById<View>(R.id.et_messagecompose_fragment_description) as EditText
            descriptionInput!!.setPadding(resources.getDimension(R.dimen.et_common_left_padding).toInt(), 0, resources.getDimension(R.dimen.et_common_right_padding).toInt(), 0)
            sendButton = activity!!.findViewById<View>(R.id.btn_messagecompose_fragment_send) as Button
            toolbar = activity!!.findViewById<View>(R.id.tb_tool_bar) as Toolbar
            titleText = activity!!.findViewById<View>(R.id.tv_tool_bar_header_name) as TextView
            logoIcon = activity!!.findViewById<View>(R.id.iv_tool_bah_home_icon) as ImageView
            backIcon = activity!!.findViewById<View>(R.id.iv_tool_bar_search_icon) as ImageView
            menuIcon = activity!!.findViewById<View>(R.id.iv_tool_bar_camera_icon) as ImageView
            subtitleText = activity!!.findViewById<View>(R.id.tv_tool_bar_save) as TextView
            searchIcon = activity!!.findViewById<View>(R.id.iv_tool_bah_back_icon) as ImageView
            containerLayout = activity!!.findViewById<View>(R.id.ll_tool_bar_back_container) as LinearLayout
            // The toolbar shows the compose title, and the save text slot is made visible and
            // relabelled as the send action.
            titleText?.text = getString(R.string.tv_tool_bar_messages_compose)
            subtitleText?.visibility = View.VISIBLE
            subtitleText?.text = resources.getString(R.string.toolbar_header_send)
            //Configure the toolbar
            configureToolbar()
            //Register for the click event
            this.sendButton!!.setOnClickListener(this)
            // Both the send button and the toolbar's save text route to onClick, which sends in
            // the same way for either.
            subtitleText?.setOnClickListener(this)

            //Fetch the message details
            val bundle = arguments
            if (null != bundle) {
                // If the arguments lack this key, messageModel is null and the next line throws,
                // which the catch logs.
                messageModel = bundle.getSerializable("message_object") as MessageModel?
                nameInput!!.setText(messageModel!!.fromMosaicName)
            }
        } catch (ex: Exception) {
            AppLog.logException("MessageComposeFragment", ex)
        }

    }

    override public fun onClick(view: View) {
        val viewId = view.id
        when (viewId) {
            // Both ids share one branch, so the toolbar text and the button are interchangeable.
            R.id.tv_tool_bar_save,
            R.id.btn_messagecompose_fragment_send -> {
                sendMessage()
            }
        }
    }

    override public fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The host must implement FragmentCallbacks, since the cast below throws otherwise.
        this.activity = activity
        //Init listener
        listener = this.activity as FragmentCallbacks?
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that the fragment keeps no reference to the detached activity.
        this.activity = null
        listener = null
    }

    override public fun onResponse(response: Any?, api: Enum<*>?) {
        try {
            // The progress dialog opened in sendMessage is closed first, whatever the outcome.
            dismissProgressDialog()
            AppLog.info("MessageComposeFragment", "Success Response " + response)
            // The body is parsed as a UserLoginResponse; only its success field is read, and a
            // value of 1 means the message was accepted.
            val apiResponse = GsonBuilder().create().fromJson(response.toString(), UserLoginResponse::class.java) as UserLoginResponse?

            if (apiResponse != null && apiResponse.success == 1) {
                // Success reuses the validation dialog type with a success text. Subject and
                // description are cleared, the name stays filled and regains focus.
                showErrorDialog(getString(R.string.dialog_validation_error_header), getString(R.string.dialog_message_compose_messaging_success), DialogType.DIALOG_VALIDATION_ERROR)
                nameInput!!.requestFocus()
                subjectInput!!.text.clear()
                descriptionInput!!.text.clear()
            } else {
                showErrorDialog(getString(R.string.dialog_validation_error_header), getString(R.string.message_compose_response_error_message), DialogType.DIALOG_VALIDATION_ERROR)
            }
        } catch (ex: Exception) {
            AppLog.logException("MessageComposeFragment", ex)
        }

    }

    override public fun onError(error: VolleyError?) {
        // Any Volley failure closes the progress dialog and shows one generic error text; the
        // error itself is only logged.
        dismissProgressDialog()
        AppLog.error("MessageComposeFragment", "ERROR Response " + error)
        showErrorDialog(getString(R.string.dialog_validation_error_header),
                getString(R.string.dialog_error_volley_error_message), DialogType.DIALOG_VALIDATION_ERROR)
    }

    /*
    * Send the message to the Mosaic
    * */
    private fun sendMessage() {
        val errorMessage = validateInput()
        // validateInput returns the literal "true" when the input passes, otherwise the error text
        // to display.
        if (errorMessage.equals("true", ignoreCase = true)) {
            // Without a network, the network error dialog is shown and nothing is sent.
            if (super.isNetworkAvailable(this.activity)) {
                //Show the progress dialog
                showProgressDialog(this.activity, "")
                //Build the request object
                messageRequest = MessageRequest()
                // messageId comes from the MessageModel passed in, and parentId is left empty.
                messageRequest!!.messageId = messageModel!!.messageId
                messageRequest!!.parentId = ""
                // The subject, held in sendDescription, and the description are trimmed of leading
                // and trailing spaces and control characters, then URL-encoded as UTF-8 before
                // going into the JSON body; for example, "Hi there " becomes "Hi there" and then
                // "Hi+there".
                var sendDescription = subjectInput!!.text.toString().trim { it <= ' ' }
                try {
                    sendDescription = URLEncoder.encode(sendDescription, "UTF-8")
                    var description = descriptionInput!!.text.toString().trim { it <= ' ' }
                    description = URLEncoder.encode(description, "UTF-8")
                    messageRequest!!.description = description
                    messageRequest!!.subject = sendDescription

                    //Convert the object to json string
                    val messageRequestLoad = GsonBuilder().create().toJson(messageRequest, MessageRequest::class.java)
                    // Posted with the stored session key and tagged
                    // MessageApi.API_SEND_MESSAGE_TO_USER; the reply arrives in onResponse or
                    // onError.
                    apiClient!!.postWithCallback(ZenrovelApp.getApiUrl() + "user/sendMessage", messageRequestLoad!!,
                            sessionManager!!.loginUserSessionKey!!, MessageApi.API_SEND_MESSAGE_TO_USER)
                } catch (ex: UnsupportedEncodingException) {
                    AppLog.logException("MessageComposeFragment", ex)
                }

            } else {
                // The network error dialog type supplies its own content, so header and text are
                // passed empty.
                super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
            }
        } else {
            super.showErrorDialog(getString(R.string.dialog_validation_error_header), errorMessage, DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    // Returns "true" when the input is valid, otherwise the validation error message
    private fun validateInput(): String {
        //validate the user name
        var errorMessage = "true"
        // Only name and description are checked, in that order, and only the first failure is
        // reported; the subject may be empty. A name of three spaces trims to length 0 and yields
        // the name error.
        if (nameInput!!.text == null || nameInput!!.text.toString().trim { it <= ' ' }.length < 1) {
            errorMessage = activity!!.getString(R.string.validate_txt_message_compose_name_error)
        } else if (descriptionInput!!.text == null || descriptionInput!!.text.toString().trim { it <= ' ' }.length < 1) {
            errorMessage = activity!!.getString(R.string.validate_txt_message_detail_message_error)
        }
        return errorMessage
    }

    /**
     * Hides the action bar's up arrow and the back, menu and logo icons, and shows the search icon
     * and the back container. If the host has no support action bar, the non-null assertion throws
     * into the catch and the remaining steps are skipped.
     */
    private fun configureToolbar() {
        //Configure the toolbar
        try {
            toolbar?.visibility = View.VISIBLE
            val activityObj = activity as AppCompatActivity?
            val actionBar = activityObj!!.supportActionBar
            actionBar!!.setDisplayHomeAsUpEnabled(false)
            backIcon?.visibility = View.GONE
            menuIcon?.visibility = View.GONE
            searchIcon?.visibility = View.VISIBLE
            containerLayout?.visibility = View.VISIBLE
            logoIcon?.visibility = View.GONE
            titleText?.setPadding(0, 0, 0, 0)
        } catch (ex: Exception) {
            AppLog.logException("MessageComposeFragment", ex)
        }

    }
}
