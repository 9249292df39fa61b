/*
 * Shows the signed-in user's tiles, or the results of an advanced search, in a scrollable grid and
 * in a fifteen-slot animated waterfall, and lets a tile be opened, deleted or added to a mosaic.
 * onResume binds views from the host activity, picks normal or search mode from the
 * "search_object" argument and requests the first page. VolleyHandler answers through onSuccess or
 * onError, which use requestType to pick a handler, and every handler appends to the one tiles
 * list that both the grid adapter and the waterfall read. Paging comes from the scroll listener in
 * the grid and from TileRefreshTimer ticks in the waterfall, both through loadNextPage. onAttach
 * must run before onResume because almost every method dereferences hostActivity and callback, and
 * the timer is cancelled and dropped in onStop and onDetach.
 */
package mytile

import com.zenrovel.mosaic.ZenrovelApp

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.hardware.SensorManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.squareup.picasso.Picasso
import com.squareup.picasso.MemoryPolicy
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.UserAppreciateResponse
import com.zenrovel.mosaic.models.UsersMosaicListModel
import com.zenrovel.mosaic.models.UsersMosaicModel
import com.zenrovel.mosaic.models.WaterFlowRespModel
import com.zenrovel.mosaic.models.WaterFlowResponse
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.AppUtils
import com.zenrovel.mosaic.utilities.RoundedCornersTransformation
import com.zenrovel.mosaic.utilities.ScalableRecyclerView
import com.zenrovel.mosaic.utilities.ShakeDetector

import app.base.ParentFragment
import app.adapters.MyTilesListAdapter
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.codes.DialogType
import app.codes.MyTileApi
import app.codes.NavSection
import app.dralavia.CommonDialogFragment
import app.search.AdvancedSearchModel

import app.listeners.ApiCallback
import listeners.CharInputListener
import app.listeners.ItemClickListener
import listeners.MyTileHost

import java.io.File
import java.util.Random

/**
 * Shows the user's tiles as a grid and as an animated waterfall.
 */
class MyTileFragment : ParentFragment(), View.OnClickListener, ItemClickListener,
    ShakeDetector.ShakeListener, CharInputListener, ApiCallback {
    /**
     * Set in onAttach and cleared in onDetach; onResume, the request methods and the dialog
     * helpers all use it with !!, so they must run while the fragment is attached.
     */
    private var hostActivity: Activity? = null
    /**
     * The host activity cast in onAttach; opening tiles, search, subscription and mosaic actions
     * are all delegated to it.
     */
    private var callback: MyTileHost? = null
    private lateinit var tileRecyclerView: ScalableRecyclerView
    private var gridLayoutManager: GridLayoutManager? = null
    private var tileAdapter: MyTilesListAdapter? = null
    /**
     * Shared list: the grid adapter is built on this same instance, and the waterfall reads and
     * reorders it, so entries 0 to 14 hold the tiles currently shown in the fifteen waterfall
     * slots.
     */
    private val tiles = mutableListOf<WaterFlowRespModel>()
    /**
     * Holds the last first-page response from handleTileResponse; no method in this class reads it
     * back.
     */
    private var currentResponse: WaterFlowResponse? = null
    /**
     * Tiles shown per timer tick; with the value 1, each tick puts one new tile into one random
     * waterfall slot.
     */
    private var numberOfTiles = 1
    /**
     * Remembers the tile whose incomplete-upload dialog is open, so the delete or view result that
     * comes back through onActivityResult knows which tile to act on.
     */
    private var selectedTile: WaterFlowRespModel? = null
    /**
     * Paging flag from the server's nextCall field; while it is 0 neither the scroll listener in
     * normal mode nor the timer asks for another page.
     */
    private var nextCallKey: Int = 0
    /**
     * Total run of one TileRefreshTimer, 1,600,000 ms or about 26.7 minutes, after which onFinish
     * restarts it.
     */
    private var refreshDurationMs: Long = 1600000
    /**
     * Tick spacing of the waterfall timer; 3000 ms unless createRefreshTimer maps the
     * display-speed setting to 5, 7 or 10 seconds.
     */
    private var refreshIntervalMs: Long = 3000
    private var refreshTimer: TileRefreshTimer? = null
    private var shakeDetector: ShakeDetector? = null
    /**
     * Paging dates start from ParentFragment's encoded current timestamp and are overwritten from
     * the created dates of each response's first and last tiles.
     */
    private var lastItemDate: String? = super.currentTimestampEncoded()
    private var firstItemDate: String? = super.currentTimestampEncoded()
    /**
     * Next list index the timer shows; it starts at 15 because indices 0 to 14 already fill the
     * fifteen slots, and the tick wraps it back to 15 when the list runs out.
     */
    private var nextItemIndex = 15
    private var playButton: ImageView? = null
    private var ic_right: ImageView? = null
    private var ic_left: ImageView? = null
    private var ic_middle: ImageView? = null
    private var eighthTileView: ImageView? = null
    private var ninthTileView: ImageView? = null
    private var tenthTileView: ImageView? = null
    private var eleventhTileView: ImageView? = null
    private var twelfthTileView: ImageView? = null
    private var thirteenthTileView: ImageView? = null
    private var fourteenthTileView: ImageView? = null
    private var fifteenthTileView: ImageView? = null
    private var firstTileView: ImageView? = null
    private var secondTileView: ImageView? = null
    private var thirdTileView: ImageView? = null
    private var seventhTileView: ImageView? = null
    private var fourthTileView: ImageView? = null
    private var fifthTileView: ImageView? = null
    private var sixthTileView: ImageView? = null
    private var userSession: SharedPrefDataSupplier? = null
    /**
     * Each warning icon sits over the tile view of the same ordinal and is shown only for a tile
     * whose moved status is 0.
     */
    private var warningIconFirst: ImageView? = null
    private var warningIconSecond: ImageView? = null
    private var warningIconThird: ImageView? = null
    private var warningIconFourth: ImageView? = null
    private var warningIconFifth: ImageView? = null
    private var warningIconSixth: ImageView? = null
    private var warningIconSeventh: ImageView? = null
    private var warningIconEighth: ImageView? = null
    private var warningIconNinth: ImageView? = null
    private var warningIconTenth: ImageView? = null
    private var warningIconEleventh: ImageView? = null
    private var warningIconTwelfth: ImageView? = null
    private var warningIconThirteenth: ImageView? = null
    private var warningIconFourteenth: ImageView? = null
    private var warningIconFifteenth: ImageView? = null
    private var noDataMessage: TextView? = null
    private var apiHelper: VolleyHandler? = null
    /**
     * Type of the request most recently sent; onSuccess parses every reply according to the value
     * held when the reply arrives, so only the latest request type is honoured.
     */
    private var requestType: MyTileApi? = null
    private var mosaicList: MutableList<UsersMosaicListModel>? = null
    /**
     * All tiles gathered across pages, kept as one response object; it is what gets handed to the
     * host when search results or tiles are added to a mosaic.
     */
    private var accumulatedResponse: WaterFlowResponse? = null
    private var searchParams: AdvancedSearchModel? = null
    /**
     * True only when arguments carry a non-null "search_object"; it switches paging to the search
     * URL, changes what the play button does and blocks the idle waterfall.
     */
    private var isSearchMode = false
    /**
     * How many rows before the end of the grid the scroll listener starts loading the next page.
     */
    private val prefetchThreshold = 2
    /**
     * Starts true so the first scroll callback only records the current item count; it goes back
     * to false once the adapter reports more items than lastLoadedCount.
     */
    private var isLoadingMore = true
    private var visibleItemCount = 0
    private var firstVisibleItem = 0
    private var totalItemCount = 0
    /**
     * Item count seen when the last page finished loading; the grid must grow past it before
     * another page can be asked for.
     */
    private var lastLoadedCount = 0
    /**
     * Running offset for scroll paging: it grows by 100 per page in search mode and by 25 in
     * normal mode.
     */
    private var pageOffset = 0
    private var isSelectionMode = false
    /**
     * Offset of the last normal-mode request; the timer also writes its computed offset here
     * before asking for a page.
     */
    private var currentPage = 0
    private lateinit var playContainer: RelativeLayout
    private lateinit var waterfallRootLayout: LinearLayout
    private var isWaterfallMode: Boolean = false
    private var uiHandler: Handler? = null
    private var fadeInAnimation: AlphaAnimation? = null
    private var childFragmentManager: FragmentManager? = null
    private val random = Random()
    /**
     * Slots used lately by pickRandomIndex, kept so that a new tile does not land in a slot that
     * just changed.
     */
    private val recentRandomIndices = mutableListOf<Int>()
    /**
     * Set by the timer before it asks for a page and cleared by onError or by a reply with tiles,
     * so only one timer-driven page request is in flight at a time.
     */
    private var isResponsePending: Boolean = false

    /**
     * Binds the views and loads the first tiles.
     */
    @SuppressLint("WrongViewCast")
    public override fun onResume() {
        // Views are looked up on the host activity, not on this fragment's view, so the ids must
        // exist in the activity's layout. The toolbar fields assigned below are not declared in
        // this class.
        super.onResume()
        noDataMessage = hostActivity!!.findViewById(R.id.tv_no_data_message)
        playContainer = hostActivity!!.findViewById(R.id.rl_play_container)
        playButton = hostActivity!!.findViewById(R.id.iv_play_button)
        toolbar = hostActivity!!.findViewById(R.id.tb_tool_bar)
        titleText = hostActivity!!.findViewById(R.id.tv_tool_bar_header_name)
        ic_right = hostActivity!!.findViewById(R.id.iv_tool_bah_home_icon)
        ic_left = hostActivity!!.findViewById(R.id.iv_tool_bar_search_icon)
        ic_middle = hostActivity!!.findViewById(R.id.iv_tool_bar_camera_icon)
        subtitleText = hostActivity!!.findViewById(R.id.tv_tool_bar_save)
        searchIcon = hostActivity!!.findViewById(R.id.iv_tool_bah_back_icon)
        containerLayout = hostActivity!!.findViewById(R.id.ll_tool_bar_back_container)
        titleText?.text = getString(R.string.tv_tool_bar_zenrovel_my_tile)

        // The fifteen tile views map in order to waterfall slots 0 to 14 in handlePositionData.
        firstTileView = hostActivity!!.findViewById(R.id.iv_first_tile)
        secondTileView = hostActivity!!.findViewById(R.id.iv_second_tile)
        thirdTileView = hostActivity!!.findViewById(R.id.iv_third_tile)
        fourthTileView = hostActivity!!.findViewById(R.id.iv_fourth_tile)
        fifthTileView = hostActivity!!.findViewById(R.id.iv_fifth_tile)
        sixthTileView = hostActivity!!.findViewById(R.id.iv_sixth_tile)
        seventhTileView = hostActivity!!.findViewById(R.id.iv_seventh_tile)
        eighthTileView = hostActivity!!.findViewById(R.id.iv_eighth_tile)
        ninthTileView = hostActivity!!.findViewById(R.id.iv_nineth_tile)
        tenthTileView = hostActivity!!.findViewById(R.id.iv_tenth_tile)
        eleventhTileView = hostActivity!!.findViewById(R.id.iv_eleventh_tile)
        twelfthTileView = hostActivity!!.findViewById(R.id.iv_twelveth_tile)
        thirteenthTileView = hostActivity!!.findViewById(R.id.iv_thirteenth_tile)
        fourteenthTileView = hostActivity!!.findViewById(R.id.iv_fourteenth_tile)
        fifteenthTileView = hostActivity!!.findViewById(R.id.iv_fifteenth_tile)


        warningIconFirst = hostActivity!!.findViewById(R.id.iv_warning_icon_first)
        warningIconSecond = hostActivity!!.findViewById(R.id.iv_warning_icon_second)
        warningIconThird = hostActivity!!.findViewById(R.id.iv_warning_icon_third)
        warningIconFourth = hostActivity!!.findViewById(R.id.iv_warning_icon_fourth)
        warningIconFifth = hostActivity!!.findViewById(R.id.iv_warning_icon_fifth)
        warningIconSixth = hostActivity!!.findViewById(R.id.iv_warning_icon_sixth)
        warningIconSeventh = hostActivity!!.findViewById(R.id.iv_warning_icon_seventh)
        warningIconEighth = hostActivity!!.findViewById(R.id.iv_warning_icon_eighth)
        warningIconNinth = hostActivity!!.findViewById(R.id.iv_warning_icon_nineth)
        warningIconTenth = hostActivity!!.findViewById(R.id.iv_warning_icon_tenth)
        warningIconEleventh = hostActivity!!.findViewById(R.id.iv_warning_icon_eleventh)
        warningIconTwelfth = hostActivity!!.findViewById(R.id.iv_warning_icon_twelve)
        warningIconThirteenth = hostActivity!!.findViewById(R.id.iv_warning_icon_thirteenth)
        warningIconFourteenth = hostActivity!!.findViewById(R.id.iv_warning_icon_fourteenth)
        warningIconFifteenth = hostActivity!!.findViewById(R.id.iv_warning_icon_fifteenth)

        uiHandler = Handler()
        // A new request helper is made on every resume with this fragment as its callback, so
        // replies go to onSuccess and onError.
        apiHelper = VolleyHandler(hostActivity, this)
        childFragmentManager = fragmentManager
        userSession = SharedPrefDataSupplier(hostActivity!!)
        // Passes the current selection mode to the host on each resume; this class never sets
        // isSelectionMode to true.
        callback!!.setSelectionMode(isSelectionMode)
        playContainer!!.visibility = View.VISIBLE
        playButton!!.setOnClickListener(this)
        ic_left?.setOnClickListener(this)

        // Register shake detection
        val sensorManager =
            hostActivity!!.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // A new detector is made and started on every resume; onPause stops it, so shakes are only
        // heard while the fragment is resumed.
        shakeDetector = ShakeDetector(this)
        shakeDetector!!.start(sensorManager)

        val bundle = arguments
        // Search mode needs both the key and a non-null value; a key holding null falls to the
        // normal-mode branch inside.
        if (bundle != null && bundle.containsKey("search_object")) {
            searchParams =
                bundle.getSerializable("search_object") as AdvancedSearchModel?
            if (searchParams != null) {
                playButton!!.setBackgroundResource(R.drawable.add_tile_mosaic)
                isSearchMode = true
                setToolbarMode(true)
                // The title comes from the search service type, compared without case; an unknown
                // type gets the default title, and a search opened from the create-or-edit-mosaic
                // section always gets the search-result title.
                if (searchParams!!.getServiceType() != null) {
                    if (searchParams!!.getServiceType().equals("othertilesuploaded", true)) {
                        titleText?.text = getString(R.string.tv_tool_bar_header_my_tile_others)
                    } else if (searchParams!!.getServiceType().equals("tilesappreciated", true)) {
                        titleText?.text = getString(R.string.tv_tool_bar_header_my_tile_appreciated)
                    } else if (searchParams!!.getServiceType().equals("mosaicscrolltile", true)) {
                        titleText?.text = getString(R.string.tv_tool_bar_header_all_tiles)
                    } else {
                        titleText?.text = getString(R.string.tv_tool_bar_zenrovel_my_tile)
                    }
                    if (searchParams!!.getNavSection() == NavSection.CREATE_EDIT_MOSAIC) {
                        titleText?.text = getString(R.string.tv_tool_bar_header_search_result)
                    }
                } else {
                    titleText?.text = getString(R.string.tv_tool_bar_header_all_tiles)
                }
                // Only an empty list triggers a first request; when tiles survived from an earlier
                // resume, the grid is shown again without reloading.
                if (tiles.isEmpty()) {
                    // First page: offset 0 and the fixed date string, sent without the update flag
                    // so the reply goes to handleTileResponse.
                    requestSearchTiles(0, "1999-01-01", false)
                } else {
                    // This branch runs only after an earlier resume, because tiles are filled only
                    // by replies to requests made here, so tileRecyclerView and
                    // waterfallRootLayout are already bound.
                    showListView(false)
                    setControlsVisible(true)
                }
            } else {
                setToolbarMode(false)
                playButton!!.setBackgroundResource(R.drawable.waterfall_restart_tabbar)
                isSearchMode = false
                if (tiles.isEmpty()) {
                    requestMyTiles(0, "1999-01-01")
                } else {
                    AppLog.info(
                        TAG,
                        "Next Call :: " + nextCallKey + " Notified Date " + lastItemDate + " Last Item " + firstItemDate
                    )
                    showListView(false)
                    setControlsVisible(true)
                }
            }
        } else {
            setToolbarMode(false)
            isSearchMode = false
            if (tiles.isEmpty()) {
                requestMyTiles(0, "1999-01-01")
            } else {
                AppLog.info(
                    TAG,
                    "Next Call :: " + nextCallKey + " Notified Date " + lastItemDate + " Last Item " + firstItemDate
                )
                showListView(false)
                setControlsVisible(true)
            }
        }
        // Initialize list view
        tileRecyclerView = hostActivity!!.findViewById(R.id.rv_my_tile_list)
        // Reads the layout manager still on the recycler view before it is replaced, so the column
        // count from the previous resume carries over when tiles exist; otherwise, or when that
        // manager is null, the grid starts at 3 columns.
        val spanCount = if (tiles.isNotEmpty()) {
            (tileRecyclerView.layoutManager as GridLayoutManager?)?.spanCount ?: 3
        } else 3
        gridLayoutManager = GridLayoutManager(hostActivity, spanCount)
        tileRecyclerView.layoutManager = gridLayoutManager
        // The adapter gets the tiles list itself, so any change to tiles shows up after
        // notifyDataSetChanged without copying.
        tileAdapter = MyTilesListAdapter(hostActivity!!, tiles)
        tileAdapter!!.setListener(this)
        tileRecyclerView.adapter = tileAdapter

        // The host retries a pending upload only when the arguments carry "retry_pending_upload"
        // set to true.
        if (bundle != null && callback != null) {
            if (bundle.containsKey("retry_pending_upload")
                && bundle.getBoolean("retry_pending_upload")
            ) {
                callback!!.retryPendingUpload()
            }
        }
        tileRecyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Worked example: 12 children, 30 items, first visible 16 gives 30 - 12 = 18 <= 16
                // + 2 = 18, so the next page is asked for; at first visible 15 it is 18 <= 17, so
                // nothing happens.
                visibleItemCount = recyclerView.childCount
                totalItemCount = gridLayoutManager!!.itemCount
                firstVisibleItem = gridLayoutManager!!.findFirstVisibleItemPosition()

                // Clears the loading flag once a page has arrived; if a page adds nothing, the
                // count never grows and scrolling asks for no more pages.
                if (isLoadingMore && totalItemCount > lastLoadedCount) {
                    isLoadingMore = false
                    lastLoadedCount = totalItemCount
                }

                // Trigger load more when user nears the end
                if (!isLoadingMore && totalItemCount - visibleItemCount <= firstVisibleItem + prefetchThreshold) {
                    isLoadingMore = true

                    if (isSearchMode) {
                        // Search pages step by 100 and send the created date of the last tile in
                        // the list; an empty list sends nothing.
                        pageOffset += 100
                        if (tiles.size > 0) {
                            val lastItem = tiles[tiles.size - 1]
                            loadNextPage(pageOffset, lastItem.getCreatedDate())
                        }
                    } else {
                        // Normal mode stops paging once the server returns a nextCall of 0.
                        if (nextCallKey != 0) {
                            pageOffset += 25
                            loadNextPage(pageOffset, lastItemDate)
                        }
                    }
                }
            }
        })


        // Waterfall initialization
        waterfallRootLayout = hostActivity!!.findViewById(R.id.rl_waterfall_root)
        uiHandler = Handler()
        apiHelper = VolleyHandler(hostActivity, this)
        userSession = SharedPrefDataSupplier(hostActivity!!)
        // One two-second fade-in animation object is shared by all fifteen slot views.
        fadeInAnimation = AlphaAnimation(0.0f, 1.0f).apply { duration = 2000 }
        currentPage = 0
        // A tap anywhere on the waterfall leads to onClick, which stops the timer and returns to
        // the grid.
        waterfallRootLayout.setOnClickListener(this)
    }

    /**
     * Removes only the first tile with the same id and stops right away, so the loop never steps
     * on after the list has changed. A null tile throws on the first comparison when the list is
     * not empty.
     */
    fun removeTile(tile: WaterFlowRespModel?) {
        for (t in tiles) {
            if (t.getTileId() == tile!!.getTileId()) {
                tiles.remove(t)
                tileAdapter!!.notifyDataSetChanged()
                break
            }
        }
    }
    /**
     * Requests the next page of tiles.
     * @param page the page to load
     * @param lastloadDate the date of the last loaded tile
     */
    fun loadNextPage(page: Int, lastloadDate: String?) {
        // Search mode goes to the search URL with the update flag; normal mode uses the tiles
        // endpoint. In both cases the reply is handled by handleUpdateResponse.
        if (isSearchMode) {
            requestSearchTiles(page, lastloadDate, true)

        } else {
            updateTiles(page, lastloadDate)
        }
    }
    private fun requestSearchTiles(offset: Int, lastLoadDate: String?, isUpdate: Boolean) {
        try {
            if (super.isNetworkAvailable(hostActivity)) {
                // The progress dialog appears only for offset 0, so later pages load without
                // blocking the screen.
                if (offset == 0) super.showProgressDialog(
                    hostActivity,
                    getString(R.string.progress_dialog_loading_message)
                )

                // The update flag decides whether the reply is treated as a first page or an
                // appended page in onSuccess.
                requestType =
                    if (isUpdate) MyTileApi.MY_TILE_API_ENUM_UPDATE_TILES else MyTileApi.MY_TILE_API_ENUM_GET_TILES

                // Build Search URL
                val serviceType = searchParams!!.getServiceType()
                val courseRating = searchParams!!.getCourseRating()
                val foodRating = searchParams!!.getFoodRating()
                val foodClass = searchParams!!.getFoodClass()
                val handicapRating = searchParams!!.getHandicapRating()
                val golfClubId = searchParams!!.getGolfClubId()
                val lowerPriceRange = searchParams!!.getLowerPriceRange()
                val upperPriceRange = searchParams!!.getUpperPriceRange()
                val state = searchParams!!.getState()
                val single = searchParams!!.getSingle()
                val userCheckbox = searchParams!!.getUserCheckbox()
                val country = searchParams!!.getCountry()
                val city = searchParams!!.getCity()

                // Every search field becomes one path segment in a fixed order, followed by offset
                // and date; a null field is written as the text "null" by string concatenation.
                val url = ZenrovelApp.getApiUrl() + "search/advancedsearchv2/" +
                        serviceType + "/" + courseRating + "/" + foodRating + "/" + foodClass + "/" +
                        handicapRating + "/" + golfClubId + "/" + lowerPriceRange + "/" +
                        upperPriceRange + "/" + state + "/" + single + "/" + userCheckbox + "/" +
                        country + "/" + city + "/" + offset + "/" + lastLoadDate

                // The call is asynchronous; the reply arrives later in onSuccess or onError.
                apiHelper!!.get(url, null, userSession!!.getLoginUserSessionKey())

            } else {
                super.showErrorDialog(
                    "",
                    "",
                    DialogType.DIALOG_NETWORK_ERROR
                )
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    /**
     * Search mode hides the home, search and camera icons and shows the back icon and its
     * container, with the action bar's up arrow off; normal mode does the reverse and sets the
     * camera background.
     */
    private fun setToolbarMode(isFullToolbar: Boolean) {
        toolbar?.visibility = View.VISIBLE
        if (isFullToolbar) {
            (hostActivity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            ic_right?.visibility = View.GONE
            ic_left?.visibility = View.GONE
            ic_middle?.visibility = View.GONE
            searchIcon?.visibility = View.VISIBLE
            containerLayout?.visibility = View.VISIBLE
            subtitleText?.visibility = View.GONE
            titleText?.setPadding(0, 0, 0, 0)
        } else {
            (hostActivity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            ic_right?.visibility = View.VISIBLE
            ic_left?.visibility = View.VISIBLE
            ic_middle?.setBackgroundResource(R.drawable.icn_camera)
            ic_middle?.visibility = View.VISIBLE
            searchIcon?.visibility = View.GONE
            subtitleText?.visibility = View.GONE
            titleText?.setPadding(0, 0, 0, 0)
            containerLayout?.visibility = View.GONE
        }
    }

    /**
     * Acts on the button chosen in the incomplete-upload dialog for selectedTile: delete asks the
     * server to remove it, and view opens it with the full list.
     */
    private fun handleDialogResponse(dialogType: DialogType?) {
        try {
            when (dialogType) {
                DialogType.DIALOG_IMAGE_UPLOAD_RESP_DELETE -> if (isNetworkAvailable(hostActivity)) {
                    requestType = MyTileApi.MY_TILE_API_ENUM_DELETE_TILES
                    showProgressDialog(hostActivity, getString(R.string.progress_dialog_loading_message))
                    // The tile id goes in the path; the reply is routed by requestType to
                    // handleDeleteResponse.
                    val url =
                        ZenrovelApp.getApiUrl() + "tiles/deletetile/" + selectedTile!!.getTileId()
                    val userKey = userSession!!.getLoginUserSessionKey()!!
                    apiHelper!!.delete(url, null, userKey)
                } else {
                    super.showErrorDialog(
                        "",
                        "",
                        DialogType.DIALOG_NETWORK_ERROR
                    )
                }

                DialogType.DIALOG_IMAGE_UPLOAD_RESP_VIEW -> callback!!.openDralaVia(selectedTile, tiles)
                else -> {
                    //no-op
                }
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)

        }
    }

    /**
     * Positions beyond the list size are ignored.
     */
    override fun onItemClick(view: View?, position: Int) {
        if (position < tiles.size) {
            onTileClicked(tiles[position])
        }
    }

    /**
     * Opens an uploaded tile, or asks about a tile whose upload is incomplete.
     * @param tile the tile that was clicked
     */
    fun onTileClicked(tile: WaterFlowRespModel?) {
        if (tile != null) {
            try {
                // A moved status of 1 opens the tile in the viewer with the whole list; any other
                // value is handled by the incomplete-upload dialog.
                if (tile.getMovedStatus() == 1) {
                    callback!!.openDralaVia(tile, tiles)
                } else {
                    // Stored before the dialog opens because its result arrives later in
                    // onActivityResult with no tile attached.
                    selectedTile = tile
                    val title = getString(R.string.dialog_validation_error_header)
                    val message = getString(R.string.dialog_image_upload_incomplete_message)
                    showImageUploadIncomplete(title, message)
                }
            } catch (e: Exception) {
                AppLog.logException(TAG, e)
            }
        }
    }

    /**
     * Refreshes the list
     */
    private fun refreshList() {
        notifyDataChanged()
    }
    /**
     * Handles the play button, a tap on the waterfall and the toolbar search icon; any exception
     * is logged and swallowed.
     */
    override fun onClick(v: View) {
        try {
            when (v.id) {
                R.id.iv_play_button -> {
                    AppLog.debug(TAG, "Play button clicked")
                    if (isSearchMode) {
                        // Search results meant for a mosaic first show an OK/Cancel dialog;
                        // onConfirm then passes them to the host.
                        if (searchParams!!.isForMosaic()) {
                            val title = getString(R.string.dialog_validation_error_header)
                            val message = getString(R.string.dialog_add_search_tiles_to_mosaic_message)
                            showErrorDialog(title, message, DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL)
                        } else if (userSession!!.getInAppSubscriptionStatus() == 1 || userSession!!.getWalkthroughRunning()) {
                            requestMosaicList()
                        } else {
                            callback!!.openSubscription()
                        }
                    } else {
                        // Outside search mode the play button starts or restarts the waterfall.
                        reloadWaterfall()
                    }
                }

                R.id.rl_waterfall_root -> {
                    // The timer is cancelled but kept, so startRefreshTimer can reuse it when the
                    // waterfall opens again.
                    refreshTimer?.cancel()
                    AppLog.debug(TAG, "Onclick rl_waterfall_root")
                    showListFromWaterfall()
                }

                R.id.iv_tool_bar_search_icon -> {
                    AppLog.info(TAG, "Search Icon Clicked:::")
                    if (callback != null) {
                        callback!!.openSearch()
                    } else {
                        (activity as MyTileHost).openSearch()
                    }
                }
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    /**
     * Switches to the grid by hiding the waterfall and redraws the adapter when there is data.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun showListView(scrollToTop: Boolean) {
        try {
            AppLog.debug(TAG, "loadListFragment")
            isWaterfallMode = false
            waterfallRootLayout.visibility = View.GONE
            tileRecyclerView.visibility = View.VISIBLE
            refreshListIfNotEmpty()
            if (scrollToTop) {
                // Scroll to top
                tileRecyclerView.scrollToPosition(0)
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    /**
     * Each start resets nextItemIndex to 15, so the waterfall resumes with the first tile that is
     * not yet on screen.
     */
    private fun startRefreshTimer() {
        try {
            nextItemIndex = 15
            if (refreshTimer == null) {
                createRefreshTimer()
            } else {
                try {
                    // An existing timer is cancelled first; start then runs the countdown again
                    // from its full duration.
                    refreshTimer!!.cancel()
                } catch (e: Exception) {
                    // ignored
                }
            }
            AppLog.debug(TAG, "handleMyTileData: mTimer.start()called")
            refreshTimer!!.start()
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    /**
     * @param position Position for adding the data
     * @param random index of the waterfall tile view to show it in
     * @param doAnimation Do animation, if list is not empty
     */
    private fun handlePositionData(position: Int, random: Int, doAnimation: Boolean) {
        AppLog.info(
            TAG,
            "handlePositionData : position " + position + " randomNum " + random + " Time  " + System.currentTimeMillis()
        )
        try {
            // Returns early when the position is past the list or the tile has no medium path, so
            // nothing is drawn and the slot keeps its old image.
            if (position >= tiles.size) {
                return
            }
            val tile = tiles[position]
            if (tile.getMediumPath() == null) return

            val imgUrl = tile.getMediumPath()
            val isMoved =
                tiles[position].getMovedStatus() == 0 // Moved status 0 means the tile is not uploaded to the server yet

            var imageFile: File? = null

            // If tile is not uploaded to server then show tile from local file path
            if (isMoved) {
                // For a tile not yet on the server, the local file is looked up in the app's files
                // directory under the name AppUtils.getImageFileName gives for its tile id. A
                // missing file leaves imageFile null, so loadTileImage shows the tile_bg drawable.
                val currentActivity = activity
                val fileName = if (currentActivity != null) {
                    AppUtils.getImageFileName(
                        currentActivity,
                        tiles[position].getTileId()!!
                    )
                } else null

                imageFile = File(requireActivity().filesDir, fileName)
                if (!imageFile.exists()) {
                    imageFile = null
                }
            }

            // The random value picks the slot: 0 to 14 map to the first to fifteenth tile views
            // and warning icons. Any other value draws nothing but still swaps below.
            when (random) {
                0 -> {
                    startTileAnimation(firstTileView)
                    loadTileImage(imgUrl, isMoved, firstTileView, warningIconFirst, imageFile)
                }

                1 -> {
                    startTileAnimation(secondTileView)
                    loadTileImage(imgUrl, isMoved, secondTileView, warningIconSecond, imageFile)
                }

                2 -> {
                    startTileAnimation(thirdTileView)
                    loadTileImage(imgUrl, isMoved, thirdTileView, warningIconThird, imageFile)
                }

                3 -> {
                    startTileAnimation(fourthTileView)
                    loadTileImage(imgUrl, isMoved, fourthTileView, warningIconFourth, imageFile)
                }

                4 -> {
                    startTileAnimation(fifthTileView)
                    loadTileImage(imgUrl, isMoved, fifthTileView, warningIconFifth, imageFile)
                }

                5 -> {
                    startTileAnimation(sixthTileView)
                    loadTileImage(imgUrl, isMoved, sixthTileView, warningIconSixth, imageFile)
                }

                6 -> {
                    startTileAnimation(seventhTileView)
                    loadTileImage(imgUrl, isMoved, seventhTileView, warningIconSeventh, imageFile)
                }

                7 -> {
                    startTileAnimation(eighthTileView)
                    loadTileImage(imgUrl, isMoved, eighthTileView, warningIconEighth, imageFile)
                }

                8 -> {
                    startTileAnimation(ninthTileView)
                    loadTileImage(imgUrl, isMoved, ninthTileView, warningIconNinth, imageFile)
                }

                9 -> {
                    startTileAnimation(tenthTileView)
                    loadTileImage(imgUrl, isMoved, tenthTileView, warningIconTenth, imageFile)
                }

                10 -> {
                    startTileAnimation(eleventhTileView)
                    loadTileImage(imgUrl, isMoved, eleventhTileView, warningIconEleventh, imageFile)
                }

                11 -> {
                    startTileAnimation(twelfthTileView)
                    loadTileImage(imgUrl, isMoved, twelfthTileView, warningIconTwelfth, imageFile)
                }

                12 -> {
                    startTileAnimation(thirteenthTileView)
                    loadTileImage(
                        imgUrl,
                        isMoved,
                        thirteenthTileView,
                        warningIconThirteenth,
                        imageFile
                    )
                }

                13 -> {
                    startTileAnimation(fourteenthTileView)
                    loadTileImage(
                        imgUrl,
                        isMoved,
                        fourteenthTileView,
                        warningIconFourteenth,
                        imageFile
                    )
                }

                14 -> {
                    startTileAnimation(fifteenthTileView)
                    loadTileImage(
                        imgUrl,
                        isMoved,
                        fifteenthTileView,
                        warningIconFifteenth,
                        imageFile
                    )
                }
            }

            // Swap tiles in list
            val model1 = tiles[position]
            // After the swap, list entry random holds the tile just drawn in slot random, and the
            // tile it replaced moves to position, where a later tick brings it back.
            val model2 = tiles[random]
            tiles[position] = model2
            tiles[random] = model1
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }
    /**
     * Draws one tile into a slot. A null or empty URL draws nothing, so the view keeps its
     * previous image.
     */
    private fun loadTileImage(imgUrl: String?, isMoved: Boolean, view: ImageView?, warningIcon: ImageView?, imageFile: File?) {
        try {
            if (imgUrl != null && imgUrl.isNotEmpty()) {
                // isMoved here is true when the moved status is 0; such tiles get the warning icon
                // and come from the local file, or from tile_bg when there is no file.
                if (isMoved) {
                    warningIcon!!.visibility = View.VISIBLE
                    val drawable = BitmapDrawable(resources, AppUtils.getBitmap())
                    if (imageFile != null) {
                        Picasso.with(hostActivity)
                            .load(imageFile)
                            .placeholder(R.drawable.tile_bg)
                            .transform(RoundedCornersTransformation(10, 0))
                            .into(view)
                    } else {
                        Picasso.with(hostActivity)
                            .load(R.drawable.tile_bg)
                            .transform(RoundedCornersTransformation(10, 0))
                            .into(view)
                    }
                } else {
                    warningIcon!!.visibility = View.GONE
                    // An uploaded tile loads from its URL with NO_CACHE, so Picasso skips its
                    // memory cache and each redraw fetches the image again.
                    Picasso.with(hostActivity)
                        .load(imgUrl)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .placeholder(R.drawable.tile_bg)
                        .transform(RoundedCornersTransformation(10, 0))
                        .into(view)
                }
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    /**
     * Parses the JSON text of the reply into the model that matches requestType; a null model for
     * the mosaic list is ignored, and parse failures are logged.
     */
    override fun onSuccess(response: Any?) {
        try {
            AppLog.info(TAG , "Resp Msg success $response")
            dismissProgressDialog()

            val gson = GsonBuilder().create()
            // A first page goes to handleTileResponse and later pages go to handleUpdateResponse.
            if (requestType == MyTileApi.MY_TILE_API_ENUM_GET_TILES) {
                dismissProgressDialog()
                handleTileResponse(gson.fromJson(response.toString(), WaterFlowResponse::class.java))
            } else if (requestType == MyTileApi.MY_TILE_API_ENUM_UPDATE_TILES) {
                handleUpdateResponse(gson.fromJson(response.toString(), WaterFlowResponse::class.java))
            } else if (requestType == MyTileApi.MY_TILE_API_ENUM_DELETE_TILES) {
                dismissProgressDialog()
                handleDeleteResponse(gson.fromJson(response.toString(), UserAppreciateResponse::class.java))
            } else if (requestType == MyTileApi.MY_TILE_API_ENUM_GET_MOSAIC_LIST) {
                val model = gson.fromJson(response.toString(), UsersMosaicModel::class.java)
                if (model != null) {
                    handleMosaicList(model)
                }
            }
        } catch (e: Exception) {
            AppLog.logException(TAG , e)
        }
    }

    /**
     * Every failure closes the progress dialog, but only a failed delete tells the user.
     */
    override fun onError(error: VolleyError?) {
        try {
            dismissProgressDialog()
            // Server error
            AppLog.verbose(TAG, "Resp Msg error $error")
            // A failed page request no longer blocks the waterfall from asking again.
            setResponsePending(false)
            if (requestType == MyTileApi.MY_TILE_API_ENUM_DELETE_TILES) {
                val title = getString(R.string.dialog_validation_error_header)
                val message = getString(R.string.dialog_error_common_error_message)
                showErrorDialog(title, message, DialogType.DIALOG_VALIDATION_ERROR)
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    /**
     * Draws list entries 0 to 14 into slots 0 to 14 without moving them. The timer starts only
     * when a sixteenth tile exists, so with 15 or fewer tiles the waterfall stays still.
     */
    private fun handleMyTileData() {
        val totalTiles = tiles.size
        AppLog.debug(TAG, "handleMyTileDataWithoutAnimation=$totalTiles")
        try {
            for (i in tiles.indices) {
                if (i >= 15) {
                    AppLog.debug(TAG, "calling handleMyTileData()")
                    startRefreshTimer()
                    break
                }
                handlePositionData(i, i, false)
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    /**
     * The timer is cancelled and dropped so no tick runs after the activity is gone.
     */
    override fun onDetach() {
        super.onDetach()
        hostActivity = null
        callback = null
        if (refreshTimer != null) {
            refreshTimer!!.cancel()
            refreshTimer = null
        }
    }

    /**
     * Casting to MyTileHost throws if the host activity does not implement it.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        hostActivity = activity
        callback = activity as MyTileHost
    }
    /**
     * Success code 1 removes selectedTile from the list; anything else, including a null reply,
     * shows the common error dialog.
     */
    private fun handleDeleteResponse(response: UserAppreciateResponse?) {
        try {
            if (response != null && response.getSuccess() == 1) {
                removeTile(selectedTile)
            } else {
                val title = getString(R.string.dialog_validation_error_header)
                val message = getString(R.string.dialog_error_common_error_message)
                super.showErrorDialog(title, message, DialogType.DIALOG_VALIDATION_ERROR)
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    /**
     * Only the shake detector stops here; the timer keeps running until onStop.
     */
    override fun onPause() {
        super.onPause()
        shakeDetector?.stop()
    }

    /**
     * Dropping the timer means the next startRefreshTimer builds a new one and reads the
     * display-speed setting again.
     */
    override fun onStop() {
        super.onStop()
        if (refreshTimer != null) {
            refreshTimer!!.cancel()
            refreshTimer = null
        }
    }

    /**
     * Handles incoming response data
     * @param response the response data
     */
    fun handleTileResponse(response: WaterFlowResponse?) {
        // Handles the first page. Only a success code of 1 is processed; any other reply is
        // ignored silently.
        try {
            if (response != null && response.getSuccess() == 1) {
                // An empty first page hides the play button and shows the no-data message only
                // when nothing was loaded before; the paging state is left unchanged.
                if (response.getTiles() == null || response.getTiles()!!.isEmpty() || response.getTiles()!!.size <= 0) {
                    if (tiles.isEmpty()) {
                        playButton!!.visibility = View.INVISIBLE
                        noDataMessage!!.visibility = View.VISIBLE
                    }
                    return
                }
                // The first page becomes the start of accumulatedResponse, which
                // handleUpdateResponse later extends.
                accumulatedResponse = response
                currentResponse = response

                // Append new tiles to the list
                tiles.addAll(response.getTiles()!!)

                // In waterfall mode the grid is not brought forward, so a reply does not pull the
                // user out of the animation.
                if (!isWaterfallMode) {
                    showListView(false)
                    setControlsVisible(true)
                }

                // Update pagination info
                nextCallKey = response.getNextCall()
                AppLog.verbose(TAG, "Next Call===>$nextCallKey")
                // For a first page, lastItemDate takes the created date of the first tile and
                // firstItemDate that of the last tile; a null date throws and is logged.
                lastItemDate = response.getTiles()!![0].getCreatedDate()!!
                firstItemDate = response.getTiles()!![response.getTiles()!!.size - 1].getCreatedDate()!!
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    /**
     * Handles each later page. A reply with no tiles changes nothing, and it does not clear the
     * pending flag either.
     */
    fun handleUpdateResponse(response: WaterFlowResponse?) {
        if (response != null && response.getTiles() != null && response.getTiles()!!.size > 0) {
            nextCallKey = response.getNextCall()
            AppLog.verbose(TAG, "Next Call===>$nextCallKey")
            // For later pages the dates are taken the other way round: lastItemDate from the last
            // tile and firstItemDate from the first.
            lastItemDate = response.getTiles()!![response.getTiles()!!.size - 1].getCreatedDate()!!
            firstItemDate = response.getTiles()!![0].getCreatedDate()!!
            tiles.addAll(response.getTiles()!!)
            // Later pages are merged into accumulatedResponse, taking the reply itself when there
            // is none yet or giving it this reply's tile list when it has none.
            if (accumulatedResponse == null) {
                accumulatedResponse = response
            } else {
                if (accumulatedResponse!!.getTiles() != null) {
                    accumulatedResponse!!.getTiles()!!.addAll(response.getTiles()!!)
                }else{
                    accumulatedResponse!!.setTiles(response.getTiles())
                }
            }
            // Clearing the flag lets the timer ask for another page on a later tick.
            setResponsePending(false)
            if (!isWaterfallMode) {
                // The grid is redrawn only when it is visible; in waterfall mode the new tiles
                // wait in the list for the timer.
                notifyDataChanged()
            }
        }
    }

    fun isResponsePending(): Boolean {
        return isResponsePending
    }

    fun setResponsePending(responsePending: Boolean) {
        isResponsePending = responsePending
    }

    /**
     * Hands all gathered tiles and the search parameters to the host for adding to a mosaic.
     */
    override fun onConfirm() {
        AppLog.info(TAG,"Ok Clicked:::")
        callback!!.addSearchTilesToMosaic(accumulatedResponse, searchParams)
    }

    override fun onAction(action: Int) {}

    /**
     * Shuffles the objects of the list, and redraws
     */
    fun shuffleTiles() {
        // Shuffling reorders the shared list, so onto the views of the waterfall it would break
        // the match between entries 0 to 14 and what is on screen. onShake calls it only outside
        // waterfall mode.
        if (tiles.isNotEmpty()) {
            AppLog.debug("MileTiles", "Shake detected:List shuffled")
            tiles.shuffle()
            notifyDataChanged()
        }
    }
    /**
     * Shows the user's mosaic names in list order; the chosen name comes back through
     * onActivityResult with REQUEST_CODE_SPINNER_DIALOG.
     */
    private fun showSpinnerDialog() {
        val items = ArrayList<String?>()
        for (model in mosaicList!!) {
            items.add(model.getMosaicName())
        }
        val bundle = Bundle()
        bundle.putSerializable("current_dialog_enum", DialogType.DIALOG_SPINNER_LIST)
        bundle.putString("current_dialog_message", "")
        bundle.putString("current_dialog_header", "")
        bundle.putStringArrayList("array", items)
        showDialogFragment(bundle, REQUEST_CODE_SPINNER_DIALOG)
    }

    /**
     * Asks for the names of the user's mosaics; the reply is routed by requestType to
     * handleMosaicList.
     */
    private fun requestMosaicList() {
        if (isNetworkAvailable(hostActivity)) {
            showProgressDialog(
                hostActivity,
                ""
            )
            requestType = MyTileApi.MY_TILE_API_ENUM_GET_MOSAIC_LIST
            val url = ZenrovelApp.getApiUrl() + "mosaic/getusersmosaicsnamelist"
            val userKey = userSession!!.getLoginUserSessionKey()
            apiHelper!!.get(url, null, userKey)
        } else {
            showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * A successful reply with at least one mosaic opens the picker; failure and an empty list both
     * show the same no-mosaic message.
     */
    private fun handleMosaicList(username: UsersMosaicModel) {
        if (username.getSuccess() == 1) {
            mosaicList = username.getMosaics()
            if (mosaicList != null && !mosaicList!!.isEmpty()) {
                showSpinnerDialog()
            } else {
                val title = getString(R.string.dialog_validation_error_header)
                val message = getString(R.string.dialog_tile_det_mosaic_no_message)
                showErrorDialog(title, message, DialogType.DIALOG_VALIDATION_ERROR)
            }
        } else {
            val title = getString(R.string.dialog_validation_error_header)
            val message = getString(R.string.dialog_tile_det_mosaic_no_message)
            showErrorDialog(title, message, DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    /**
     * Returns a slot from 0 to 14 that is not among the recent picks.
     */
    private fun pickRandomIndex(): Int {
        var random = this.random.nextInt(MAX_TILE_COUNT)
        if (recentRandomIndices.size >= MAX_TILE_COUNT) {
            // When the history reaches 15, the 9 oldest picks are dropped and the 6 newest kept.
            // The history therefore never holds all 15 slots, and the loop below always finds a
            // free one.
            recentRandomIndices.subList(0, 9).clear()
        }
        while (recentRandomIndices.contains(random)) {
            random = this.random.nextInt(MAX_TILE_COUNT)
        }
        recentRandomIndices.add(random)
        return random
    }

    /**
     * Matches the chosen name against the mosaic list without case and takes the first match, so
     * duplicate names resolve to the earliest mosaic; no match does nothing.
     */
    private fun selectMosaicByName(mosaicName: String?) {
        var selectedId = -1
        for (model in mosaicList!!) {
            val name = model.getMosaicName()
            if (name.equals(mosaicName, true)) {
                selectedId = model.getMosaicId()
                break
            }
        }
        if (selectedId != -1) {
            callback!!.addTilesToMosaic(selectedId, accumulatedResponse)
        }
    }

    /**
     * Opens the incomplete-upload dialog; its choice returns through onActivityResult with
     * REQUEST_CODE_MY_TILE_DETAIL.
     */
    private fun showImageUploadIncomplete(title: String?, message: String?) {
        try {
            val bundle = Bundle()
            bundle.putSerializable("current_dialog_enum", DialogType.DIALOG_IMAGE_UPLOAD_INCOMPLTE)
            bundle.putString("current_dialog_message", message)
            bundle.putString("current_dialog_header", title)
            showDialogFragment(bundle, REQUEST_CODE_MY_TILE_DETAIL)
        } catch (e: Exception) {
            AppLog.logException(TAG, e)

        }
    }

    /**
     * Setting this fragment as target with the request code is what sends the dialog's result to
     * onActivityResult here.
     */
    private fun showDialogFragment(bundle: Bundle, requestCode: Int) {
        val dialogFragment = CommonDialogFragment()
        dialogFragment.setTargetFragment(this, requestCode)
        dialogFragment.arguments = bundle
        val fragmentTransaction = requireFragmentManager().beginTransaction()
        fragmentTransaction.add(dialogFragment, "")
        fragmentTransaction.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Always call the super method first
        super.onActivityResult(requestCode, resultCode, data)

        try {
            // Acts only on RESULT_OK. Detail-dialog results carry the chosen DialogType, and
            // picker results carry the chosen name under "value".
            if (requestCode == REQUEST_CODE_MY_TILE_DETAIL && resultCode == Activity.RESULT_OK) {
                val dialogType = data!!.extras!!.getSerializable("current_dialog_enum") as DialogType?
                handleDialogResponse(dialogType)
            } else if (requestCode == REQUEST_CODE_SPINNER_DIALOG && resultCode == Activity.RESULT_OK) {
                data!!.extras?.let { bundle ->
                    selectMosaicByName(bundle.getString("value"))
                }
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_new_my_tile, container, false)
    }

    /**
     * Builds a new timer with the current duration and the interval read from the display-speed
     * setting; a null or unknown setting keeps the interval it had before.
     */
    private fun createRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer!!.cancel()
        }
        val refreshSpeed = userSession!!.getSettingsDispSpeedDelay()
        if (refreshSpeed != null) {
            when (refreshSpeed) {
                "3 sec" -> refreshIntervalMs = 3000
                "5 sec" -> refreshIntervalMs = 5000
                "7 sec" -> refreshIntervalMs = 7000
                "10 sec" -> refreshIntervalMs = 10000
                else -> {}
            }
        }
        refreshTimer = TileRefreshTimer(refreshDurationMs, refreshIntervalMs)
    }

    /**
     * Each tick may ask for the next page and then draws the next list tile into a random slot; at
     * the end of its run the timer restarts through resetTimer.
     */
    private inner class TileRefreshTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            resetTimer()
        }

        override fun onTick(millisUntilFinished: Long) {
            try {
                if (tiles != null) {
                    AppLog.info(
                        TAG,
                        "TICK ::: List Size ===" + tiles.size + " NEXT_ITEM ===" + nextItemIndex + "  NUMBER_OF_TILE ===>" + numberOfTiles
                    )
                    // Asks for more when the list has fewer than two tiles ahead of nextItemIndex
                    // and no timer request is pending.
                    if (tiles.size < nextItemIndex + numberOfTiles * 2 && !isResponsePending()) {
                        // Integer division makes numberOfTiles * 2 / 25 equal 0 for one tile per
                        // tick. At nextItemIndex 29, nextPage is 29 and the offset sent is (29 +
                        // 1) * 25 = 750, with firstItemDate.
                        val nextPage = nextItemIndex + numberOfTiles * 2 / 25
                        currentPage = (nextPage + 1) * 25
                        if (nextCallKey != 0) {
                            setResponsePending(true)
                            loadNextPage(currentPage, firstItemDate)
                        }
                    }
                    for (i in 1..numberOfTiles) {
                        // Start over once the list runs out of tiles
                        if (tiles.size < nextItemIndex + i) {
                            // Example: with 20 tiles and nextItemIndex 20, the check 20 < 21 sends
                            // the index back to 15, the first tile not on screen at the start.
                            nextItemIndex = 15
                        }

                        // The index is used and then incremented, so the next tick moves on to the
                        // following tile.
                        handlePositionData(nextItemIndex++, pickRandomIndex(), true)
                    }
                }
            } catch (e: Exception) {
                AppLog.logException(TAG, e)

            }
        }
    }
    /**
     * When the run ends, the timer is replaced with one of the same duration and interval, without
     * reading the setting again, and then started.
     */
    private fun resetTimer() {
        AppLog.debug(TAG, "resetTimer():: calling handleMyTileData()")
        if (refreshTimer != null) {
            refreshTimer!!.cancel()
            refreshTimer = null
            refreshTimer = TileRefreshTimer(refreshDurationMs, refreshIntervalMs)
        }
        startRefreshTimer()
    }

    /**
     * Shows the waterfall and hides the toolbar and play controls so the tiles fill the screen.
     */
    private fun reloadWaterfall() {
        try {
            showWaterfallView()
            setControlsVisible(false)
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun notifyDataChanged() {
        tileAdapter!!.notifyDataSetChanged() // Notify RecyclerView that data changed
    }
    /**
     * Asks for a later page with no progress dialog; the reply goes through handleUpdateResponse.
     */
    private fun updateTiles( offset: Int, loadDate: String?) {
        if (isNetworkAvailable(hostActivity)) {
            currentPage = offset
            requestType = MyTileApi.MY_TILE_API_ENUM_UPDATE_TILES
            val url = ZenrovelApp.getApiUrl() + "tiles/getmytiles/$offset/$loadDate"
            apiHelper!!.get(url, null, userSession!!.getLoginUserSessionKey())
        } else {
            if (hostActivity != null) {
                showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
            }
        }
    }

    /**
     * Asks for the first page behind a progress dialog; the reply goes through handleTileResponse.
     */
    private fun requestMyTiles(offset: Int, loadDate: String?) {
        try {
            if (isNetworkAvailable(hostActivity)) {
                currentPage = offset
                requestType = MyTileApi.MY_TILE_API_ENUM_GET_TILES
                showProgressDialog(hostActivity, "")
                val url = ZenrovelApp.getApiUrl() + "tiles/getmytiles/$offset/$loadDate"
                apiHelper!!.get(url, null, userSession!!.getLoginUserSessionKey())
            } else {
                if (hostActivity != null) {
                    showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
                }
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    /**
     * Leaves the waterfall for the grid at its top and brings the toolbar and play controls back.
     */
    fun showListFromWaterfall() {
        try {
            showListView(true)// set true for scroll to top first item when new tiles add to list
            setControlsVisible(true)
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    private fun setControlsVisible(visible: Boolean) {
        try {
            if (visible) {
                toolbar?.visibility = View.VISIBLE
                playContainer!!.visibility = View.VISIBLE
            } else {
                toolbar?.visibility = View.GONE
                playContainer!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }


    /**
     * Redraws the grid only when there are tiles; an empty list leaves the adapter as it is.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun refreshListIfNotEmpty() {
        if (tiles.isNotEmpty()) {
            refreshList()
        }
    }
    /**
     * An empty list shows empty slots and does not start the timer.
     */
    private fun showWaterfallTiles() {
        try {
            if (tiles.isNotEmpty()) {
                handleMyTileData()
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }
    /**
     * The mode flag is set before the tiles are drawn, so replies that arrive meanwhile do not
     * bring the grid back.
     */
    private fun showWaterfallView() {
        try {
            AppLog.debug(TAG, "Load water fall fragment")
            isWaterfallMode = true
            tileRecyclerView.visibility = View.GONE
            waterfallRootLayout.visibility = View.VISIBLE
            showWaterfallTiles()
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    /**
     * Fades the slot view in over two seconds before its new image is loaded into it.
     */
    private fun startTileAnimation(view: ImageView?) {
        try {
            view!!.setAnimation(fadeInAnimation)
            view.startAnimation(fadeInAnimation)
        } catch (e: Exception) {
            AppLog.logException(TAG, e)

        }
    }

    /**
     * Opens the waterfall by itself after inactivity, but only from the normal-mode grid, never
     * during the walkthrough, and not while the keyboard is taking text.
     */
    override fun onUserIdle() {
        try {
            if (userSession!!.getWalkthroughRunning()) {
                return
            }
            if (!isWaterfallMode && !isSearchMode) {
                // Check if keyboard is open. Don't proceed if keyboard is open
                val currentActivity =
                    hostActivity
                        ?: return
                val inputManager =
                    currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                val isAcceptingText = inputManager.isAcceptingText
                // Text field active, so do nothing
                if (isAcceptingText) {
                    return
                }
                reloadWaterfall()
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    /**
     * Shuffles only when the shake-shuffle setting is on and the grid is showing.
     */
    override fun onShake() {
        try {
            AppLog.debug("MyTiles", "Hear shake")
            if (userSession != null) {
                if (userSession!!.getSettingsDispShakeShuffle()) {
                    if (!isWaterfallMode) {
                        // shuffle
                        shuffleTiles()
                    }
                }
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    override fun onCharInput(resultCode: Int) {
        // No-op
    }

    companion object {
        private const val TAG = "NewMyTileFragment"
        private const val REQUEST_CODE_MY_TILE_DETAIL = 10023
        /**
         * Number of waterfall slots; pickRandomIndex draws from 0 up to this value minus one.
         */
        private const val MAX_TILE_COUNT = 15
        private const val REQUEST_CODE_SPINNER_DIALOG = 10021
    }
}
