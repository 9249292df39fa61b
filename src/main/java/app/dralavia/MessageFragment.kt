/*
 * Shows a paged list of message threads in a RecyclerView. The list holds either the user's
 * message history or, when the arguments carry a "search_object", the results of an advanced
 * search. onResume wires the toolbar views, the list, the VolleyHandler client and a scroll
 * listener that requests the next page as the end of the list comes near. Every request reports
 * back through onSuccess or onError on this fragment, so apiType records which request is in
 * flight and decides how the reply is parsed. Deleting runs from the row's delete icon through a
 * confirmation dialog and onConfirm to a DELETE request; a successful reply removes the row at
 * deletePosition.
 */
package app.dralavia

import com.zenrovel.mosaic.ZenrovelApp

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.MessageAdapter
import app.base.ParentFragment
import app.codes.DialogType
import app.codes.MessageApi
import app.listeners.ApiCallback
import app.listeners.ItemClickListener
import app.listeners.MainNavigator
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.search.AdvancedSearchModel
import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.CommentAddResponse
import com.zenrovel.mosaic.models.MessageHistoryModel
import com.zenrovel.mosaic.models.MessageModel
import com.zenrovel.mosaic.utilities.AppLog

class MessageFragment : ParentFragment(), View.OnClickListener, ItemClickListener, ApiCallback {

    private var recyclerView: RecyclerView? = null
    private var activity: Activity? = null
    private var apiClient: VolleyHandler? = null
    private var sessionManager: SharedPrefDataSupplier? = null
    /**
     * Backs the adapter. It starts empty, is replaced by the first page from the server, and later
     * pages are appended to it. It keeps its rows across onResume calls.
     */
    private var messages: MutableList<MessageModel>? = ArrayList()
    /**
     * Set to the tapped row when the delete icon is clicked and read by onConfirm, which skips the
     * delete while it is still -1.
     */
    private var selectedPosition = -1
    /**
     * Copied from the chosen position when a delete request starts; handleDeleteResponse removes
     * this index when the reply reports success.
     */
    private var deletePosition = 0
    private var searchModel: AdvancedSearchModel? = null
    /**
     * Item count recorded when the last page landed; together with isLoading it detects that a new
     * page has arrived.
     */
    private var previousTotal = 0
    /**
     * Offset sent to the server. It moves in steps of 25 (0, 25, 50…) and releasePage steps it
     * back.
     */
    private var currentPage = 0
    /**
     * Starts true, so the first scroll event only clears it once the list holds more than
     * previousTotal (0) items.
     */
    private var isLoading = true
    /**
     * How close to the end, in rows, the first visible row must get before the next page is
     * requested.
     */
    private val visibleThreshold = 2
    private var firstVisibleItem = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var totalCount = 0
    private var isSearch = false
    private var noMessageView: TextView? = null
    private var navigator: MainNavigator? = null
    private var messageAdapter: MessageAdapter? = null
    /**
     * Which request is outstanding; onSuccess and onError branch on it because one handler serves
     * every call.
     */
    private var apiType: MessageApi? = null
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Only inflates the layout. Views are looked up later, in onResume, through the activity.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    /**
     * The cast throws if the host activity does not implement MainNavigator.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
        navigator = activity as MainNavigator?
    }

    /**
     * The listener is attached in onResume to the view stored as the back icon, which is the view
     * with the search-icon id.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.iv_tool_bar_search_icon) {
            AppLog.info(TAG, "Search Icon Clicked:::")
            navigator!!.openSearch()
        }
    }

    /**
     * Runs on every resume, so the layout manager, client, listener and adapter are rebuilt each
     * time. Rows already loaded are reused instead of being fetched again.
     */
    override fun onResume() {
        super.onResume()
        val rootView = this.activity!!
        setToolbar(rootView.findViewById<View>(R.id.tb_tool_bar) as Toolbar)
        setTitleText(rootView.findViewById<View>(R.id.tv_tool_bar_header_name) as TextView)
        setLogoIcon(rootView.findViewById<View>(R.id.iv_tool_bah_home_icon) as ImageView)
        setBackIcon(rootView.findViewById<View>(R.id.iv_tool_bar_search_icon) as ImageView)
        setMenuIcon(rootView.findViewById<View>(R.id.iv_tool_bar_camera_icon) as ImageView)
        setSubtitleText(rootView.findViewById<View>(R.id.tv_tool_bar_save) as TextView)
        setSearchIcon(rootView.findViewById<View>(R.id.iv_tool_bah_back_icon) as ImageView)
        setContainerLayout(rootView.findViewById<View>(R.id.ll_tool_bar_back_container) as LinearLayout)

        recyclerView = rootView.findViewById<View>(R.id.rv_message_list_container) as RecyclerView
        layoutManager = LinearLayoutManager(rootView)
        layoutManager!!.orientation = RecyclerView.VERTICAL
        recyclerView!!.setLayoutManager(layoutManager)
        noMessageView = rootView.findViewById<View>(R.id.ctv_SupportFragment_NoMessage) as TextView
        sessionManager = SharedPrefDataSupplier(rootView)
        apiClient = VolleyHandler(rootView, this)
        recyclerView!!.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // childCount counts the rows currently attached, which stands in for the number of
                // visible rows.
                visibleItemCount = recyclerView.childCount
                totalItemCount = layoutManager!!.itemCount
                firstVisibleItem = layoutManager!!.findFirstVisibleItemPosition()
                // A page has landed once the adapter holds more rows than at the last check. That
                // clears isLoading so the threshold test below can fire again.
                if (isLoading && totalItemCount > previousTotal) {
                    isLoading = false
                    previousTotal = totalItemCount
                }
                // Load the next page once the end of the list comes near
                if (!isLoading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
                    // Example: with 25 items, 8 children and the first visible row at 15, 25 - 8 =
                    // 17 is <= 15 + 2 = 17, so currentPage goes from 0 to 25 and a request is
                    // made.
                    isLoading = true
                    currentPage += 25
                    if (isSearch) {
                        // The modified date of the last row is the cursor for the next page. In
                        // search mode it is stored in searchModel, which fetchAdvancedSearch
                        // appends to the URL.
                        searchModel!!.setPagingDate(messages!![messages!!.size - 1].getModifiedDate())
                        fetchAdvancedSearch(currentPage)
                    } else {
                        val messageDate = messages!![messages!!.size - 1].getModifiedDate()
                        // With a null date no request is sent; isLoading stays true and
                        // currentPage keeps its increment.
                        if (messageDate != null) {
                            fetchMessageHistory(currentPage, messageDate)
                        }
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        getBackIcon()?.setOnClickListener(this)
        // This adapter is not attached to the RecyclerView here; setupAdapter creates and attaches
        // a new one.
        messageAdapter = MessageAdapter(activity!!, messages!!)
        messageAdapter!!.setListener(this)
        val arguments = this.arguments
        // The presence of the "search_object" key alone selects search mode.
        if (arguments != null && arguments.containsKey("search_object")) {
            searchModel = arguments.getSerializable("search_object") as AdvancedSearchModel?
            isSearch = true
            setToolbarMode(true)
            // Rows kept from an earlier resume are shown again without a network call.
            if (messages != null && !messages!!.isEmpty()) {
                setupAdapter()
            } else {
                fetchAdvancedSearch(0)
            }
            getTitleText()?.setText(getString(R.string.tv_tool_bar_zenrovel_messages))
        } else {
            setToolbarMode(false)
            getTitleText()?.setText(getString(R.string.tv_tool_bar_zenrovel_messages))
            isSearch = false
            if (messages != null && !messages!!.isEmpty()) {
                setupAdapter()
            } else {
                // The first history page uses offset 0 and is anchored at currentDate().
                fetchMessageHistory(0, currentDate())
            }
        }
    }

    /**
     * A tap on the delete icon stores the row and asks for confirmation. A tap on the row root
     * opens that message's detail.
     */
    override fun onItemClick(view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_message_single_item_delete -> {
                selectedPosition = position
                showDeleteConfirmation()
            }
            R.id.rl_main -> {
                val messageModel: MessageModel = messages!![position]
                navigator!!.openMessageDetail(messageModel)
            }
        }
    }

    /**
     * Offline, nothing happens here: the delete is skipped and no error dialog is shown.
     */
    override fun onConfirm() {
        if (isNetworkAvailable(activity)) {
            val position = selectedPosition
            if (position != -1) {
                deleteMessage(position)
            }
        }
    }

    override fun onAction(count: Int) {
    }

    override fun onDetach() {
        super.onDetach()
        activity = null
        navigator = null
    }

    /**
     * Dismisses the progress dialog first, then parses by apiType. Any parsing exception is
     * logged, and the list is left as it was.
     */
    override fun onSuccess(response: Any?) {
        AppLog.info(TAG, "Message Success :: $response")
        dismissProgressDialog()
        try {
            val gson = GsonBuilder().create()
            when (apiType) {
                MessageApi.API_GET_MESSAGE_HISTORY -> {
                    val historyModel = gson.fromJson(response.toString(),
                                            MessageHistoryModel::class.java)
                    if (historyModel != null) {
                        totalCount = historyModel.getNextCall()
                        handleHistoryResponse(historyModel)
                    } else {
                        showNoMessages()
                        // A null model resets to an empty list and a new adapter, so the
                        // RecyclerView shows no stale rows.
                        messages = ArrayList()
                        setupAdapter()
                    }
                }
                MessageApi.API_DELETE_MESSAGE -> handleDeleteResponse(gson.fromJson(response.toString(),
                                                                                     CommentAddResponse::class.java))
                else -> {
                }
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    /**
     * Only history and search failures roll paging back; a failed delete leaves the list
     * untouched.
     */
    override fun onError(error: VolleyError?) {
        AppLog.error(TAG, "Message error :: $error")
        dismissProgressDialog()
        if (apiType == MessageApi.API_GET_MESSAGE_HISTORY) {
            releasePage()
        }
    }

    /**
     * Undoes the 25-step taken by the scroll listener and reopens loading so the next scroll
     * retries the same page, for example 50 back to 25. Offset 0 has nothing to undo.
     */
    private fun releasePage() {
        if (isLoading && currentPage > 0) {
            currentPage -= 25
            isLoading = false
        }
    }

    private fun fetchMessageHistory(
        currentPage: Int,
        historyDate: String
    ) {
        if (isNetworkAvailable(activity)) {
            showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))
            apiType = MessageApi.API_GET_MESSAGE_HISTORY
            // The URL has the form base + "user/getmessages/" + offset + "/" + date. The date is
            // currentDate() for the first page and the last row's modified date after that.
            val url = (ZenrovelApp.getApiUrl() + "user/getmessages/"
                    + currentPage + "/" + historyDate)
            // The login session key goes with the GET; the reply arrives in onSuccess or onError.
            apiClient!!.get(url, null, sessionManager!!.getLoginUserSessionKey())
        } else {
            // No request was sent, so the page step taken by the scroll listener is undone.
            if (currentPage > 0) {
                releasePage()
            }
            showErrorDialog(
                "",
                "",
                DialogType.DIALOG_NETWORK_ERROR
            )
        }
    }

    /**
     * On success == 1, a list that already has rows gets the page appended; an empty or null page
     * adds nothing and triggers no refresh. An empty list is instead replaced by the page.
     */
    private fun handleHistoryResponse(model: MessageHistoryModel) {
        if (model.getSuccess() == 1) {
            if (messages != null && !messages!!.isEmpty()) {
                val newMessages = model.getMessages()
                if (newMessages != null && !newMessages.isEmpty()) {
                    messages!!.addAll(newMessages as List<MessageModel>)
                    messageAdapter!!.notifyDataSetChanged()
                }
            } else {
                // Replacing the list means the old adapter still points at the previous list, so
                // setupAdapter builds a new one.
                messages = model.getMessages() as MutableList<MessageModel>?
                if (messages != null) {
                    noMessageView!!.setVisibility(View.GONE)
                    recyclerView!!.setVisibility(View.VISIBLE)
                    setupAdapter()
                } else {
                    showNoMessages()
                }
            }
        } else {
            // A reply without success == 1 clears the list and shows the empty-state text.
            showNoMessages()
            messages = ArrayList()
            setupAdapter()
        }
    }

    /**
     * The row is removed only when the reply parses and reports success == 1; otherwise the list
     * stays as it is.
     */
    private fun handleDeleteResponse(addResponse: CommentAddResponse?) {
        if (addResponse != null && addResponse.getSuccess() == 1) {
            messages!!.removeAt(deletePosition)
            messageAdapter!!.notifyDataSetChanged()
        }
    }

    private fun fetchAdvancedSearch(page: Int) {
        if (isNetworkAvailable(activity)) {
            showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))
            // The URL is the thirteen filters, the page offset and the paging date,
            // slash-separated in that order. The values are concatenated as they are returned.
            val url = (ZenrovelApp.getApiUrl() + "search/advancedsearchv2/"
                    + searchModel!!.getFirstFilter() + "/" + searchModel!!.getSecondFilter() + "/" + searchModel!!.getThirdFilter() + "/" + searchModel!!.getFourthFilter() + "/" + searchModel!!.getFifthFilter() + "/" + searchModel!!.getSixthFilter() + "/" + searchModel!!.getSeventhFilter() + "/" + searchModel!!.getEighthFilter() + "/" + searchModel!!.getNinthFilter() + "/" + searchModel!!.getTenthFilter() + "/" + searchModel!!.getEleventhFilter() + "/" + searchModel!!.getTwelfthFilter() + "/" + searchModel!!.getThirteenthFilter() + "/" + page
                    + "/" + searchModel!!.getPagingDate())
            // Search uses the history api type, so its reply is parsed as MessageHistoryModel and
            // appended like a history page.
            apiType = MessageApi.API_GET_MESSAGE_HISTORY
            apiClient!!.get(url, null, sessionManager!!.getLoginUserSessionKey())
        } else {
            if (page > 0) {
                releasePage()
            }
            showErrorDialog(
                "",
                "",
                DialogType.DIALOG_NETWORK_ERROR
            )
        }
    }

    /**
     * Binds a fresh adapter to the current messages reference; it is needed whenever messages is
     * reassigned.
     */
    private fun setupAdapter() {
        messageAdapter = MessageAdapter(activity!!, messages!!)
        messageAdapter!!.setListener(this)
        recyclerView!!.setAdapter(messageAdapter)
    }

    /**
     * Search mode hides the logo, back and menu icons and shows the search icon and its container;
     * normal mode does the reverse. Both modes hide the subtitle. supportActionBar!! throws if the
     * activity has no action bar.
     */
    private fun setToolbarMode(isSearch: Boolean) {
        getToolbar()?.setVisibility(View.VISIBLE)
        if (isSearch) {
            (activity as AppCompatActivity)
                .supportActionBar!!
                .setDisplayHomeAsUpEnabled(false)
            getLogoIcon()?.setVisibility(View.GONE)
            getBackIcon()?.setVisibility(View.GONE)
            getMenuIcon()?.setVisibility(View.GONE)
            getSubtitleText()?.setVisibility(View.GONE)
            getSearchIcon()?.setVisibility(View.VISIBLE)
            getContainerLayout()?.setVisibility(View.VISIBLE)
            getTitleText()
                ?.setPadding(0, 0, 0, 0)
        } else {
            (activity as AppCompatActivity)
                .supportActionBar!!
                .setDisplayHomeAsUpEnabled(true)
            getLogoIcon()?.setVisibility(View.VISIBLE)
            getBackIcon()?.setVisibility(View.VISIBLE)
            getMenuIcon()?.setVisibility(View.VISIBLE)
            getSubtitleText()?.setVisibility(View.GONE)
            getSearchIcon()?.setVisibility(View.GONE)
            getContainerLayout()?.setVisibility(View.GONE)
            getTitleText()
                ?.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * The list is set INVISIBLE rather than GONE, so it keeps its layout space while the
     * empty-state text is shown.
     */
    private fun  showNoMessages() {
        if (isSearch) {
            noMessageView!!.setText(getString(R.string.tv_messageFragment_nomessage))
        } else {
            noMessageView!!.setText(getString(R.string.tv_messageFragment_nomessage))
        }
        noMessageView!!.setVisibility(View.VISIBLE)
        recyclerView!!.setVisibility(View.INVISIBLE)
    }

    /**
     * Adds the confirmation dialog through parentFragmentManager with this fragment as its target
     * (request code 10020). selectedPosition must already hold the chosen row.
     */
    private fun showDeleteConfirmation() {
        val args = Bundle()
        args.putSerializable("current_dialog_enum",
                             DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL)
        args.putString("current_dialog_message",
                       getString(R.string.dialog_message_delete_confirmation))
        args.putString("current_dialog_header", getString(R.string.dialog_app_name_header))
        val dialogFragment: Fragment = CommonDialogFragment()
        dialogFragment.setTargetFragment(this, 10020)
        dialogFragment.arguments = args
        val ft = parentFragmentManager.beginTransaction()
        ft.add(dialogFragment, "")
        ft.commit()
    }

    /**
     * The thread id of the chosen row goes into the URL. deletePosition is recorded so the success
     * reply removes the same index. Unlike the GET calls, the session key here is asserted
     * non-null.
     */
    private fun deleteMessage(position: Int) {
        if (isNetworkAvailable(activity)) {
            showProgressDialog(activity,
                               resources.getString(R.string.progress_dialog_loading_message))
            deletePosition = position
            apiType = MessageApi.API_DELETE_MESSAGE
            val url = (ZenrovelApp.getApiUrl() + "user/deletemessage/"
                    + messages!![position].getThreadId())
            apiClient!!.delete(url, null, sessionManager!!.getLoginUserSessionKey()!!)
        } else {
            showErrorDialog(
                "",
                "",
                DialogType.DIALOG_NETWORK_ERROR
            )
        }
    }

    /**
     * TAG labels every AppLog entry written by this fragment.
     */
    companion object {
        private const val TAG = "MessageFragment"
    }
}
