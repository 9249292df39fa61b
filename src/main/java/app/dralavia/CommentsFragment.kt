/*
 * Shows the comments of one tile in a RecyclerView and lets the user add comments, delete them and
 * open the profile of a comment's author. onStart finds the views through the host activity, reads
 * the tile from the arguments and requests the comments only when the tile's comment count is
 * above zero. Every request goes through one VolleyHandler, and all replies arrive in onSuccess or
 * onError. So each request first stores its kind in apiType, and onSuccess uses that value to pick
 * the handler that parses the reply. The comments list is handed to the adapter and then changed
 * in place by the add and delete handlers, which also broadcast the new count.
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
import app.adapters.CommentsAdapter
import app.base.ParentFragment
import app.codes.CommentApi
import app.codes.DialogType
import app.listeners.ActivityHost
import app.listeners.ListItemChildClickListener
import app.listeners.TagListener
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.requests.CommentRequest
import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.activities.MainActivity
import com.zenrovel.mosaic.models.ApprArtistModel
import com.zenrovel.mosaic.models.CommentAddResponse
import com.zenrovel.mosaic.models.CommentGetResponse
import com.zenrovel.mosaic.models.CommentsTiles
import com.zenrovel.mosaic.models.ProfileResponse
import com.zenrovel.mosaic.models.TilesRespModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.HashTagTokenizer
import com.zenrovel.mosaic.utilities.ToastUtils
import com.zenrovel.mosaic.widget.DelayAutoCompleteTextView
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * This Fragment is used for Comments Case:: Getting : Displaying : Adding & Deleting Comments
 */

class CommentsFragment : ParentFragment(), View.OnClickListener, ListItemChildClickListener,
    HashTagTokenizer.TokenizerListener {
    private var commentsRecycler: RecyclerView? = null
    private var commentsAdapter: CommentsAdapter? = null
    /**
     * Backing list for the adapter: the same object is passed to CommentsAdapter in setupAdapter
     * and later grown or shrunk in place before notifyDataSetChanged. It stays null until onStart
     * or handleCommentsResponse assigns it.
     */
    private var comments: MutableList<CommentsTiles>? = null
    private var commentGetResponse: CommentGetResponse? = null
    private var session: SharedPrefDataSupplier? = null
    /**
     * Kept after postComment so that handleAddCommentResponse can build the new row from what was
     * sent rather than from the reply.
     */
    private var addCommentRequest: CommentRequest? = null
    private var commentAddResponse: CommentAddResponse? = null
    private var commentInput: DelayAutoCompleteTextView? = null
    private var sendButton: Button? = null
    private var noCommentsView: TextView? = null
    /**
     * Row index chosen in onItemClick and used by handleDeleteCommentResponse when the delete
     * reply comes back.
     */
    private var deletePosition: Int = 0
    /**
     * Last trigger character reported by the tokenizer; it starts as the zero character until
     * onTriggerChar is called.
     */
    private var typedChar: Char = 0.toChar()
    private var tile: TilesRespModel? = null
    private var activity: Activity? = null
    /**
     * Kind of the request in flight; onSuccess reads it to decide how to parse a reply, so it must
     * be set before each request is sent.
     */
    private var apiType: CommentApi? = null
    private var hostListener: ActivityHost? = null
    private var hashTagListener: TagListener? = null
    private var apiClient: VolleyHandler? = null
    private var text: String = ""
    /**
     * Toolbar title that was showing before onStart replaced it, restored in onDestroyView.
     */
    private var toolbarTitleText: String = ""

    /**
     * This Method Is Used To Show Or Hide The No Comments Message
     */
    private fun setNoCommentsVisible(isVisible: Boolean) {
        if (isVisible) {
            noCommentsView!!.visibility = View.VISIBLE
        } else {
            noCommentsView!!.visibility = View.GONE
        }

    }

    /**
     * This Method Is Used To Post Comment
     */

    private fun postComment(postString: String) {
        AppLog.debug(TAG, " calling API")
        // With no network, no request is made and a network error dialog is shown instead.
        if (super.isNetworkAvailable(activity)) {
            val commentString: String
            val addRequestModel = CommentRequest()
            addCommentRequest = addRequestModel
            val postRequestString: String?
            addRequestModel.userId = session!!.loginUserId
            addRequestModel.tileId = tile!!.tileId
            addRequestModel.mosaicName = session!!.loginUserMosaicName
            try {
                // The text is URL-encoded before being put into the JSON body, so "hi there" is
                // sent as "hi+there".
                commentString = URLEncoder.encode(postString, "UTF-8")
                addRequestModel.comment = commentString
                postRequestString = GsonBuilder().create()
                    .toJson(addRequestModel, CommentRequest::class.java)
                // apiType is set before the POST so that onSuccess parses the reply as a
                // CommentAddResponse.
                apiType = CommentApi.COMMENT_API_ADDCOMMENT
                showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))
                apiClient!!.post(
                    ZenrovelApp.getApiUrl() + "tiles/addComment",
                    postRequestString!!, session!!.loginUserSessionKey
                )

            } catch (exp: UnsupportedEncodingException) {
                // An encoding failure is only logged, and no request or progress dialog follows.
                AppLog.logException(TAG, exp)

            }

        } else {
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)

        }

    }

    /**
     * This Method Is Used To  Handle Comment Response
     */

    private fun handleCommentsResponse(response: CommentGetResponse?) {
        if (response != null) {
            // Only a success value of 1 counts as success; any other value or a null one goes to
            // the error dialog below.
            if (response.success != null && response.success!!.toInt() == 1) {
                val commentsList = response.comments
                if (commentsList != null && commentsList.size > 0) {
                    setNoCommentsVisible(false)
                    // A non-empty list replaces the adapter with one over the server's list, and
                    // the empty message is hidden first.
                    comments = commentsList as MutableList<CommentsTiles>
                    setupAdapter()
                } else {
                    // An empty or missing list still gets a fresh adapter over a new empty list,
                    // so later adds have a list to grow.
                    comments = ArrayList()
                    setupAdapter()
                    setNoCommentsVisible(true)
                }
            } else {
                val commentsMsg = "${response.message}"
                if (commentsMsg.isNotEmpty()) {
                    response.message
                }
                super.showErrorDialog(
                    resources.getString(R.string.dialog_validation_error_header),
                    getString(R.string.dialog_error_common_error_message),
                    DialogType.DIALOG_VALIDATION_ERROR
                )
            }
        } else {
            // A reply that Gson parsed to null gets a fixed error text instead of a server
            // message.
            super.showErrorDialog(
                " Comment Get Tile fetching error ",
                " Comment Get Tile fetching error ",
                DialogType.DIALOG_VALIDATION_ERROR
            )

        }
    }

    /**
     * This Method Is Used To  Handle Add Comment Response
     */
    private fun handleAddCommentResponse(response: CommentAddResponse?) {
        if (response != null && response.success == 1) {
            // The new row is built locally from the sent request and the session rather than
            // fetched again; only commentId comes from the reply. Its description is the
            // URL-encoded text held in the request.
            val commentsTiles = CommentsTiles()
            commentsTiles.profileImage = session!!.loginUserProfileImg
            commentsTiles.commentId = response.commentId
            commentsTiles.setAuthorName(addCommentRequest!!.mosaicName)
            commentsTiles.commentDescription = addCommentRequest!!.comment
            commentsTiles.userId = addCommentRequest!!.userId
            commentsTiles.setTileId(addCommentRequest!!.tileId)
            commentsTiles.setMosaicName(session!!.loginUserMosaicName)
            commentsTiles.createdDate = null
            comments!!.add(commentsTiles)
            commentsAdapter!!.notifyDataSetChanged()
            // The broadcast count is the list size after the add: with 3 comments shown, the new
            // row makes 4, and 4 is sent.
            broadcastCommentCount(comments!!.size)
            // Posting defers the scroll to a later message on the current thread's looper, after
            // notifyDataSetChanged has returned; with 4 rows it scrolls to index 3.
            Handler().post {
                commentsRecycler!!.scrollToPosition(comments!!.size - 1)
            }
            // The input is cleared only after a successful add, so a failed post keeps the typed
            // text.
            commentInput!!.setText("")
            if (0 < comments!!.size) {
                if (noCommentsView!!.visibility == View.VISIBLE) {
                    setNoCommentsVisible(false)
                }
            }

        } else {
            if (response != null) {
                // The server message is used when its string form is non-empty, otherwise a fixed
                // text; both dialog title and body show it.
                val errorMessage = if ("${response.message}".isNotEmpty()) {
                    response.message
                } else {
                    "Comment add fetching Message empty"
                }
                super.showErrorDialog(
                    errorMessage,
                    errorMessage,
                    DialogType.DIALOG_VALIDATION_ERROR
                )

            } else {
                super.showErrorDialog(
                    "Comment Add fetching error",
                    "Comment Add fetching error",
                    DialogType.DIALOG_VALIDATION_ERROR
                )

            }
        }

    }

    /**
     * This Method Is Used To  Handle Delete Comment Response
     */

    private fun handleDeleteCommentResponse(response: CommentAddResponse?) {
        // A reply without success 1, or a null reply, leaves the list unchanged and shows no
        // dialog.
        if (response != null && response.success == 1) {
            // This removes the row saved in onItemClick, not one looked up from the reply.
            comments!!.removeAt(deletePosition)
            commentsAdapter!!.notifyDataSetChanged()
            broadcastCommentCount(comments!!.size)
            // When the last row is removed, the empty message is shown again; the visibility check
            // avoids setting it twice.
            if (0 == comments!!.size) {
                if (noCommentsView!!.visibility == View.GONE) {
                    setNoCommentsVisible(true)
                }
            }

        }
    }

    /**
     * This Method Is Used To Get User Profile
     */
    private fun openUserProfile(model: CommentsTiles) {
        // Like the other requests, apiType is set before the GET so that onSuccess parses the
        // reply as a ProfileResponse.
        if (super.isNetworkAvailable(activity)) {
            super.showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))
            apiType = CommentApi.COMMENT_API_USER_PROFILE
            apiClient!!.get(
                ZenrovelApp.getApiUrl() + "user/userProfile/" + model.userId, null,
                session!!.loginUserSessionKey
            )
        } else {
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * This Method Is Used To  Handle Profile Response
     */
    private fun handleProfileResponse(response: ProfileResponse?) {
        try {
            // A null response throws at the !! and ends in the catch below, where it is only
            // logged.
            if (response!!.success == 1 && response.userDetails != null) {
                val userData = response.userDetails
                val artist = ApprArtistModel()
                // Builds the artist model from the profile reply; the profile screen opens only
                // when the host is MainActivity, and any other host does nothing on success.
                artist.setEnabled(false)
                artist.id = userData!!.id
                artist.mosaicName = userData.mosaicLabel
                artist.profileImage = userData.profileImage
                artist.setDateOfBirth(userData.dateOfBirth)
                artist.firstName = userData.firstName
                artist.lastName = userData.lastName
                artist.setCity(userData.city)
                artist.country = userData.country
                //To launch Profile Screen:: From the Comments List
                if (hostListener is MainActivity) {
                    (hostListener as MainActivity).showArtistFromDetail(artist)
                }
            } else {
                var msg = response.msg
                // A message containing "profile_Error", in any letter case, is replaced by the
                // private profile string before the dialog is shown.
                if (response.msg.contains("profile_Error", true)) {
                    msg = getString(R.string.msg_private_profile)
                }
                super.showErrorDialog(
                    getString(R.string.dialog_validation_error_header),
                    msg, DialogType.DIALOG_VALIDATION_ERROR
                )
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    /**
     * Shows the back icon and logo and hides search, menu and subtitle; a host that is not an
     * AppCompatActivity, or has no action bar, ends in the catch and leaves the later views
     * unchanged.
     */
    private fun setupToolbar() {
        try {
            toolbar?.visibility = View.VISIBLE
            val appCompatActivity = activity as AppCompatActivity
            val actionBar = appCompatActivity.supportActionBar
            actionBar!!.setDisplayHomeAsUpEnabled(false)
            searchIcon?.visibility = View.GONE
            menuIcon?.visibility = View.GONE
            backIcon?.visibility = View.VISIBLE
            containerLayout?.visibility = View.VISIBLE
            logoIcon?.visibility = View.VISIBLE
            titleText?.setPadding(0, 0, 0, 0)
            subtitleText?.visibility = View.GONE
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    /**
     * Runs from the 3000 ms delayed post in onClick to make the send button usable again after an
     * empty send.
     */
    private fun enableSendButton(commentsFragment: CommentsFragment) {
        commentsFragment.sendButton!!.isClickable = true
        commentsFragment.sendButton!!.isEnabled = true
    }

    /**
     * A new adapter is created on every call over the current comments list, replacing any earlier
     * one on the RecyclerView.
     */
    private fun setupAdapter() {
        commentsAdapter = CommentsAdapter(activity!!, comments!!)
        commentsAdapter!!.setListener(this)
        commentsRecycler!!.adapter = commentsAdapter
    }

    override fun onMentionClick(username: String?) {
        hashTagListener!!.onMentionQuery(username)
    }

    override fun onStart() {
        super.onStart()
        try {
            // Views are looked up through the host activity rather than the fragment's own view,
            // so the layout with these ids must be attached when onStart runs.
            this.commentsRecycler = activity!!.findViewById<View>(R.id.rv_comments_recycler) as RecyclerView
            this.commentInput = activity!!.findViewById<View>(R.id.et_comment_message) as DelayAutoCompleteTextView
            this.sendButton = activity!!.findViewById<View>(R.id.btn_comment_send) as Button
            this.noCommentsView = activity!!.findViewById<View>(R.id.tv_no_comments) as TextView
            this.toolbar = activity!!.findViewById<View>(R.id.tb_tool_bar) as Toolbar
            this.titleText = activity!!.findViewById<View>(R.id.tv_tool_bar_header_name) as TextView
            this.logoIcon = activity!!.findViewById<View>(R.id.iv_tool_bah_home_icon) as ImageView
            this.searchIcon = activity!!.findViewById<View>(R.id.iv_tool_bar_search_icon) as ImageView
            this.menuIcon = activity!!.findViewById<View>(R.id.iv_tool_bar_camera_icon) as ImageView
            this.subtitleText = activity!!.findViewById<View>(R.id.tv_tool_bar_save) as TextView
            this.backIcon = activity!!.findViewById<View>(R.id.iv_tool_bah_back_icon) as ImageView
            this.containerLayout = activity!!.findViewById<View>(R.id.ll_tool_bar_back_container) as LinearLayout
            // The current title is saved before being overwritten, so onDestroyView can put it
            // back.
            toolbarTitleText = titleText?.text.toString()
            titleText?.text = getString(R.string.tv_tool_bar_zenrovel_comments)
            this.commentInput!!.setPadding(resources.getDimension(R.dimen.et_common_left_padding).toInt(),0,resources.getDimension(R.dimen.et_common_right_padding).toInt(),0)
            setupToolbar()
            // The fragment itself receives the VolleyHandler callbacks, onSuccess and onError.
            this.apiClient = VolleyHandler(activity, this@CommentsFragment)
            this.session = SharedPrefDataSupplier(activity!!)
            this.commentsRecycler!!.layoutManager = LinearLayoutManager(activity)
            //onclick listners for send button
            this.sendButton!!.setOnClickListener(this@CommentsFragment)
            //calling COMMENT_API_GETCOMMENTS API(get comments for particular tileid)
            if (super.isNetworkAvailable(activity)) {

                var bundle: Bundle? = this.arguments
                if (bundle != null) {
                    this.tile = bundle.getSerializable("comment_tile_data") as TilesRespModel?
                    if (tile != null && tile!!.commentCount > 0) {
                        // The empty message is hidden before the fetch, and handleCommentsResponse
                        // decides it again from the reply.
                        this.noCommentsView!!.visibility = View.GONE
                        apiType = CommentApi.COMMENT_API_GETCOMMENTS
                        showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))
                        apiClient!!.get(
                            ZenrovelApp.getApiUrl() + "tiles/getComments/" + tile!!.tileId, null,
                            session!!.loginUserSessionKey
                        )

                    } else {
                        this.noCommentsView!!.visibility = View.VISIBLE
                        comments = ArrayList()
                        setupAdapter()

                    }
                }


            } else {
                super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
            }

            val adapter = AutoCompleteAdapter(requireActivity())
            commentInput!!.setAdapter(adapter)
            commentInput!!.setLoadingIndicator(activity!!.findViewById<View>(R.id.pb_loading_indicator) as ProgressBar)
            // A threshold of 1 lets suggestions start after one typed character.
            commentInput!!.threshold = 1
            // The tokenizer reports mention and hash tag taps and trigger characters back to this
            // fragment through its listener methods.
            commentInput!!.setTokenizer(HashTagTokenizer(this@CommentsFragment))

            adapter.setSearchState(this@CommentsFragment)
            this.commentInput!!.setRawInputType(180225)
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }


    }

    override fun onHashTagClick(hashString: String?) {
        AppLog.info(TAG, "HashTag Clicked ::$hashString")
        hashTagListener!!.onHashTagClicked(hashString)
    }

    override fun onSuccess(response: Any?) {
        try {
            // The progress dialog is dismissed before parsing, so a parse exception still leaves
            // it closed.
            dismissProgressDialog()
            AppLog.info(TAG, "Success Response $response")
            val gsonObj = GsonBuilder().create()
            // The reply is routed by the apiType stored when the request was sent; a null apiType
            // falls to the empty else branch.
            when (apiType) {
                CommentApi.COMMENT_API_GETCOMMENTS -> {
                    commentGetResponse = gsonObj.fromJson(
                        response.toString(),
                        CommentGetResponse::class.java
                    )
                    handleCommentsResponse(commentGetResponse)
                }
                CommentApi.COMMENT_API_ADDCOMMENT -> {
                    commentAddResponse = gsonObj.fromJson(
                        response.toString(),
                        CommentAddResponse::class.java
                    )
                    handleAddCommentResponse(commentAddResponse)
                }
                CommentApi.COMMENT_API_DELETE -> {
                    commentAddResponse = gsonObj.fromJson(
                        response.toString(),
                        CommentAddResponse::class.java
                    )
                    handleDeleteCommentResponse(commentAddResponse)
                }
                CommentApi.COMMENT_API_USER_PROFILE -> {
                    val responseModel =
                        gsonObj.fromJson(response.toString(), ProfileResponse::class.java)
                    handleProfileResponse(responseModel)
                }

                else -> {

                }
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }

    }

    /**
     * Called when the suggestion search finishes, to hide the input's loading indicator.
     */
    override fun onDismiss() {
        commentInput!!.hideLoadingIndicator()
    }

    /**
     * This overload takes an Activity; the host must implement both ActivityHost and TagListener,
     * or the casts throw ClassCastException.
     */
    override fun onAttach(context: Activity) {
        super.onAttach(context)
        this.activity = context
        this.hostListener = context as ActivityHost
        this.hashTagListener = context as TagListener
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The same three fields are assigned again here from requireActivity(), so they are set
        // whichever attach path ran.
        this.activity = requireActivity()
        this.hostListener = activity as ActivityHost
        this.hashTagListener = activity as TagListener
        return inflater.inflate(R.layout.fragment_comments_, container, false)
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_comment_send -> {
                // Trimming drops every character up to and including space, so input of only
                // spaces or newlines counts as empty.
                if (commentInput!!.text.toString().trim { it <= ' ' }.isEmpty()) {
                    // An empty send disables the button for 3000 ms and shows a toast, and no
                    // request is made.
                    sendButton!!.isClickable = false
                    sendButton!!.isEnabled = false
                    Handler().postDelayed(Runnable { enableSendButton(this@CommentsFragment) }, 3000)
                    val activity = activity
                    if (activity != null) {
                        ToastUtils.showToast(activity, resources.getString(R.string.dialog_message_comment_toast_content), false)
                    }
                    return
                } else {
                    postComment(commentInput!!.text.toString())

                }

            }

        }
    }

    /**
     * This Method Is Used To The listner Comment user image and to delete the the comments
     */
    override fun onItemClick(view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_delete_icon -> {
                // The row index is kept so that handleDeleteCommentResponse removes the same row
                // when the reply arrives. A progress dialog is shown while the delete is pending.
                deletePosition = position
                // The row is read from the list at the tapped position, and its commentId and
                // userId form the delete path.
                val commentsModel = comments!![position]
                apiType = CommentApi.COMMENT_API_DELETE
                showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))
                apiClient!!.delete(
                    ZenrovelApp.getApiUrl() + "tiles/deleteComments/" + commentsModel.commentId + "/" + commentsModel.userId,
                    null,
                    session!!.loginUserSessionKey!!
                )
            }
            R.id.iv_commentator_image -> {
                val model = comments!![position]
                openUserProfile(model)
            }
        }
    }

    /**
     * The title saved in onStart is restored, and the host references are cleared; after this,
     * calls that use activity!! would throw.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        titleText?.text = toolbarTitleText
        activity = null
        hostListener = null
        hashTagListener = null

    }

    companion object {
        /**
         * Log tag used by every AppLog call in this class.
         */
        private val TAG: String = "Comments_Fragment"
    }

    /**
     * Stores the character the tokenizer reports; getTriggerChar returns it later.
     */
    override fun onTriggerChar(typedChar: Char) {
        this.typedChar = typedChar
    }

    override fun getTriggerChar(): Char {
        return this.typedChar
    }
    /**
     * Sends a local broadcast with action "send" carrying the tile id and the new comment count,
     * with the mosaic and tile-delete flags set to false. It needs both tile and activity to be
     * non-null.
     */
    fun broadcastCommentCount(commentCount: Int) {
        val messageIntent = Intent("send")
        messageIntent.putExtra("isFrom_mosaic", false)
        messageIntent.putExtra("current_tile_id", tile!!.tileId)
        messageIntent.putExtra("current_comment_count", commentCount)
        messageIntent.putExtra("is_tile_delete", false)
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(messageIntent)
        AppLog.verbose(TAG, "Local Broadcast Sent:::")
    }

    /**
     * Any network failure closes the progress dialog and shows one generic error dialog, whatever
     * request failed; apiType is left as it was.
     */
    override fun onError(error: VolleyError?) {
        dismissProgressDialog()
        AppLog.error(TAG, "ERROR Response $error")
        super.showErrorDialog(
            getString(R.string.dialog_validation_error_header), getString(R.string.dialog_error_volley_error_message),
            DialogType.DIALOG_VALIDATION_ERROR
        )
    }


}
