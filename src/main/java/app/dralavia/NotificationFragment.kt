/*
 * Lists the signed-in user's notifications in a paged RecyclerView and turns a tap on a row into a
 * server fetch followed by navigation through the host activity. Every request goes through one
 * VolleyHandler, and currentApi records which request was sent last so that onSuccess knows how to
 * parse the JSON reply. List pages are fetched 25 at a time as the user scrolls near the end,
 * keyed by the offset and the modifiedDate of the last loaded item. onAttach must run before
 * onViewCreated, because the views, presenter and session are all built from the attached
 * activity.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.NotificationAdapter
import app.base.ParentFragment
import app.codes.DialogType
import app.codes.NotificationType
import app.listeners.ApiCallback
import app.listeners.ItemClickListener
import app.listeners.MainNavigator
import app.listeners.NotificationNavigator
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.ApprArtistModel
import com.zenrovel.mosaic.models.MessageModel
import com.zenrovel.mosaic.models.MosaicModel
import com.zenrovel.mosaic.models.NotificationModel
import com.zenrovel.mosaic.models.NotificationParentModel
import com.zenrovel.mosaic.models.ProfileResponse
import com.zenrovel.mosaic.models.TileDetailsModel
import com.zenrovel.mosaic.models.UserAppreciateResponse
import com.zenrovel.mosaic.utilities.AppLog

/**
 * Shows the user's notifications and opens the item each notification refers to.
 */
class NotificationFragment : ParentFragment(), View.OnClickListener, ApiCallback, ItemClickListener {

    private var adapter: NotificationAdapter? = null
    private var noImageMessage: TextView? = null
    /**
     * Set just before each GET. onSuccess parses the reply as the type matching the value set most
     * recently.
     */
    private var currentApi: NotificationType? = null
    /**
     * True for scroll-triggered page loads. It suppresses the progress dialog, and on a failed
     * load pageOffset and isLoading are rolled back.
     */
    private var silentLoad = false
    /**
     * Item count seen when the last page arrived. A larger count is how the scroll listener learns
     * that the pending page has landed.
     */
    private var previousTotal: Int = 0
    private var firstVisibleItem: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Holds nextCal from the last successful list reply. Zero stops further paging.
     */
    private var totalRecords: Int = 0
    /**
     * Offset of the last requested list page, advanced by 25 per scroll load.
     */
    private var pageOffset: Int = 0

    private var activity: Activity? = null
    private var listener: NotificationNavigator? = null
    private var messageListener: MainNavigator? = null
    private var recyclerView: RecyclerView? = null
    private var layoutManager: LinearLayoutManager? = null
    private var presenter: VolleyHandler? = null
    private var session: SharedPrefDataSupplier? = null
    private val notifications: MutableList<NotificationModel> = mutableListOf()
    /**
     * Starts true, so the scroll listener requests nothing until the first page has raised the
     * item count above previousTotal.
     */
    private var isLoading = true
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private val visibleThreshold = 2
    /*
     * Fetching the profile of the user referenced by the notification
     */
    private fun fetchUserProfile(model: NotificationModel) {
        // The profile request goes out only when the network is up. Otherwise a network error
        // dialog is shown and currentApi is left unchanged.
        if (isNetworkAvailable(activity)) {
            showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))
            currentApi = NotificationType.NOTIFICATION_CURRENT_API_USER_PROFILE
            // The profile requested belongs to the user who performed the action (actionedUserId),
            // not the one notified.
            val url = ZenrovelApp.getApiUrl() + "user/userProfile/" + model.actionedUserId
            presenter!!.get(url, null, session!!.loginUserSessionKey)
        } else {
            showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * On Mosaic detail
     *
     * @param model [MosaicModel]
     */
    private fun handleMosaicDetails(model: MosaicModel) {
        // Only success == 1 navigates. Any other value shows the missing-data dialog instead.
        if (model.success == 1) {
            model.zoom = 11
            listener!!.openMosaicDetails(model)
        } else {
            showErrorDialog(getString(R.string.dialog_validation_error_header), getString(R.string.dialog_server_error_mosaic_details_data_miss), DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    /**
     * For Mosaic detail
     *
     * @param model [NotificationModel]
     */
    private fun fetchMosaicDetails(model: NotificationModel) {
        if (isNetworkAvailable(activity)) {
            showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))
            currentApi = NotificationType.NOTIFICATION_CURRENT_API_MOSAIC_DETAILS
            // The path carries the item id, the current pageOffset, the notified user id and
            // currentDate(), in that order.
            val url = ZenrovelApp.getApiUrl() + "mosaic/getmosaicstiles/" + model.itemId + "/" + pageOffset + "/" + model.notifiedUserId + "/" + currentDate()
            presenter!!.get(url, null, session!!.loginUserSessionKey)
        } else {
            showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Fetch notification list
     */
    private fun fetchNotificationList(offSet: Int, modifiedDate: String) {
        if (isNetworkAvailable(activity)) {
            // A scroll-triggered load skips the blocking dialog so the list stays usable.
            if (!silentLoad) {
                showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))
            }
            currentApi = NotificationType.NOTIFICATION_CURRENT_API_GET_LIST;
            val url = ZenrovelApp.getApiUrl() + "user/getusersnotificationlist/" + offSet.toString() + "/" + modifiedDate
            presenter!!.get(url, null, session!!.loginUserSessionKey)
        } else {
            // Undoing the 25 added by the scroll listener, and clearing isLoading, lets the next
            // scroll retry the same page.
            if (silentLoad) {
                pageOffset -= 25
                isLoading = false
            }
            showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Updating notification list
     */
    private fun handleNotificationList(model: NotificationParentModel) {

        try {
            // A successful, non-empty page is appended to the existing rows and hides the
            // empty-list message.
            if (model.success == 1 && model.notificationList != null && model.notificationList!!.isNotEmpty()) {
                notifications.addAll(model.notificationList!!)
                noImageMessage!!.visibility = View.GONE
                refreshAdapter()
            } else {
                // The empty message appears only when nothing has been loaded at all. An empty
                // later page leaves the current rows shown.
                if (notifications.isEmpty()) {
                    noImageMessage!!.visibility = View.VISIBLE
                }
                refreshAdapter()
            }
        } catch (error: Exception) {
            AppLog.logException("NotificationFragment", error)
        }
    }

    /**
     * Handling user profile
     */
    private fun handleUserProfile(response: ProfileResponse?) {
        try {
            // A null response fails the !! here, and the exception is caught and logged below
            // without a dialog.
            if (response!!.success == 1 && response.userDetails != null) {

                // Copies the profile fields into an ApprArtistModel, the type openArtistProfile
                // takes.
                val model = ApprArtistModel()
                model.setEnabled(false)
                model.id = response.userDetails!!.id
                model.mosaicName = response.userDetails!!.mosaicLabel
                model.profileImage = response.userDetails!!.profileImage
                model.setDateOfBirth(response.userDetails!!.dateOfBirth)
                model.firstName = response.userDetails!!.firstName
                model.lastName = response.userDetails!!.lastName
                model.setCity(response.userDetails!!.city)
                model.country = response.userDetails!!.country
                listener!!.openArtistProfile(model)

            } else {
                // The msg check ignores case. "profile_Error" picks the private-profile text, and
                // every other failure gets the generic missing-data text.
                val message = if (response.msg.equals("profile_Error", true)) {
                    getString(R.string.msg_private_profile)
                } else {
                    getString(R.string.dialog_server_error_artist_details_data_miss)
                }
                showErrorDialog(getString(R.string.dialog_validation_error_header), message, DialogType.DIALOG_VALIDATION_ERROR)
            }
        } catch (error: Exception) {
            AppLog.logException("NotificationFragment", error)
        }

    }

    /**
     * Fetching tile details
     *
     * @param model [NotificationModel]
     */
    private fun fetchTileDetails(model: NotificationModel) {
        if (isNetworkAvailable(activity)) {
            showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))
            currentApi = NotificationType.NOTIFICATION_CURRENT_API_TILES
            // The path ends with the fixed segment "/tl" after the item and notified user ids.
            val url = ZenrovelApp.getApiUrl() + "tiles/gettiledetails/" + model.itemId + "/" + model.notifiedUserId + "/tl"
            presenter!!.get(url, null, session!!.loginUserSessionKey)
        } else {
            showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Handling tile details
     */
    private fun handleTileDetails(model: TileDetailsModel) {
        if (model.success == 1) {
            // Navigation happens only when success == 1.
            listener!!.openTileDetails(model.tileDetails)
        } else {
            showErrorDialog(getString(R.string.dialog_validation_error_header),
                    getString(R.string.dialog_server_error_tile_details_data_miss),
                    DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    /**
     * To set toolbar contents
     */
    private fun setupToolbar() {
        try {
            toolbar?.visibility = View.VISIBLE
            // Fails with a cast exception when the host is not an AppCompatActivity. That
            // exception, and a null supportActionBar, are caught and logged below.
            val appCompatActivity = activity as AppCompatActivity

            appCompatActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)

            backIcon?.visibility = View.VISIBLE
            menuIcon?.visibility = View.VISIBLE
            subtitleText?.visibility = View.GONE
            searchIcon?.visibility = View.GONE
            containerLayout?.visibility = View.GONE
            logoIcon?.visibility = View.VISIBLE
            titleText?.setPadding(0, 0, 0, 0)
        } catch (exception: Exception) {
            AppLog.logException("NotificationFragment", exception)
        }

    }

    /*
    * Refresh and handle adapter with list items
    */
    private fun refreshAdapter() = adapter!!.notifyDataSetChanged()

    /**
     * Dispatches on uniqueNotificationId, compared without regard to case. An id matching no
     * branch does nothing, and a bad position is caught and logged.
     */
    override fun onItemClick(view: View?, position: Int) {
        try {
            val model = notifications[position]
            // A tap on the user's avatar opens that user's profile, except on the admin-published
            // notification, which opens the published tangle directly without the subscription
            // check.
            if (null != view && view.id == R.id.iv_notify_user_image) {
                if (!model.uniqueNotificationId.equals("ADMIN_PUBLISED_TANGLE", true)) {
                    fetchUserProfile(model)
                } else {
                    listener!!.openPublishedTangle()
                }
            } else run {
                if (model.uniqueNotificationId.equals("MESSAGE_USER_NOTIFICATION", true)) {

                    // Message, mosaic and published-tangle targets are gated. Users with
                    // inAppSubscriptionStatus other than 1 are sent to the subscription screen,
                    // unless the walkthrough is running.
                    if (session!!.inAppSubscriptionStatus != 1 && !session!!.walkthroughRunning) {
                        listener!!.openSubscription()
                        return
                    }
                    val messageModel = MessageModel()
                    messageModel.setToUserId(model.actionedUserId)
                    messageModel.setThreadId(model.itemId)
                    messageModel.setRead(true)
                    messageListener!!.openMessageDetail(messageModel)
                }

                else if (model.uniqueNotificationId.equals("ADD_MOSAIC_NOTIFICATION", true)) {
                    if (session!!.inAppSubscriptionStatus != 1 && !session!!.walkthroughRunning) {
                        listener!!.openSubscription()
                        return
                    }
                    fetchMosaicDetails(model)
                }

                else if (model.uniqueNotificationId.equals("ADD_MOSAIC_COMMENT_REF_NOTIFICATION", true)) {
                    if (session!!.inAppSubscriptionStatus != 1 && !session!!.walkthroughRunning) {
                        listener!!.openSubscription()
                        return
                    }
                    fetchMosaicDetails(model)
                }

                else if (model.uniqueNotificationId.equals("ADD_TILE_NOTIFICATION", true)) {
                    // Tile notifications of every kind go straight to the tile fetch with no
                    // subscription check.
                    fetchTileDetails(model)
                }

                else if (model.uniqueNotificationId.equals("COMMENT_USER_NOTIFICATION", true)) {
                    fetchTileDetails(model)
                }

                else if (model.uniqueNotificationId.equals("MOSAIC_COMMENT_USER_NOTIFICATION", true)) {
                    if (session!!.inAppSubscriptionStatus != 1 && !session!!.walkthroughRunning) {
                        listener!!.openSubscription()
                        return
                    }
                    fetchMosaicDetails(model)
                }

                else if (model.uniqueNotificationId.equals("ADD_TILE_COMMENT_REF_NOTIFICATION", true) || model.uniqueNotificationId.equals("ADD_TILE_REF_NOTIFICATION", true)) {
                    fetchTileDetails(model)
                }

                else if (model.uniqueNotificationId.equals("TILE_APPRECIATION_NOTIFICATION", true)) {
                    fetchTileDetails(model)
                }

                else if (model.uniqueNotificationId.equals("MOSAIC_APPRECIATION_NOTIFICATION", true)) {
                    if (session!!.inAppSubscriptionStatus != 1 && !session!!.walkthroughRunning) {
                        listener!!.openSubscription()
                        return
                    }
                    fetchMosaicDetails(model)
                }

                else if (model.uniqueNotificationId.equals("USER_APPRECIATION_NOTIFICATION", true)) {
                    // Appreciation of a user opens that user's profile, with no subscription
                    // check.
                    fetchUserProfile(model)
                }

                else if (model.uniqueNotificationId.equals("ADMIN_PUBLISED_TANGLE", true)) {

                    if (session!!.inAppSubscriptionStatus != 1 && !session!!.walkthroughRunning) {
                        listener!!.openSubscription()
                        return
                    }
                    listener!!.openPublishedTangle()
                }
            }
        } catch (error: Exception) {

            AppLog.logException("NotificationFragment", error)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            // Toolbar and list views are looked up in the activity's view hierarchy, not through
            // the inflated fragment view.
            toolbar = activity!!.findViewById<View>(R.id.tb_tool_bar) as Toolbar
            titleText = activity!!.findViewById<View>(R.id.tv_tool_bar_header_name) as TextView
            logoIcon = activity!!.findViewById<View>(R.id.iv_tool_bah_home_icon) as ImageView
            // backIcon is bound to iv_tool_bar_search_icon, the id onClick answers by opening
            // search.
            backIcon = activity!!.findViewById<View>(R.id.iv_tool_bar_search_icon) as ImageView
            menuIcon = activity!!.findViewById<View>(R.id.iv_tool_bar_camera_icon) as ImageView
            subtitleText = activity!!.findViewById<View>(R.id.tv_tool_bar_save) as TextView
            searchIcon = activity!!.findViewById<View>(R.id.iv_tool_bah_back_icon) as ImageView
            containerLayout = activity!!.findViewById<View>(R.id.ll_tool_bar_back_container) as LinearLayout

            titleText?.text = getString(R.string.tv_tool_bar_zenrovel_notifications)
            setupToolbar()

            recyclerView = activity!!.findViewById<View>(R.id.rv_notification_list_container) as RecyclerView
            layoutManager = LinearLayoutManager(activity)
            layoutManager!!.orientation = RecyclerView.VERTICAL
            recyclerView!!.layoutManager = layoutManager
            noImageMessage = activity!!.findViewById<View>(R.id.tv_notification_no_image_message) as TextView
            backIcon?.setOnClickListener(this)
            adapter = NotificationAdapter(activity!!, notifications)
            adapter!!.setClickListener(this)
            recyclerView!!.adapter = adapter
            // This listener implements endless paging by comparing the adapter's item count with
            // the visible window on each scroll.
            recyclerView!!.setOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    visibleItemCount = recyclerView.childCount
                    totalItemCount = layoutManager!!.itemCount
                    firstVisibleItem = layoutManager!!.findFirstVisibleItemPosition()
                    // A count above previousTotal means the requested page has arrived, so loading
                    // is re-enabled. For example, the first 25 rows arriving with previousTotal 0
                    // set it to 25.
                    if (isLoading && totalItemCount > previousTotal) {
                        isLoading = false
                        previousTotal = totalItemCount
                    }
                    // Say 25 items, 8 visible and the first visible at 15: 25 - 8 = 17 <= 15 + 2 =
                    // 17, so the next page is requested.
                    if (!isLoading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
                        // End has been reached
                        isLoading = true
                        val model: NotificationModel?
                        if (totalRecords != 0) {
                            // When totalRecords is 0 this block is skipped, yet isLoading stays
                            // true, so no further page is requested until the item count rises
                            // above previousTotal.
                            pageOffset += 25
                            silentLoad = true
                            // The last loaded row's modifiedDate becomes the date key of the next
                            // request. A null date sends nothing and leaves isLoading true.
                            model = notifications[notifications.size - 1]
                            if (null != model.modifiedDate) {
                                fetchNotificationList(pageOffset, model.modifiedDate)
                            }
                        }
                    }
                }
            })
            presenter = VolleyHandler(activity, this)
            session = SharedPrefDataSupplier(activity!!)
            // Opening the screen zeroes the stored notification count and clears the received
            // flag.
            SharedPrefDataSupplier(activity!!.applicationContext).appNotificationCount = 0
            SharedPrefDataSupplier(activity!!.applicationContext).setAppNotificationReceived(false)
            silentLoad = false
            // Notifications already held are redrawn instead of refetched when the view is
            // recreated. A first load starts at the current offset with the date "1999-01-01".
            if (notifications.isEmpty()) fetchNotificationList(pageOffset, "1999-01-01") else refreshAdapter()
        } catch (error: Exception) {
            AppLog.logException("NotificationFragment", error)
        }
    }

    override fun onConfirm() {}

    override fun onAction(page: Int) {}

    /**
     * The dialog is dismissed first, so it closes even when parsing throws below.
     */
    override fun onSuccess(result: Any?) {
        dismissProgressDialog()
        AppLog.info("NotificationFragment", "Success Response $result")
        try {
            val gson = GsonBuilder().create()
            when {
                NotificationType.NOTIFICATION_CURRENT_API_GET_LIST === currentApi -> {
                    val model = gson.fromJson(result.toString(), NotificationParentModel::class.java)
                    if (null != model && model.success == 1) {
                        // nextCal is saved before the page is merged. Its zero value is what stops
                        // later scroll loads.
                        totalRecords = model!!.nextCal
                        handleNotificationList(model)
                    } else {
                        if (notifications.isEmpty()) {
                            noImageMessage!!.visibility = View.VISIBLE
                        }
                        refreshAdapter()
                    }
                }
                NotificationType.NOTIFICATION_CURRENT_API_TILES === currentApi -> {
                    val model = gson.fromJson(result.toString(), TileDetailsModel::class.java)
                    if (null != model) {
                        handleTileDetails(model)
                    }
                }
                // This reply is only logged when the server reports success. Nothing else is
                // updated.
                NotificationType.UPDATE_PUSH_BADGE_COUNT === currentApi -> {
                    val model = gson.fromJson(result.toString(), UserAppreciateResponse::class.java)
                    if (null != model && model.success == 1) {
                        AppLog.verbose("NotificationFragment", "PUSH COUNT RESET TO SERVER")
                    }
                }
                NotificationType.NOTIFICATION_CURRENT_API_USER_PROFILE === currentApi -> {
                    handleUserProfile(gson.fromJson(result.toString(), ProfileResponse::class.java))
                }
                NotificationType.NOTIFICATION_CURRENT_API_MOSAIC_DETAILS === currentApi -> {
                    val model = gson.fromJson(result.toString(), MosaicModel::class.java)
                    if (model != null) {
                        handleMosaicDetails(model)
                    }
                }
            }
        } catch (error: Exception) {
            AppLog.logException("NotificationFragment", error)
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
        // Both casts throw ClassCastException if the host activity lacks NotificationNavigator or
        // MainNavigator.
        this.listener = activity as NotificationNavigator
        messageListener = activity as MainNavigator
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    /**
     * Only the view with id iv_tool_bar_search_icon reacts, and it opens search through the
     * navigator.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.iv_tool_bar_search_icon) {
            AppLog.info("NotificationFragment", "Search Icon Clicked:::")
            listener!!.openSearch()
        }
    }

    // Releases the references to the host activity
    override fun onDetach() {
        super.onDetach()
        activity = null
        listener = null
        messageListener = null
    }

    override fun onError(error: VolleyError?) {
        dismissProgressDialog()
        // Only a failed scroll-triggered list load rolls back its offset and re-enables paging.
        // Failures of other requests just show the dialog.
        if (NotificationType.NOTIFICATION_CURRENT_API_GET_LIST === currentApi && silentLoad) {
            pageOffset -= 25
            isLoading = false
        }
        showErrorDialog(getString(R.string.dialog_validation_error_header),
                getString(R.string.dialog_error_volley_error_message),
                DialogType.DIALOG_VALIDATION_ERROR)
    }

    companion object
}
