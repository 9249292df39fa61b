/*
 * Shows the signed-in user's mosaics, either as a normal list or as advanced-search results, and
 * loads further pages over Volley when the user scrolls near the end. onAttach keeps the host
 * activity and its MyMosaicsCallback and registers a local receiver that drops removed mosaics.
 * onCreateView may start the walkthrough. onResume wires the toolbar, list, adapter and scroll
 * listener, picks search or normal mode from the arguments, and loads the first page if the list
 * is empty. Replies reach onSuccess or onError, which share the paging fields (offset, loading,
 * previousTotal, nextCal, appending) with the scroll listener and the two request methods.
 */
package app.mosaic.edit

import com.zenrovel.mosaic.ZenrovelApp

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.MyMosaicAdapter
import app.base.ParentFragment
import app.callbacks.MyMosaicsCallback
import app.codes.DialogType
import app.listeners.ApiCallback
import app.listeners.CommentActionListener
import app.listeners.ItemClickListener
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.search.AdvancedSearchModel
import app.walkthrough.WalkthroughHelper
import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.activities.MainActivity
import com.zenrovel.mosaic.models.MosaicModel
import com.zenrovel.mosaic.models.MosaicParentRespModel
import com.zenrovel.mosaic.utilities.AppLog

/**
 * Acts as its own click, item-click, API and comment-action listener, so every reply and tap for
 * this screen comes back to this instance.
 */
class MyMosaicsFragment : ParentFragment(), View.OnClickListener, ItemClickListener, ApiCallback,
    CommentActionListener {
    private var addMosaicIcon: ImageView? = null
    /**
     * This field shadows Fragment.getActivity(). It is set in onAttach and cleared in onDetach, so
     * each activity!! below assumes the fragment is attached.
     */
    private var activity: Activity? = null
    private var callback: MyMosaicsCallback? = null
    private var mosaicList: RecyclerView? = null
    private var mosaicCountView: TextView? = null
    private var request: VolleyHandler? = null
    private var userSession: SharedPrefDataSupplier? = null
    private var adapter: MyMosaicAdapter? = null
    /**
     * Backs the adapter and survives across onResume calls. In normal mode it starts with up to
     * three primary tiles from the response, followed by the listed mosaics.
     */
    private val mosaics = ArrayList<MosaicModel>()
    private val logTag = "MyMosaicsFragment"
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Starts true, so the first scroll events cannot ask for a page until the item count has grown
     * past previousTotal.
     */
    private var loading = true
    private var previousTotal = 0
    /**
     * With 103 items, 6 children on screen and the first visible at 95, 103 - 6 = 97 <= 95 + 2, so
     * the next page is requested.
     */
    private val visibleThreshold = 2
    private var firstVisibleItem = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private val walkthroughMessages = ArrayList<String>()
    private val walkthroughViews: ArrayList<View?> = ArrayList<View?>()

    private var searching = false
    private var searchParams: AdvancedSearchModel? = null
    private var header: RelativeLayout? = null
    private var noDataMessage: TextView? = null
    /**
     * Copied from each successful reply. While it is 0, the scroll listener asks for no more
     * pages.
     */
    private var nextCal = 0
    /**
     * Moves by 100 per page in normal mode and by 25 in search mode. rollbackPage takes the same
     * step back.
     */
    private var offset = 0
    /**
     * True means onSuccess adds the reply to the list. False means it builds the initial list.
     */
    private var appending = false


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_my_mosaics, container, false)

        // Uses the field set in onAttach, which runs before onCreateView.
        userSession = SharedPrefDataSupplier(activity!!)
        // The walkthrough runs once, and only with a network connection. Offline, it is marked
        // pending on MainActivity so it can run later.
        if (!userSession!!.getWalkthroughShown()) {
            if (isNetworkAvailable(getActivity())) {
                userSession!!.setWalkthroughRunning(true)

                if (getActivity() != null) {
                    WalkthroughHelper.initialize(getActivity()!!)
                }
                // Views and messages are paired by index, so each add to one list must be matched
                // in the other, in the same order.
                walkthroughViews.add(rootView.findViewById(R.id.iv_add_mosaic_icon)) //add
                walkthroughMessages.add(resources.getString(R.string.walk_mosaic_create))

                walkthroughViews.add(rootView.findViewById(R.id.tv_mosaic_no_data_message)) // about
                walkthroughMessages.add(resources.getString(R.string.walk_about))

                if (getActivity() != null) {
                    WalkthroughHelper.prepare(getActivity()!!)
                }
                if (getActivity() != null) {
                    WalkthroughHelper.show(getActivity()!!, walkthroughViews, walkthroughMessages, "MyMosaicsFragment", this)
                }
            } else {
                // Shown in place of the walkthrough, which cannot run offline.
                showErrorDialog(
                    getString(R.string.dialog_app_name_header),
                    getString(R.string.walk_no_network),
                    DialogType.DIALOG_NETWORK_ERROR_WALKTHROUGH
                )

                if (getActivity() is MainActivity) {
                    val parentActivity = getActivity() as MainActivity
                    parentActivity.markWalkthroughPending()
                }
            }
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        //setting toolbar
        val toolbar = activity!!.findViewById<View>(R.id.tb_tool_bar) as Toolbar
        setToolbar(toolbar)
        val tvHeader = activity!!.findViewById<View>(R.id.tv_tool_bar_header_name) as TextView
        setTitleText(tvHeader)
        val appLogo = activity!!.findViewById<View>(R.id.iv_tool_bah_home_icon) as ImageView
        setLogoIcon(appLogo)
        // The view with id iv_tool_bar_search_icon is stored in the back-icon slot. The listener
        // set later on getBackIcon() therefore reaches the search branch of onClick.
        val backIcon = activity!!.findViewById<View>(R.id.iv_tool_bar_search_icon) as ImageView
        setBackIcon(backIcon)
        val cameraIcon = activity!!.findViewById<View>(R.id.iv_tool_bar_camera_icon) as ImageView
        setMenuIcon(cameraIcon)
        val toolbarSubTitle = activity!!.findViewById<View>(R.id.tv_tool_bar_save) as TextView
        setSubtitleText(toolbarSubTitle)
        val searchIcon = activity!!.findViewById<View>(R.id.iv_tool_bah_back_icon) as ImageView
        setSearchIcon(searchIcon)
        val containerLayout = activity!!.findViewById<View>(R.id.ll_tool_bar_back_container) as LinearLayout
        setContainerLayout(containerLayout)
        val tbHeader = activity!!.findViewById<View>(R.id.tv_tool_bar_header_name) as TextView
        setTitleText(tbHeader)

        // These views are looked up through the host activity, so this fragment's layout must
        // already be in the activity's hierarchy. activity is non-null only after onAttach.
        mosaicList = activity!!.findViewById<View>(R.id.rv_mosaic_main_recycler) as RecyclerView
        mosaicCountView = activity!!.findViewById<View>(R.id.tv_mosaic_count) as TextView
        addMosaicIcon = activity!!.findViewById<View>(R.id.iv_add_mosaic_icon) as ImageView
        header = activity!!.findViewById<View>(R.id.rl_mosaic_header) as RelativeLayout
        noDataMessage = activity!!.findViewById<View>(R.id.tv_mosaic_no_data_message) as TextView


        getTitleText()?.setText(getString(R.string.drawer_txt_zenrovel_my_mosaics))
        getBackIcon()?.setOnClickListener(this)

        // A new handler is made on each resume, with this fragment as the ApiCallback for every
        // request it sends.
        request = VolleyHandler(activity, this)
        addMosaicIcon!!.setOnClickListener(this)

        layoutManager = LinearLayoutManager(activity)
        layoutManager!!.orientation = LinearLayoutManager.VERTICAL
        mosaicList!!.setLayoutManager(layoutManager)

        // Built with the current searching flag, which is set only further down. refreshAdapter
        // later replaces this adapter using the mode chosen below.
        adapter = MyMosaicAdapter(activity!!, mosaics, searching)
        mosaicList!!.setAdapter(adapter)
        adapter!!.setListener(this)


        // Runs on every scroll. It first clears loading once a page has arrived, then asks for the
        // next page near the end of the list.
        mosaicList!!.setOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // childCount counts the item views currently laid out, which approximates the
                    // visible rows.
                    visibleItemCount = recyclerView.childCount
                    totalItemCount = layoutManager!!.itemCount
                    firstVisibleItem = layoutManager!!.findFirstVisibleItemPosition()
                    // A load counts as finished only when the item count rises above the last
                    // recorded total. After an empty page, loading stays set and no further page
                    // is requested.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false
                            previousTotal = totalItemCount
                        }
                    }
                    // All three must hold: no request in flight, the server reported more data
                    // (nextCal), and the last visible item is within visibleThreshold of the end.
                    if (!loading && nextCal != 0 && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)
                    ) {
                        loading = true
                        if (searching) {
                            offset += 25
                            appending = true
                            // The created date of the last loaded item is sent as a cursor
                            // alongside the offset. This needs a non-empty list, which holds once
                            // items exist to scroll.
                            requestSearch(offset, mosaics[mosaics.size - 1]!!.getCreatedDate())
                        } else {
                            offset += 100
                            // Makes onSuccess append the next page instead of rebuilding the
                            // list.
                            appending = true
                            requestMosaicList(offset, mosaics[mosaics.size - 1]!!.getCreatedDate())
                        }
                    }
                }
            })


        // search mode
        val bundle = arguments
        // There are three paths: search arguments, arguments without a search object, and no
        // arguments. Each sets the toolbar, the header and the searching flag before loading.
        if (bundle != null && bundle!!.containsKey("search_object")) {
            searchParams = bundle!!.getSerializable("search_object") as AdvancedSearchModel?
            if (searchParams != null) {
                // 1. Coming from search
                setToolbarForSearch(true)
                searching = true
                header!!.visibility = View.GONE
                // A non-empty list is kept from an earlier visit and only redrawn, without a new
                // request.
                if (mosaics.isEmpty()) {
                    // Must be false, so that onSuccess builds the first page with
                    // showInitialResults instead of appending to it.
                    appending = false
                    requestSearch(0, defaultDateTime())
                } else {
                    refreshAdapter()
                }
            } else {
                // 2. Bundle without search parameters
                setToolbarForSearch(false)
                header!!.visibility = View.VISIBLE
                searching = false
                if (mosaics.isEmpty()) {
                    appending = false
                    requestMosaicList(0, defaultDateTime())
                } else {
                    refreshAdapter()
                }
            }
        } else {
            // 3. Normal flow
            setToolbarForSearch(false)
            header!!.visibility = View.VISIBLE
            searching = false
            if (mosaics.isEmpty()) {
                appending = false
                requestMosaicList(0, defaultDateTime())
            } else {
                refreshAdapter()
            }
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
        // Throws ClassCastException if the host activity does not implement MyMosaicsCallback.
        this.callback = activity as MyMosaicsCallback
        // Registers mosaicRemovedReceiver for "send" broadcasts. onDetach unregisters it before activity
        // is cleared.
        LocalBroadcastManager.getInstance(activity)
            .registerReceiver(mosaicRemovedReceiver, IntentFilter("send"))
    }

    /**
     * Removes the mosaic whose id arrives in a "send" broadcast, then updates the count text and
     * refreshes the adapter.
     */
    private val mosaicRemovedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // -1 is the default when the extra is missing, and such intents are ignored.
                val mosaicId = intent.getIntExtra("current_mosaic_id", -1)
                if (mosaicId != -1 && mosaics != null && !mosaics.isEmpty()) {
                    for (mosaic in mosaics) {
                        if (mosaic!!.getMosaicId() == mosaicId) {
                            // The loop stops right after the removal, so iteration never continues
                            // over the changed list, which would throw
                            // ConcurrentModificationException. Only the first matching id is
                            // removed.
                            mosaics.remove(mosaic)
                            if (adapter != null) {
                                // The count text is updated only when an adapter exists, which
                                // means onResume has already found the count view.
                                mosaicCountView!!.text = mosaics.size.toString() + ' ' + getString(R.string.tv_mosaic_name)
                                adapter!!.notifyDataSetChanged()
                            }
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                // Errors are logged and swallowed, so a bad broadcast cannot crash the host.
                AppLog.logException(logTag, e)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        //unregistering the receiver
        LocalBroadcastManager.getInstance(activity!!)
            .unregisterReceiver(mosaicRemovedReceiver)

        this.activity = null
        this.callback = null
    }

    override fun onConfirm() {
        // Reached as a dialog or walkthrough confirmation, and hands control to the host to show
        // the home screen.
        callback!!.showHomeScreen()
    }

    override fun onBackPressed() {
        if (getActivity() is MainActivity) {
            val mainActivity = getActivity() as MainActivity
            mainActivity.showHomeWithoutLogin()
        }
    }

    override fun refreshMainActivity() {
        if (getActivity() is MainActivity) {
            (getActivity() as MainActivity).resetToHome()
        }
    }

    /**
     * Handles replies for both the list and search requests, since both go through the same
     * VolleyHandler.
     */
    override fun onSuccess(o: Any?) {
        AppLog.debug(logTag, " response $o")
        // The progress dialog is dismissed before the isAdded check, so it also closes for a reply
        // that arrives after the user has left.
        dismissProgressDialog()
        if (!isAdded) return // a reply for a screen already left
        // The raw reply is parsed as JSON text into MosaicParentRespModel, whichever request
        // produced it.
        val response =
            GsonBuilder().create().fromJson(o.toString(), MosaicParentRespModel::class.java)
        // Any reply whose success field is not 1 is treated as a failed page.
        if (response != null && response!!.getSuccess() == 1) {
            nextCal = response!!.getNextCal()

            // appending is reset to false only before the initial requests in onResume.
            if (appending) {
                // Only append more items on scroll
                appendResults(response)
            } else {
                // Fresh load or new search
                showInitialResults(response)
            }
        } else {
            rollbackPage()
        }
    }

    /**
     * Undoes only a failed append. It takes back the offset step added by the scroll listener and
     * clears loading, so the next scroll retries the same page. Initial loads are left alone.
     */
    private fun rollbackPage() {
        if (appending) {
            offset -= if (searching) 25 else 100
            loading = false
        }
    }

    override fun onError(e1: VolleyError?) {
        dismissProgressDialog()
        // Runs before the isAdded check, so the paging state stays consistent even when no dialog
        // can be shown.
        rollbackPage()
        if (!isAdded) return
        showErrorDialog(
            getString(R.string.dialog_validation_error_header),
            getString(R.string.dialog_error_volley_error_message),
            DialogType.DIALOG_VALIDATION_ERROR
        )
    }

    override fun onAction(i1: Int) {
    }

    /**
     * Replaces the adapter rather than notifying it, so the new adapter receives the current
     * searching flag. The count text includes the primary tiles.
     */
    private fun refreshAdapter() {
        mosaicCountView!!.text = mosaics.size.toString() + ' ' + getString(R.string.tv_mosaic_name)
        adapter = MyMosaicAdapter(activity!!, mosaics, searching)
        mosaicList!!.setAdapter(adapter)
        adapter!!.setListener(this)
    }

    /**
     * Builds apiUrl + "mosaic/getmosacislists/" + userId + "/" + offset + "/" + lastCal and sends
     * it with the session key. The reply arrives in onSuccess or onError.
     */
    private fun requestMosaicList(offset: Int, lastCal: String) {
        if (isNetworkAvailable(activity)) {
            showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))
            val url = StringBuilder()
                .append(ZenrovelApp.getApiUrl() + "")
                .append("mosaic/getmosacislists/")
                .append(userSession!!.getLoginUserId()).append("/")
                .append(offset).append("/")
                .append(lastCal)
            request!!.get(url.toString(), null, userSession!!.getLoginUserSessionKey())
        } else {
            // Offline, the request is skipped and the offset advanced by the scroll listener is
            // taken back.
            rollbackPage()
            showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Adds to mosaics without clearing it. This depends on onResume sending a non-appending
     * request only while the list is empty.
     */
    private fun showInitialResults(response: MosaicParentRespModel) {
        if (!searching) {
            // In normal mode the own, others and appreciated tiles go first, in that order, so
            // they take positions 0 to 2 when all are present. onItemClick relies on that order.
            val primary = response!!.getPrimaryMosaicDetails()!!
            primary.getMyOwn()?.let { mosaics.add(it) }
            primary.getOthers()?.let { mosaics.add(it) }
            primary.getAppreciated()?.let { mosaics.add(it) }
        }
        val list = response!!.getMosaicDetails()
        if (list != null && list.size > 0) {
            noDataMessage!!.visibility = View.GONE
            mosaics.addAll(list)
            refreshAdapter()
        } else {
            // With no items, the empty message is shown only in search mode. In normal mode its
            // text is set, but it stays hidden.
            if (searching) {
                noDataMessage!!.text = getString(R.string.tv_no_mosaic_data_search)
                noDataMessage!!.visibility = View.VISIBLE
            } else {
                noDataMessage!!.text = getString(R.string.tv_no_mosaic_data_normal)
                noDataMessage!!.visibility = View.GONE
            }
            refreshAdapter()
        }
    }

    /**
     * Adds the next page to the end of the list and notifies the existing adapter. An empty page
     * changes nothing.
     */
    private fun appendResults(response: MosaicParentRespModel?) {
        val list = response!!.getMosaicDetails()
        if (list != null && list.size > 0) {
            noDataMessage!!.visibility = View.GONE
            mosaics.addAll(list)
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun onItemClick(v: View?, position: Int) {
        AppLog.error(logTag, "clicked Position :::$position")
        // Positions follow the order of the mosaics list, because the adapter is built on it.
        val mosaic = mosaics[position] as MosaicModel
        if (!searching) {
            // In normal mode, positions 0 to 2 are treated as the primary tiles. For example,
            // position 1 gets the second-tile name, tag "others" and shared = true. Later
            // positions and all search results get shared = false.
            if (position > 2) {
                mosaic.setShared(false)
            } else {
                when (position) {
                    0 -> {
                        mosaic.setMosaicName(getString(R.string.tv_tool_bar_zenrovel_my_tile))
                        mosaic.setMosaicTag("myown")
                    }

                    1 -> {
                        mosaic.setMosaicName(getString(R.string.tv_tool_bar_mosaic_second_tile_header))
                        mosaic.setMosaicTag("others")
                    }

                    2 -> {
                        mosaic.setMosaicName(getString(R.string.tv_tool_bar_mosaic_third_tile_header))
                        mosaic.setMosaicTag("appreciated")
                    }
                }
                mosaic.setShared(true)
            }
        } else {
            mosaic.setShared(false)
        }
        // The tapped model, changed in place, is passed to the host to open the editor.
        callback!!.showMosaicEditor(mosaic)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Reached through the back-icon slot, which holds this view. See onResume.
            R.id.iv_tool_bar_search_icon -> {
                AppLog.error(logTag, "Search Icon Clicked:::")
                callback!!.openSearch()
            }

            R.id.iv_add_mosaic_icon -> {
                callback!!.createNewMosaic()
            }
        }
    }

    // ================= TOOLBAR MODE CONTROL =================
    private fun setToolbarForSearch(isSearchMode: Boolean) {
        // Search mode hides the logo, back, menu and subtitle views and shows the search icon and
        // container. Default mode reverses this and turns on the up arrow. Both branches need an
        // AppCompatActivity with a support action bar.
        getToolbar()?.visibility = View.VISIBLE
        if (isSearchMode) {
            val appCompat = activity as AppCompatActivity
            val actionBar = appCompat.supportActionBar!!
            actionBar.setDisplayHomeAsUpEnabled(false)
            getLogoIcon()?.visibility = View.GONE
            getBackIcon()?.visibility = View.GONE
            getMenuIcon()?.visibility = View.GONE
            getSearchIcon()?.visibility = View.VISIBLE
            getSubtitleText()?.visibility = View.GONE
            getContainerLayout()?.visibility = View.VISIBLE
            getTitleText()?.setPadding(0, 0, 0, 0)
        } else {
            val appCompat = activity as AppCompatActivity
            val actionBar = appCompat.supportActionBar!!
            // Default toolbar
            actionBar.setDisplayHomeAsUpEnabled(true)
            getLogoIcon()?.visibility = View.VISIBLE
            getBackIcon()?.visibility = View.VISIBLE
            getMenuIcon()?.visibility = View.VISIBLE
            getSearchIcon()?.visibility = View.GONE
            getSubtitleText()?.visibility = View.GONE
            getTitleText()?.setPadding(0, 0, 0, 0)
            getContainerLayout()?.visibility = View.GONE
        }
    }

    private fun requestSearch(offset: Int, lastCal: String) {
        if (isNetworkAvailable(activity)) {
            showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))
            // The thirteen search segments are joined in order, then offset and lastCal, each
            // separated by "/".
            val url =
                (ZenrovelApp.getApiUrl() + "" + "search/advancedsearchv2/" + searchParams!!.getFirstSegment() + "/" + searchParams!!.getSecondSegment() +
                        "/" + searchParams!!.getThirdSegment() + "/" + searchParams!!.getFourthSegment() + "/" + searchParams!!.getFifthSegment() + "/" +
                        searchParams!!.getSixthSegment() + "/" + searchParams!!.getSeventhSegment() + "/" + searchParams!!.getEighthSegment() + "/" +
                        searchParams!!.getNinthSegment() + "/" + searchParams!!.getTenthSegment() + "/" + searchParams!!.getEleventhSegment() + "/" + searchParams!!.getTwelfthSegment()+
                        "/" + searchParams!!.getThirteenthSegment() + "/" + offset + "/" + lastCal)

            request!!.get(url, null, userSession!!.getLoginUserSessionKey())
        } else {
            // Offline, the page step is taken back just as in requestMosaicList.
            rollbackPage()
            showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    override fun showWalkthrough(viewsList: ArrayList<View>, messagesList: ArrayList<String>) {

    }
}
