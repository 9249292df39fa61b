/*
 * A support screen that collects a subject and a message, checks that a message was entered, and
 * posts both as JSON through a VolleyHandler whose replies come back to this fragment's onSuccess
 * and onError. onAttach keeps the host activity, and onResume looks up the toolbar and input views
 * through it and builds the request sender and session supplier. onResume must therefore run
 * before any click, because the input and sender fields are lateinit. A successful reply is parsed
 * into a CommentAddResponse, and handleCommentResponse shows a dialog for it, clearing both inputs
 * only on a confirmed success.
 */
package app.dralavia

import com.zenrovel.mosaic.ZenrovelApp

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.base.ParentFragment
import app.callback.ActivityCallbacks
import app.codes.DialogType
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.request.FeedbackRequest
import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.CommentAddResponse
import com.zenrovel.mosaic.utilities.AppLog

class SupportFragment : ParentFragment(), View.OnClickListener {
    private var sessionProvider: SharedPrefDataSupplier? = null
    private var commentResponse: CommentAddResponse? = null
    private lateinit var saveView: TextView
    private var activity: Activity? = null
    private var listener: ActivityCallbacks? = null
    private lateinit var subjectInput: EditText
    private lateinit var messageInput: EditText
    private lateinit var sendButton: Button
    /**
     * Assigned anew on every onResume; the handler is built with this fragment as its callback
     * target, so replies land in onSuccess or onError.
     */
    private lateinit var requestSender: VolleyHandler
    private var feedbackRequest: FeedbackRequest? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
        // The cast throws ClassCastException if the host activity does not implement
        // ActivityCallbacks.
        listener = activity as ActivityCallbacks
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard using the focused view's window token, so it does not stay open
        // after the screen is paused; with no focused view there is nothing to hide.
        val view = requireActivity().currentFocus
        if (view != null) {
            val imm = requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    override fun onDetach() {
        super.onDetach()
        activity = null
        listener = null

    }

    override fun onSuccess(o: Any?) {
        // The progress dialog is dismissed first; if parsing throws, the exception is only logged
        // and no result dialog appears.
        try {
            dismissProgressDialog()
            AppLog.info("LoginFragment", "Success Response $o")
            commentResponse = GsonBuilder().create()
                .fromJson(o.toString(), CommentAddResponse::class.java)
            handleCommentResponse(commentResponse)
        } catch (e: Exception) {
            AppLog.logException("LoginFragment", e)
        }
    }

    override fun onError(e: VolleyError?) {
        dismissProgressDialog()
        // getString needs the fragment attached to a context, so the error dialog is skipped once
        // it has been detached.
        if (isAdded) {
            showErrorDialog(
                getString(R.string.dialog_validation_error_header),
                getString(R.string.dialog_error_common_error_message),
                DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Only the send button id triggers a submit; a click from any other registered view
            // falls through and does nothing.
            R.id.btn_SupportFragment_Send ->
                submitFeedback()
        }
    }

    private fun handleCommentResponse(response: CommentAddResponse?) {
        // Three outcomes: success 1 with a non-empty message shows the success text and clears the
        // inputs, success 1 without a message shows the common error, and anything else uses the
        // server's message or a fixed text.
        if ((response != null) && (response.success == 1)) {
            if (response.message != null && response.message!!.isNotEmpty()) {
                showErrorDialog(
                    getString(R.string.dialog_validation_error_header),
                    resources.getString(R.string.dialog_feedback_success),
                    DialogType.DIALOG_VALIDATION_ERROR)
                subjectInput.text.clear()
                messageInput.text.clear()
            } else {
                showErrorDialog(
                    getString(R.string.dialog_validation_error_header),
                    resources.getString(R.string.dialog_error_common_error_message),
                    DialogType.DIALOG_VALIDATION_ERROR)
            }
        } else {
            if (response != null) {
                val message: String?
                message = if (response.message.toString().isNotEmpty()) {
                    response.message
                } else {
                    " Comment Get Tile fetching Message empty "
                }
                showErrorDialog(message, message, DialogType.DIALOG_VALIDATION_ERROR)
            } else {
                showErrorDialog(" Comment Get Tile fetching error ", " Comment Get Tile fetching error ", DialogType.DIALOG_VALIDATION_ERROR)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_support, container, false)
    }

    override fun onResume() {
        super.onResume()
        try {
            // Every lookup goes through the activity rather than the fragment's own view, and the
            // whole setup is wrapped so that a missing view or null activity is logged instead of
            // crashing.
            setToolbar(activity!!.findViewById(R.id.tb_tool_bar))
            setTitleText(activity!!.findViewById(R.id.tv_tool_bar_header_name))
            setLogoIcon(activity!!.findViewById(R.id.iv_tool_bah_home_icon))
            setBackIcon(activity!!.findViewById(R.id.iv_tool_bar_search_icon))
            setMenuIcon(activity!!.findViewById(R.id.iv_tool_bar_camera_icon))
            setSubtitleText(activity!!.findViewById(R.id.tv_tool_bar_save))
            setSearchIcon(activity!!.findViewById(R.id.iv_tool_bah_back_icon))
            setContainerLayout(activity!!.findViewById(R.id.ll_tool_bar_back_container))
            toolbar?.visibility = View.VISIBLE
            (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            titleText?.text = getString(R.string.tv_tool_bar_zenrovel_support)
            logoIcon?.visibility = View.VISIBLE
            saveView = activity!!.findViewById(R.id.tv_tool_bar_save)
            // These reassign the same views that setBackIcon and setMenuIcon received above.
            backIcon = activity!!.findViewById(R.id.iv_tool_bar_search_icon)
            menuIcon = activity!!.findViewById(R.id.iv_tool_bar_camera_icon)
            backIcon?.visibility = View.GONE
            titleText?.setPadding(0, 0, 0, 0)
            subjectInput = activity!!.findViewById(R.id.et_SupportFragment_Subject)
            messageInput = activity!!.findViewById(R.id.et_SupportFragment_Message)
            sendButton = activity!!.findViewById(R.id.btn_SupportFragment_Send)
            // The same dimension is applied to all four sides of each input.
            subjectInput.setPadding(resources.getDimension(R.dimen.et_common_left_padding).toInt(), resources.getDimension(R.dimen.et_common_left_padding).toInt(),
                    resources.getDimension(R.dimen.et_common_left_padding).toInt(), resources.getDimension(R.dimen.et_common_left_padding).toInt())
            messageInput.setPadding(resources.getDimension(R.dimen.et_common_left_padding).toInt(), resources.getDimension(R.dimen.et_common_left_padding).toInt(),
                    resources.getDimension(R.dimen.et_common_left_padding).toInt(), resources.getDimension(R.dimen.et_common_left_padding).toInt())
            sendButton.setOnClickListener(this)
            saveView.setOnClickListener(this)
            // Recreated on each resume, so a new handler and session supplier replace the previous
            // ones every time the screen returns.
            requestSender = VolleyHandler(activity, this)
            sessionProvider = SharedPrefDataSupplier(activity!!)
        } catch (e: Exception) {
            AppLog.logException("LoginFragment", e)
        }
    }


    private fun submitFeedback() {
        try {
            val isValid = validateMessage()
            // validateMessage returns the literal "true" or an error text, so any other value is
            // shown as the dialog body.
            if (isValid.equals("true", ignoreCase = true)) {
                if (isNetworkAvailable(activity)) {
                    feedbackRequest = FeedbackRequest()
                    // The trim predicate strips spaces and control characters from both ends, so "
                    // Hi\n" is sent as "Hi".
                    feedbackRequest!!.subject = subjectInput.text.toString().trim { it <= ' ' }
                    feedbackRequest!!.message = messageInput.text.toString().trim { it <= ' ' }
                    val paramRequest = GsonBuilder().create().toJson(feedbackRequest, FeedbackRequest::class.java)
                    showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))
                    // The URL is the API base joined with the feedback path, and the stored
                    // session key goes along as the third argument; the progress dialog shown
                    // above is closed in onSuccess or onError.
                    requestSender.post(ZenrovelApp.getApiUrl() + "user/sendfeedback", paramRequest, sessionProvider!!.loginUserSessionKey)
                } else {
                    showErrorDialog(
                        getString(R.string.dialog_validation_error_header),
                        getString(R.string.dialog_network_error),
                        DialogType.DIALOG_NETWORK_ERROR
                    )
                }
            } else {
                showErrorDialog(
                    getString(R.string.dialog_validation_error_header),
                    isValid,
                    DialogType.DIALOG_VALIDATION_ERROR
                )
            }
        } catch (e: Exception) {
            AppLog.logException("LoginFragment", e)
        }
    }

    /**
     * Returns "true" when a message was entered, otherwise the validation error text.
     */
    private fun validateMessage(): String {
        // Only the message is checked, so an empty subject still passes; the check runs on the
        // untrimmed text, so a message of only spaces passes too.
        if (messageInput.text == null || messageInput.text.toString().isEmpty()) {
            return activity!!.getString(R.string.validate_txt_supportfragment_feedback_error)
        } else {
            return "true"
        }

    }

    companion object {

    }
}
