/*
 * A detail screen for one message thread: it reads the selected message from the fragment
 * arguments, downloads the thread's history, lists it in a RecyclerView and posts replies. Both
 * network calls share one handler, so the field pendingApiRequest is set just before each request,
 * and onSuccess uses it to decide how to parse the response. A successful reply clears the input
 * and reloads the history, so the list refreshes only through a new fetch. The views are looked up
 * from the host activity in onStart, so onAttach must already have stored that activity.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.MessageConversationModel
import com.zenrovel.mosaic.models.MessageDetailModel
import com.zenrovel.mosaic.models.MessageModel
import com.zenrovel.mosaic.models.UserLoginResponse
import com.zenrovel.mosaic.utilities.AppLog
import app.adapters.MessageDetailAdapter
import app.base.ParentFragment
import listeners.MessageActionListener
import app.codes.DialogType
import app.codes.MessageApi
import app.requests.MessageRequest
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * The toolbar fields assigned in onStart and the dialog, network-check and callback methods used
 * here come from ParentFragment.
 */
class MessageDetailFragment : ParentFragment(), View.OnClickListener {

    private var activity: Activity? = null
    private var authProvider: SharedPrefDataSupplier? = null
    private var networkManager: VolleyHandler? = null
    private var listener: MessageActionListener? = null
    private var message: MessageModel? = null

    private var subjectView: TextView? = null
    private var historyList: RecyclerView? = null
    private var messageInput: EditText? = null
    private var replyButton: Button? = null

    /**
     * Replaced as a whole, never changed in place; it starts empty and is reset before each
     * history result is applied.
     */
    private var messages: List<MessageConversationModel> = ArrayList()
    private var adapter: MessageDetailAdapter? = null

    /**
     * Only the most recent request type is kept, so a response is read as whichever call was
     * issued last.
     */
    private var pendingApiRequest: MessageApi? = null
    private var sendRequest: MessageRequest? = null

    companion object {
        private const val TAG = "MessageDetailFragment"
    }

    /**
     * The cast throws ClassCastException if the host activity does not implement
     * MessageActionListener.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
        listener = activity as MessageActionListener
    }

    override fun onDetach() {
        super.onDetach()
        activity = null
        listener = null
    }

    /**
     * Everything here runs again on every start, so views and the network handler are fetched anew
     * and the history is reloaded each time the fragment becomes visible.
     */
    override fun onStart() {
        super.onStart()

        toolbar = activity!!.findViewById<View>(R.id.tb_tool_bar) as Toolbar
        titleText = activity!!.findViewById<View>(R.id.tv_tool_bar_header_name) as TextView
        logoIcon = activity!!.findViewById<View>(R.id.iv_tool_bah_home_icon) as ImageView
        searchIcon = activity!!.findViewById<View>(R.id.iv_tool_bar_search_icon) as ImageView
        menuIcon = activity!!.findViewById<View>(R.id.iv_tool_bar_camera_icon) as ImageView
        subtitleText = activity!!.findViewById<View>(R.id.tv_tool_bar_save) as TextView
        backIcon = activity!!.findViewById<View>(R.id.iv_tool_bah_back_icon) as ImageView
        containerLayout = activity!!.findViewById<View>(R.id.ll_tool_bar_back_container) as LinearLayout

        // Must run after the toolbar fields above are assigned, because it changes their
        // visibility.
        setupToolbar()

        historyList = activity!!.findViewById<View>(R.id.rv_message_history_container) as RecyclerView
        historyList!!.layoutManager = LinearLayoutManager(activity)

        subjectView = activity!!.findViewById<View>(R.id.tv_message_detail_header) as TextView

        messageInput = activity!!.findViewById<View>(R.id.et_message_detail_message) as EditText
        messageInput!!.setPadding(resources.getDimension(R.dimen.et_common_left_padding).toInt(), 0,
                resources.getDimension(R.dimen.et_common_right_padding).toInt(), 0)

        replyButton = activity!!.findViewById<View>(R.id.btn_message_detail_reply) as Button
        replyButton!!.setOnClickListener(this)

        // The fragment itself is passed to the handler, and responses are handled in onSuccess and
        // onError.
        authProvider = SharedPrefDataSupplier(activity!!)
        networkManager = VolleyHandler(activity, this)

        titleText?.text = getString(R.string.tv_tool_bar_messages_details)
        // With no arguments no history is requested and the subject stays empty.
        val args = arguments
        if (args != null) {
            try {
                // The caller must store the message under this exact key; a missing key leaves
                // message null and nothing is loaded.
                message = args.getSerializable("selected_message_model_object") as MessageModel?

                if (message != null) {
                    if (message!!.messageText != null) {
                        subjectView!!.text = URLDecoder.decode(message!!.messageText, "UTF-8")
                    }
                    // Skipped if decoding the subject throws, for example on a malformed percent
                    // sequence, since the catch below only logs.
                    loadMessageHistory()
                }
            } catch (ex: Exception) {
                AppLog.logException(TAG, ex)
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_message_detail, container, false)
    }

    override fun onClick(view: View) {
        if (view.id == R.id.btn_message_detail_reply) {
            sendReply()
        }
    }

    /**
     * Parses the raw response as JSON into the model that matches the pending request type.
     */
    override fun onSuccess(response: Any?) {
        AppLog.info(TAG, "Success Message " + response)
        dismissProgressDialog()
        // The progress dialog is dismissed first; the check then stops work once the fragment is
        // detached, where getString and activity!! would fail.
        if (activity == null || !isAdded) return

        val gson = GsonBuilder().create()
        when (pendingApiRequest) {
            MessageApi.API_GET_MESSAGE_HISTORY -> {
                val messageDetailResponse = gson.fromJson(response.toString(), MessageDetailModel::class.java)
                if (messageDetailResponse != null) {
                    showMessageHistory(messageDetailResponse)
                } else {
                    refreshAdapter()
                }
            }

            MessageApi.API_SEND_MESSAGE_TO_USER -> {
                val response = gson.fromJson(response.toString(),
                        UserLoginResponse::class.java)

                // Any value other than 1, or an unparsable empty body, shows the compose error
                // dialog and keeps the typed text.
                if (response != null && response.success == 1) {
                    messageInput!!.text.clear()
                    loadMessageHistory()

                } else {
                    val errorMessage = getString(R.string.message_compose_response_error_message)
                    showErrorDialog(getString(R.string.dialog_validation_error_header),
                            errorMessage, DialogType.DIALOG_VALIDATION_ERROR)
                }
            }

            else -> {}
        }
    }

    /**
     * Every network failure shows the same generic message, whichever request failed.
     */
    override fun onError(error: VolleyError?) {
        AppLog.error(TAG, "Error Message " + error)
        dismissProgressDialog()
        if (activity == null || !isAdded) return
        val errorMessage = getString(R.string.dialog_error_volley_error_message)
        showErrorDialog(getString(R.string.dialog_validation_error_header),
                errorMessage, DialogType.DIALOG_VALIDATION_ERROR)
    }

    /**
     * Issues a GET for the thread's history, for example "<api url>user/getmessagehistory/42" when
     * threadId is 42, with no body and the stored session key.
     */
    private fun loadMessageHistory() {
        if (isNetworkAvailable(activity)) {
            showProgressDialog(activity, "")
            pendingApiRequest = MessageApi.API_GET_MESSAGE_HISTORY
            val params: String? = null
            val url = ZenrovelApp.getApiUrl() + "user/getmessagehistory/" + message!!.threadId

            networkManager!![url, params, authProvider!!.loginUserSessionKey]
        } else {
            showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Applies a history response: it sets the subject and fills the list, or signals an empty
     * thread.
     */
    private fun showMessageHistory(model: MessageDetailModel) {
        messages = mutableListOf()

        if (model.success == 1) {

            if (model.conversationThread != null && model.conversationThread!!.size > 0) {
                // A null subject or an empty one (compared ignoring case) shows the placeholder
                // text.
                if (model.subject == null || model.subject.equals("", true)) {
                    subjectView!!.text = "(no subject)"
                } else {
                    try {
                        subjectView!!.text = URLDecoder.decode(model.subject, "UTF-8")

                    } catch (e: UnsupportedEncodingException) {
                        AppLog.logException(TAG, e)
                    }
                }

                // A decode failure above is only logged and the list is still shown.
                messages = model.conversationThread!! as List<MessageConversationModel>
                refreshAdapter()
            } else {
                // An empty thread leaves the adapter untouched and only notifies the host, and
                // only when the message is already marked read.
                if (message!!.isRead) {
                    listener!!.onMessageHistoryEmpty()
                }
            }
        } else {
            // A response whose success is not 1 rebinds the adapter to the empty list reset above,
            // which clears the screen.
            refreshAdapter()

        }

    }

    /**
     * Builds a new adapter each call instead of notifying the old one of changes.
     */
    private fun refreshAdapter() {
        adapter = MessageDetailAdapter(activity!!, messages)
        historyList!!.adapter = adapter
    }

    /**
     * Validates the text, then posts a JSON MessageRequest built from the thread id, the encoded
     * reply and subject, and the recipient id.
     */
    private fun sendReply() {
        val validationResult = validateReplyText()
        // validateReplyText returns either "true" or the error text, which is then shown as the
        // dialog message.
        if (validationResult.equals("true", true)) {
            if (isNetworkAvailable(activity)) {
                showProgressDialog(activity, "")
                pendingApiRequest = MessageApi.API_SEND_MESSAGE_TO_USER

                sendRequest = MessageRequest()
                sendRequest!!.threadId = message!!.threadId.toString()

                val replyText = messageInput!!.text.toString().trim()
                // The subject is read back from the header view, which holds the decoded text, so
                // it is encoded again before sending.
                val subjectText = subjectView!!.text.toString()
                try {
                    // Form encoding in UTF-8 turns "hi there!" into "hi+there%21", and turns a
                    // subject such as "Re: Lunch" into "Re%3A+Lunch".
                    val messageBody = URLEncoder.encode(replyText, "UTF-8")
                    val subject = URLEncoder.encode(subjectText, "UTF-8")

                    sendRequest!!.message = messageBody
                    sendRequest!!.subject = subject
                    sendRequest!!.toUserId = message!!.toUserId

                    val jsonContainer = GsonBuilder().create().toJson(sendRequest, MessageRequest::class.java)

                    // Any exception while building or posting is only logged, and the progress
                    // dialog shown above is not dismissed here.
                    networkManager!!.post(ZenrovelApp.getApiUrl() + "user/sendMessage", jsonContainer, authProvider!!.loginUserSessionKey)

                } catch (e: UnsupportedEncodingException) {
                    AppLog.logException(TAG, e)
                } catch (e: Exception) {
                    AppLog.logException(TAG, e)
                }

            } else {
                showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
            }

        } else {
            showErrorDialog(getString(R.string.dialog_validation_error_header),
                    validationResult, DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    private fun setupToolbar() {
        // If the activity has no support action bar, the !! throws, and the catch skips every
        // visibility change after it.
        try {
            if (toolbar != null) {
                toolbar!!.visibility = View.VISIBLE
            }

            (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(false)

            searchIcon?.visibility = View.GONE
            menuIcon?.visibility = View.GONE
            backIcon?.visibility = View.VISIBLE
            containerLayout?.visibility = View.VISIBLE
            logoIcon?.visibility = View.VISIBLE

            titleText?.setPadding(0, 0, 0, 0)
            subtitleText?.visibility = View.GONE
        } catch (ex: Exception) {
            AppLog.logException(TAG, ex)
        }

    }

    // Returns "true" when the reply text is usable, otherwise the validation error message.
    private fun validateReplyText(): String {
        // Whitespace-only input trims to length 0 and fails; for example "   " returns the error
        // string, while " ok " passes.
        if (messageInput!!.text != null) {
            if (messageInput!!.text.toString().trim().length >= 1) {
                return "true"
            }
        }

        return activity!!.getString(R.string.validate_txt_message_detail_message_error)
    }
}
