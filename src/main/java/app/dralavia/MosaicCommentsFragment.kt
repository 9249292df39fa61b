/*
 * Shows and manages the comment thread for one tile. On each resume it binds views found in the
 * host activity, reads the tile passed in the fragment arguments, and fetches that tile's comments
 * when the tile reports any. Sending, deleting and opening a commenter's profile each set
 * requestType and then start a request through VolleyHandler. onSuccess later parses the reply by
 * whichever requestType was set last and passes it to the matching handle method. Adds and deletes
 * change the in-memory comments list, refresh the adapter and broadcast the new count locally. The
 * host activity must implement ActivityHost and TagListener; those references are cleared on
 * detach.
 */
package app.dralavia

import com.zenrovel.mosaic.ZenrovelApp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.AutoCompleteAdapter
import app.adapters.MosaicCommentAdapter
import app.base.ParentFragment
import app.codes.CommentApi
import app.codes.DialogType
import app.listeners.ActivityHost
import app.listeners.ClickListener
import app.listeners.TagListener
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.requests.CommentRequest
import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.activities.MainActivity
import com.zenrovel.mosaic.models.ApprArtistModel
import com.zenrovel.mosaic.models.MosaicComment
import com.zenrovel.mosaic.models.MosaicCommentAddResponse
import com.zenrovel.mosaic.models.MosaicCommentsGetResponse
import com.zenrovel.mosaic.models.ProfileResponse
import com.zenrovel.mosaic.models.TilesRespModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.HashTagTokenizer
import com.zenrovel.mosaic.utilities.ToastUtils
import com.zenrovel.mosaic.widget.DelayAutoCompleteTextView
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Serves as the send button's click listener, the list adapter's item listener and the hashtag
 * tokenizer's listener, so all of those callbacks arrive on this one instance and share its
 * fields.
 */
class MosaicCommentsFragment : ParentFragment(),
    View.OnClickListener,
    ClickListener,
    HashTagTokenizer.TokenizerListener {
    private var activity: Activity? = null
    /**
     * Records which request is in flight. It must be set before each VolleyHandler call, because
     * onSuccess reads it to choose how to parse the reply; a reply that arrives while it is null
     * is ignored.
     */
    private var requestType: CommentApi? = null
    private var parentActivity: ActivityHost? = null
    private var fragmentListener: TagListener? = null
    private var apiClient: VolleyHandler? = null
    private var commentsRecycler: RecyclerView? = null
    private var commentsAdapter: MosaicCommentAdapter? = null
    /**
     * Holds the list handed to the adapter in setupAdapter. Add and delete replies change this
     * same list object and then notify the adapter. It stays null until a fetch reply or the
     * zero-comment path in onResume assigns it.
     */
    private var comments: MutableList<MosaicComment>? = null
    private var commentsGetResponse: MosaicCommentsGetResponse? = null
    private var session: SharedPrefDataSupplier? = null
    private var commentRequest: CommentRequest? = null
    private var commentAddResponse: MosaicCommentAddResponse? = null
    private var messageInput: DelayAutoCompleteTextView? = null
    private var sendButton: Button? = null
    private var noCommentsView: TextView? = null
    /**
     * Index of the row whose delete icon was tapped. It is set in onItemClick and read later in
     * handleDeleteResponse once the server confirms the delete.
     */
    private var deletePosition = 0
    /**
     * Tile read from the fragment arguments in onResume. Its id is used in the fetch URL, in the
     * add request and in the count broadcast, so those paths need it to be non-null.
     */
    private var tilesResponse: TilesRespModel? = null
    private var pendingText = ""
    /**
     * Starts as the zero character and is replaced whenever the tokenizer reports a trigger
     * through onTriggerChar.
     */
    private var tokenChar = 0.toChar()

    /**
     * Shows or hides the no comments label
     */
    private fun setNoCommentsVisible(isTrue: Boolean) {
        if (isTrue) noCommentsView!!.visibility = View.VISIBLE else noCommentsView!!.visibility =
            View.GONE
    }

    /**
     * Broad cast Comment Count for comment adding and removing
     *
     * @param currentCommentCount
     */
    fun broadcastCommentCount(currentCommentCount: Int) {
        val intent = Intent("send")
        intent.putExtra("isFrom_mosaic", false)
        intent.putExtra(
            "current_tile_id",
            tilesResponse!!.getTileId()
        )
        intent.putExtra(
            "current_comment_count",
            currentCommentCount
        )
        intent.putExtra("is_tile_delete", false)
        LocalBroadcastManager.getInstance(activity!!)
            .sendBroadcast(intent)
        AppLog.verbose(
            TAG,
            "Local Broadcast Sent:::"
        )
    }

    /**
     * Adding comment for specific tile
     *
     * @param comment
     */
    private fun addComment(comment: String) {
        // Builds a CommentRequest from the logged-in user's session values and the current tile,
        // then posts it as JSON to mosaic/addComment. The reply is handled later in onSuccess
        // under COMMENT_API_ADDCOMMENT.
        AppLog.debug(
            TAG,
            " calling API"
        )

        /**
         * Network validation
         */
        if (super.isNetworkAvailable(activity)) {

            /**
             * Request preparation and API Access
             */
            commentRequest = CommentRequest()
            commentRequest!!.setUserId(
                session!!.loginUserId
            )
            commentRequest!!.setMosaicId(
                tilesResponse!!.getTileId()
            )
            commentRequest!!.setMosaicName(
                session!!.loginUserMosaicName
            )
            try {
                // The comment is sent URL-encoded with UTF-8, so "a b" goes out as "a+b". The
                // catch below only runs if the platform rejects the charset name, and in that case
                // no request is sent.
                val encodedComment =
                    URLEncoder.encode(comment, "UTF-8")
                commentRequest!!.setComment(encodedComment)
                val json =
                    GsonBuilder().create()
                        .toJson(commentRequest, CommentRequest::class.java)
                // The type is set just before the progress dialog and the post, so that onSuccess
                // can dismiss the dialog and route the reply here.
                requestType = CommentApi.COMMENT_API_ADDCOMMENT
                /**
                 * Progress Dialog showing
                 */
                showProgressDialog(
                    activity,
                    getString(R.string.progress_dialog_loading_message)
                )
                apiClient!!.post(
                    ZenrovelApp.getApiUrl() + "mosaic/addComment",
                    json!!,
                    session!!.loginUserSessionKey
                )
            } catch (e: UnsupportedEncodingException) {
                AppLog.logException(
                    TAG,
                    e
                )
            }
        } else {
            /**
             * Network Error handling
             */
            super.showErrorDialog(
                "",
                "",
                DialogType.DIALOG_NETWORK_ERROR
            )
        }
    }

    /**
     * Comments Get Response
     *
     * @param commentsGetResponse
     */
    private fun handleCommentsResponse(commentsGetResponse: MosaicCommentsGetResponse?) {
        // Success is checked by converting getSuccess() to Int and comparing it with 1. A null
        // success value or a null response falls through to the error dialogs below.
        if (commentsGetResponse != null && commentsGetResponse.getSuccess() != null && commentsGetResponse.getSuccess()
                .toInt() == 1
        ) {
            val comments = commentsGetResponse.comments
            // Both branches call setupAdapter, so the list always gets a fresh adapter. An empty
            // or missing comments array becomes a new empty list and shows the no-comments label.
            if (comments != null && comments.size > 0) {
                setNoCommentsVisible(false)
                this.comments = comments
                setupAdapter()
            } else {
                this.comments = ArrayList()
                setupAdapter()
                setNoCommentsVisible(true)
            }
        } else {
            // A parsed reply that reports failure gets the generic validation message, whatever
            // text it carries. A reply that could not be parsed at all gets a fixed error text.
            if (commentsGetResponse != null) {
                val message = commentsGetResponse.getMsg().toString()
                if (message.length > 0) {
                    commentsGetResponse.getMsg()
                }
                super.showErrorDialog(
                    resources.getString(R.string.dialog_validation_error_header),
                    getString(R.string.dialog_error_common_error_message),
                    DialogType.DIALOG_VALIDATION_ERROR
                )
            } else {
                super.showErrorDialog(
                    " Comment Get Tile fetching error ",
                    " Comment Get Tile fetching error ",
                    DialogType.DIALOG_VALIDATION_ERROR
                )
            }
        }
    }

    /**
     * Comment Add response
     *
     * @param commentAddResponse
     */
    private fun handleAddCommentResponse(commentAddResponse: MosaicCommentAddResponse?) {
        // On success the new comment is built locally from the request that was sent, not fetched
        // again. The author, title and mosaic fields come from commentRequest, so it must still
        // hold the last posted request.
        if (commentAddResponse != null && commentAddResponse
                .getSuccess() == 1
        ) {
            val mosaicComment = MosaicComment()
            mosaicComment.setProfileImage(
                session!!
                    .loginUserProfileImg
            )
            mosaicComment.setCommentId(commentAddResponse.getCommentId())
            mosaicComment.setCommentTitle(
                commentRequest!!.mosaicName
            )
            mosaicComment.setAuthorName(
                commentRequest!!.mosaicName
            )
            // The description is the URL-encoded text stored in the request, not the raw text that
            // was typed.
            mosaicComment.setCommentDescription(
                commentRequest!!.comment
            )
            mosaicComment.setUserId(
                commentRequest!!.userId
            )
            mosaicComment.setMosaicId(
                commentRequest!!.mosaicId
            )
            mosaicComment.setMosaicName(
                session!!.loginUserMosaicName
            )
            // The created date is left null because the add reply supplies no date for the
            // comment.
            mosaicComment.setCreatedDate(null)
            // Adds the comment to the end of the list, refreshes the adapter and broadcasts the
            // new size. For example, 3 existing comments become 4, and 4 is broadcast.
            comments!!.add(mosaicComment)
            commentsAdapter!!.notifyDataSetChanged()
            broadcastCommentCount(comments!!.size)
            // Posting the scroll defers it to a later turn of the main message loop, after the
            // adapter change has been delivered. Index size - 1 is the comment just appended.
            Handler().post {
                commentsRecycler!!.smoothScrollToPosition(
                    comments!!.size - 1
                )
            }
            // Clears the input only after the server has confirmed the add, so a failed send
            // leaves the typed text in place.
            messageInput!!.setText("")

            // hide the no comment tag
            if (comments!!.size > 0 && noCommentsView!!.visibility == View.VISIBLE) {
                setNoCommentsVisible(false)
            }
        } else {
            if (commentAddResponse != null) {
                val message = commentAddResponse.getMessage().toString()
                // An empty server message is replaced by a fixed fallback text. The chosen text is
                // used as both the dialog title and the body.
                val actualMessage =
                    if (message.length > 0) commentAddResponse.getMessage() else " Comment add fetching Message empty "
                super.showErrorDialog(
                    actualMessage,
                    actualMessage,
                    DialogType.DIALOG_VALIDATION_ERROR
                )
            } else {
                super.showErrorDialog(
                    " Comment Add fetching error ",
                    " Comment Add fetching error ",
                    DialogType.DIALOG_VALIDATION_ERROR
                )
            }
        }
    }

    /**
     * Delete Comment Handling
     *
     * @param commentAddResponse
     */
    private fun handleDeleteResponse(commentAddResponse: MosaicCommentAddResponse?) {
        // Removes the row recorded in deletePosition only when the server reports success 1. Any
        // other reply leaves the list unchanged and shows nothing.
        if (commentAddResponse != null && commentAddResponse
                .getSuccess() == 1
        ) {
            comments!!.removeAt(deletePosition)
            commentsAdapter!!.notifyDataSetChanged()
            broadcastCommentCount(comments!!.size)
            // The label is shown only when the list has just become empty and the label is
            // currently hidden.
            if (comments!!.size == 0 && noCommentsView!!.visibility == View.GONE) {
                setNoCommentsVisible(true)
            }
        }
    }

    /**
     * Requests user/userProfile/<userId> for the tapped comment's author. The reply comes back
     * through onSuccess to handleProfileResponse.
     */
    private fun openCommenterProfile(mosaicComment: MosaicComment) {
        if (super.isNetworkAvailable(activity)) {
            super.showProgressDialog(
                activity,
                getString(R.string.progress_dialog_loading_message)
            )
            requestType = CommentApi.COMMENT_API_USER_PROFILE
            val mosaicProfileApiUrl =
                ZenrovelApp.getApiUrl() + "user/userProfile/" + mosaicComment.userId
            apiClient!!
                .get(
                    mosaicProfileApiUrl,
                    null,
                    session!!.loginUserSessionKey
                )
        } else {
            super.showErrorDialog(
                "",
                "",
                DialogType.DIALOG_NETWORK_ERROR
            )
        }
    }

    /**
     * Copies the returned user details into an ApprArtistModel with enabled set to false. That
     * model is shown only when the host is a MainActivity. A null response throws at the first
     * line and is caught and logged, so nothing is shown.
     */
    private fun handleProfileResponse(mosaicProfileResponse: ProfileResponse?) {
        try {
            val profile = mosaicProfileResponse!!.userDetails
            if (mosaicProfileResponse.success == 1 && profile != null
            ) {
                val artist = ApprArtistModel()
                artist.setEnabled(false)
                artist.id = profile.id
                artist.mosaicName = profile.mosaicLabel
                artist.profileImage = profile.profileImage
                artist.setDateOfBirth(profile.dateOfBirth)
                artist.firstName = profile.firstName
                artist.lastName = profile.lastName
                artist.setCity(profile.city)
                artist.country = profile.country
                artist.setAccountStatus(profile.userAccountStatus)
                if (parentActivity is MainActivity) {
                    val mainActivity = parentActivity as MainActivity
                    mainActivity.showArtistFromDetail(artist)
                }
            } else {
                val errorMessage = mosaicProfileResponse.msg
                // A message equal to "profile_Error", compared ignoring case, is replaced by the
                // private-profile string. Any other message is shown as it stands.
                val customError =
                    if (mosaicProfileResponse.msg.equals(
                            "profile_Error",
                            true
                        )
                    ) getString(R.string.msg_private_profile) else errorMessage
                super.showErrorDialog(
                    getString(R.string.dialog_validation_error_header),
                    customError,
                    DialogType.DIALOG_VALIDATION_ERROR
                )
            }
        } catch (exception: Exception) {
            AppLog.logException(
                TAG,
                exception
            )
        }
    }

    /**
     * The toolbar fields are inherited from ParentFragment and are assigned in onResume, so this
     * must run after those lookups. If the host is not an AppCompatActivity or has no action bar,
     * the cast fails and the error is only logged.
     */
    private fun setupToolbar() {
        try {
            if (toolbar != null) {
                toolbar!!.visibility = View.VISIBLE
            }
            (activity as AppCompatActivity?)!!.supportActionBar!!
                .setDisplayHomeAsUpEnabled(false)
            if (backIcon != null) {
                backIcon!!.visibility = View.GONE
            }
            if (menuIcon != null) {
                menuIcon!!.visibility = View.GONE
            }
            if (searchIcon != null) {
                searchIcon!!.visibility = View.VISIBLE
            }
            if (containerLayout != null) {
                containerLayout!!.visibility = View.VISIBLE
            }
            if (logoIcon != null) {
                logoIcon!!.visibility = View.VISIBLE
            }
            val toolbarTextView = titleText
            if (toolbarTextView != null) {
                toolbarTextView.setPadding(
                    0,
                    0,
                    0,
                    0
                )
            }
            if (subtitleText != null) {
                subtitleText!!.visibility = View.GONE
            }
        } catch (exception: Exception) {
            AppLog.logException(
                TAG,
                exception
            )
        }
    }

    /**
     * Enable the Send Events
     */
    private fun enableSendButton() {
        sendButton!!.isClickable = true
        sendButton!!.isEnabled = true
    }

    /**
     * Replaces the adapter each time it is called. The adapter gets the current comments list and
     * this fragment as its click listener, so comments must be non-null before the call.
     */
    private fun setupAdapter() {
        // Set listener for handling clicks inside Recycler cards
        commentsAdapter = MosaicCommentAdapter(
            activity!!,
            comments!!
        )
        commentsAdapter!!.setListener(this)
        commentsRecycler!!.adapter = commentsAdapter
    }

    override fun onMentionClick(userName: String?) {
        // `fragmentListener` is null after `onDetach` and until `onAttach`. A selection outside that
        // window throws.
        fragmentListener!!.onMentionQuery(userName)
    }

    /**
     * Trims the input by hand to decide whether anything would be sent. Any character at or below
     * ' ' counts as whitespace, which includes control characters.
     */
    override fun onClick(view: View) {

        when (view.id) {
            R.id
                .btn_comment_send -> {

                /**
                 * Text Trim logic
                 */
                val value = messageInput!!.text.toString()
                var start = 0
                var end = value.length - 1
                var startTrimmed = false
                // Example: "  hi " moves start from 0 to 2, then end from 4 to 3, and the result
                // is "hi". Input of only spaces pushes start past end and gives "". An empty input
                // never enters the loop and also gives "".
                while (start <= end) {
                    val startChar = if (startTrimmed) value[end] else value[start]
                    val isSpace = startChar <= ' '
                    if (!startTrimmed) {
                        if (!isSpace) startTrimmed = true else start++
                    } else {
                        if (!isSpace) break
                        end--
                    }
                }
                val message = value.subSequence(
                    start,
                    end + 1
                )
                    .toString()
                // Only the emptiness check uses the trimmed text; addComment receives the input
                // exactly as typed.
                if (message.length != 0) {
                    addComment(messageInput!!.text.toString())
                } else {
                    // An empty send disables the button for 3 seconds and shows a toast, as long
                    // as the fragment is still attached.
                    sendButton!!.isClickable = false
                    sendButton!!.isEnabled = false
                    Handler().postDelayed(
                        Runnable { enableSendButton() },
                        3000L
                    )
                    val currentActivity = activity
                    if (currentActivity != null) {
                        ToastUtils.showToast(
                            currentActivity,
                            resources.getString(R.string.dialog_message_comment_toast_content),
                            false
                        )
                    }
                }
            }
        }
    }

    /**
     * Only two child view ids are acted on. Taps on any other view, or a null view, are ignored.
     */
    override fun onItemClick(view: View?, position: Int) {
        val id = view?.id
        if (id != null && id == R.id.iv_delete_icon) {
            // The position is saved so handleDeleteResponse can remove the same row once the
            // server confirms.
            deletePosition = position
            val comment = comments!![position]
            requestType = CommentApi.COMMENT_API_DELETE
            showProgressDialog(
                activity,
                getString(R.string.progress_dialog_loading_message)
            )
            // Builds a URL of the form mosaic/deleteComments/<commentId>/<userId>. For example,
            // comment 42 by user 7 gives ".../mosaic/deleteComments/42/7".
            val deleteCommentUrl =
                ZenrovelApp.getApiUrl() + "mosaic/deleteComments/" +
                    comment.commentId +
                    "/" +
                    comment.userId
            apiClient!!.delete(
                deleteCommentUrl,
                null,
                session!!
                    .loginUserSessionKey!!
            )
        } else if (id != null && id == R.id.iv_commentator_image) {
            openCommenterProfile(comments!![position])
        }
    }

    /**
     * Runs on every resume. The views are looked up in the host activity rather than in this
     * fragment's own view, and the client, session and adapters are rebuilt. Comments are fetched
     * again whenever the network is available. Any failure in this setup is caught and only
     * logged.
     */
    override fun onResume() {
        super.onResume()
        try {
            commentsRecycler = activity!!.findViewById(R.id.rv_comments_recycler) as RecyclerView
            messageInput =
                activity!!.findViewById(R.id.et_comment_message) as DelayAutoCompleteTextView
            sendButton = activity!!.findViewById(R.id.btn_comment_send) as Button
            noCommentsView = activity!!.findViewById(R.id.tv_no_comments) as TextView
            toolbar = activity!!.findViewById(R.id.tb_tool_bar) as Toolbar
            titleText = activity!!.findViewById(R.id.tv_tool_bar_header_name) as TextView
            logoIcon = activity!!.findViewById(R.id.iv_tool_bah_home_icon) as ImageView
            backIcon = activity!!.findViewById(R.id.iv_tool_bar_search_icon) as ImageView
            menuIcon = activity!!.findViewById(R.id.iv_tool_bar_camera_icon) as ImageView
            subtitleText = activity!!.findViewById(R.id.tv_tool_bar_save) as TextView
            searchIcon = activity!!.findViewById(R.id.iv_tool_bah_back_icon) as ImageView
            containerLayout =
                activity!!.findViewById(R.id.ll_tool_bar_back_container) as LinearLayout
            titleText?.text = getString(R.string.tv_tool_bar_zenrovel_comments)
            messageInput!!.setPadding(
                resources.getDimension(R.dimen.et_common_left_padding)
                    .toInt(), 0,
                resources.getDimension(R.dimen.et_common_right_padding)
                    .toInt(), 0
            )
            setupToolbar()
            // VolleyHandler receives this fragment as its callback, which is how onSuccess and
            // onError get called.
            apiClient = VolleyHandler(activity, this)
            session = SharedPrefDataSupplier(activity!!)

            sendButton!!.setOnClickListener(this)
            commentsRecycler!!.layoutManager = LinearLayoutManager(activity)
            // The suggestion adapter reports back to this fragment through setSearchState.
            // onDismiss then hides the input's loading indicator.
            val commentAdapter = AutoCompleteAdapter(requireActivity())
            messageInput!!.setAdapter(commentAdapter)
            messageInput!!.setLoadingIndicator(
                activity!!.findViewById(R.id.pb_loading_indicator) as ProgressBar
            )
            // A threshold of 1 lets suggestions start after the first typed character.
            messageInput!!.threshold = 1
            // The tokenizer takes this fragment as its listener. It reports the trigger character
            // through onTriggerChar and reads it back through getTriggerChar.
            messageInput!!.setTokenizer(
                HashTagTokenizer(this)
            )
            commentAdapter.setSearchState(this)
            // text class, capitalized sentences, auto-correct, multi-line
            messageInput!!.setRawInputType(
                180225
            )

            //*******Handling Intent Data *********
            if (super.isNetworkAvailable(activity)) {
                // When there are no arguments, nothing is fetched and no adapter is set up.
                val bundle = arguments
                if (bundle != null) {
                    tilesResponse = bundle.getSerializable(
                        "comment_mosaic_data"
                    ) as TilesRespModel?
                    if (tilesResponse != null && (tilesResponse!!.getCommentCount() > 0)) {
                        noCommentsView!!.visibility = View.GONE
                        requestType = CommentApi.COMMENT_API_GETCOMMENTS
                        // Progress Dialog showing
                        showProgressDialog(
                            activity,
                            getString(R.string.progress_dialog_loading_message)
                        )
                        apiClient!!.get(
                            ZenrovelApp.getApiUrl() + "mosaic/getComments/" +
                                tilesResponse!!.getTileId(),
                            null,
                            session!!.loginUserSessionKey
                        )
                    } else {
                        noCommentsView!!.visibility = View.VISIBLE
                        comments = ArrayList()
                        setupAdapter()
                    }
                }
            } else {
                super.showErrorDialog(
                    "",
                    "",
                    DialogType.DIALOG_NETWORK_ERROR
                )
            }
        } catch (exception: Exception) {
            AppLog.logException(
                TAG,
                exception
            )
        }
    }

    /**
     * Forwards the tag to the host's TagListener. Like onMentionClick, this needs the fragment to
     * be attached.
     */
    override fun onHashTagClick(hashTag: String?) {
        AppLog.info(
            TAG,
            "HashTag Clicked ::" + hashTag
        )
        fragmentListener!!.onHashTagClicked(hashTag)
    }

    /**
     * The progress dialog is dismissed before parsing, so it closes even if parsing fails. Each
     * branch parses response.toString() into the model for the current requestType. Any exception
     * from parsing or from a handler is logged and not shown to the user.
     */
    override fun onSuccess(response: Any?) {
        try {
            // Dismiss Progress Dialog
            dismissProgressDialog()
            AppLog.info(
                TAG,
                "Success Response " + response
            )
            val gson =
                GsonBuilder().create()
            when (requestType) {
                CommentApi.COMMENT_API_GETCOMMENTS -> {
                    commentsGetResponse = gson.fromJson(
                        response.toString(),
                        MosaicCommentsGetResponse::class.java
                    )
                    handleCommentsResponse(commentsGetResponse)
                }

                CommentApi.COMMENT_API_ADDCOMMENT -> {
                    commentAddResponse = gson.fromJson(
                        response.toString(),
                        MosaicCommentAddResponse::class.java
                    )
                    handleAddCommentResponse(commentAddResponse)
                }

                CommentApi.COMMENT_API_DELETE -> {
                    // A delete reply is parsed into the same model as an add reply, because only
                    // its success value is read.
                    commentAddResponse = gson.fromJson(
                        response.toString(),
                        MosaicCommentAddResponse::class.java
                    )
                    handleDeleteResponse(commentAddResponse)
                }

                CommentApi.COMMENT_API_USER_PROFILE -> {
                    val mosaicProfileResponse =
                        gson.fromJson(
                            response.toString(),
                            ProfileResponse::class.java
                        )
                    handleProfileResponse(mosaicProfileResponse)
                }

                else -> {}
            }
        } catch (exception: Exception) {
            AppLog.logException(TAG, exception)
        }
    }

    /**
     * Hides the input's loading indicator when the suggestion list is dismissed.
     */
    override fun onDismiss() {
        messageInput!!.hideLoadingIndicator()
    }

    /**
     * Both casts throw ClassCastException if the host activity does not implement ActivityHost and
     * TagListener.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
        parentActivity = activity as ActivityHost
        fragmentListener = activity as TagListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_comments_, container, false)
    }

    /**
     * Every failed request gets the same generic dialog, whatever requestType it was. requestType
     * keeps its value.
     */
    override fun onError(error: VolleyError?) {

        // Dismiss Progress Dialog
        dismissProgressDialog()
        AppLog.error(
            TAG,
            "ERROR Response " + error
        )

        /**
         * Error Dialog Showing
         */
        super.showErrorDialog(
            getString(R.string.dialog_validation_error_header),
            getString(R.string.dialog_error_volley_error_message),
            DialogType.DIALOG_VALIDATION_ERROR
        )
    }

    override fun onTriggerChar(trigger: Char) {
        tokenChar = trigger
    }

    override fun getTriggerChar(): Char {
        return tokenChar
    }

    /**
     * Clearing these references means later callbacks that use them with !! throw until the
     * fragment is attached again.
     */
    override fun onDetach() {
        super.onDetach()
        activity = null
        parentActivity = null
        fragmentListener = null
    }

    companion object {
        private const val TAG = "Mosaic_Comments_Fragment"
    }
}
