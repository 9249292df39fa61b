/*
 * Shows a feed of image tiles from the server in two modes: a scrolling three-column grid, and an
 * animated board of fifteen image views where a countdown timer fades tiles into random slots. On
 * each resume the views are bound and the setup method either requests the first page or shows the
 * grid for tiles already held. The grid adapter and the board share one tiles list. Responses are
 * parsed with Gson and routed by isFetchingUpdate: the first load switches to the animated board,
 * while later pages are appended and refresh the grid only in list mode. The timer lives in the
 * companion object, so onStop and onDetach cancel and clear it, and onStart or the play flow
 * builds a new one.
 */
package app.waterfall

import com.zenrovel.mosaic.ZenrovelApp

import android.app.Activity
import android.content.Context
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.WaterfallAdapter
import app.base.ParentFragment
import app.codes.DialogType
import app.listeners.ApiCallback
import app.listeners.ItemClickListener
import app.listeners.WalkthroughListener
import app.listeners.WaterfallNavigator
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.walkthrough.WalkthroughHelper
import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.squareup.picasso.Picasso
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.activities.MainActivity
import com.zenrovel.mosaic.models.WaterFlowNewResp
import com.zenrovel.mosaic.models.WaterFlowRespModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.CountdownTimer
import com.zenrovel.mosaic.utilities.RoundedCornersTransformation
import com.zenrovel.mosaic.utilities.ScalableRecyclerView
import com.zenrovel.mosaic.utilities.ShakeDetector
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Collections
import java.util.Random

/**
 * Implements the click, network, grid item, shake and walkthrough callbacks itself, so this one
 * instance is registered with each of those sources.
 */
class NewWaterfallFragment :
    ParentFragment(),
    View.OnClickListener,
    ApiCallback,
    ItemClickListener,
    ShakeDetector.ShakeListener,
    WalkthroughListener {

    /**
     * Draws the board slot indexes in nextRandomTileIndex; pickRandomUnusedIndex makes its own
     * Random on each call instead.
     */
    private val random = Random()

    /**
     * Walkthrough views and their messages, kept in matching order. onCreateView fills them.
     * onBackPressed treats a non-empty list as the sign that the second walkthrough is still to be
     * shown, and then clears both lists.
     */
    private val tutorialViews = ArrayList<View>()
    private val tutorialMessages = ArrayList<String>()

    /**
     * Interval between timer ticks in milliseconds. setTimerSpeed overwrites it from the speed
     * setting, and an unrecognised setting keeps the previous value, which starts at 3000.
     */
    private var TICK_DELAY: Long = 3000L
    /**
     * Length in milliseconds of one timer run; when it ends, resetTimer builds a replacement so
     * the board keeps changing.
     */
    private val TOTAL_DURATION: Long = 1600000L

    /**
     * How many tiles each tick feeds into the board, 1 to 5 from readNumberOfTiles; onTimerTick
     * also uses it to decide how far ahead to prefetch.
     */
    private var NUMBER_OF_TILE: Int = 1

    private var apiRequester: VolleyHandler? = null
    private var shakeDetector: ShakeDetector? = null

    /**
     * Number of items from the end of the grid at which the scroll listener asks for the next
     * page.
     */
    private val visibleThreshold = 2

    /**
     * Tile indexes already received for ordinary and for appreciated tiles; buildTileIndexes and
     * buildAppreciatedIndexes draw new indexes that avoid them, so the same index is not asked for
     * twice.
     */
    private val tileIndexPool = ArrayList<Int>()
    private val appreciatedIndexPool = ArrayList<Int>()
    /**
     * Recently used board slots, oldest first, so that picks in nextRandomTileIndex do not land on
     * a slot used in the last few picks.
     */
    private val shownTileIndexes = ArrayList<Int>()

    /**
     * Draws values in 0 until max, recursing until it finds one that is in neither list. It only
     * ends if such a value exists, so buildTileIndexes and buildAppreciatedIndexes check for a
     * free value before each call.
     */
    private fun pickRandomUnusedIndex(list: ArrayList<Int>, max: Int, exclude: ArrayList<Int>): Int {
        val index = Random().nextInt(max)
        return if (exclude.contains(index) || list.contains(index)) {
            pickRandomUnusedIndex(list, max, exclude)
        } else {
            index
        }
    }

    /**
     * Maps the tile-count setting "1" through "5" to 1 through 5; null or any other text gives 1.
     */
    private fun readNumberOfTiles(): Int {
        val configuredTiles = appSettings!!.getSettingsDispTileNo()
        return if (configuredTiles == null || configuredTiles.equals("1", ignoreCase = true)) {
            1
        } else if (configuredTiles.equals("2", ignoreCase = true)) {
            2
        } else if (configuredTiles.equals("3", ignoreCase = true)) {
            3
        } else if (configuredTiles.equals("4", ignoreCase = true)) {
            4
        } else if (configuredTiles.equals("5", ignoreCase = true)) {
            5
        } else {
            1
        }
    }

    /**
     * Picks a board slot in 0..14 that is not in shownTileIndexes. Once fifteen slots are
     * recorded, the three oldest are dropped first, so a free slot always remains. After fifteen
     * picks the list is cut to twelve, and the draw loops until it hits one of the three released
     * slots. From then on the list holds 13 to 15 entries after each call.
     */
    private fun nextRandomTileIndex(): Int {
        var nextIndex = random.nextInt(15)
        if (shownTileIndexes.size >= 15) {
            shownTileIndexes.subList(0, 3).clear()
        }
        while (shownTileIndexes.contains(nextIndex)) {
            nextIndex = random.nextInt(15)
        }
        shownTileIndexes.add(nextIndex)
        return nextIndex
    }

    /**
     * Shows tiles[position] in board view number randomNum (0 to 14) with a fade, then swaps that
     * item into list index randomNum. This keeps list indexes 0..14 matching what the board shows,
     * so indexes from 15 up hold tiles waiting to be shown. Example: position 20 and slot 4 load
     * tile 20's image into the fifth view and exchange tiles[20] with tiles[4]. The tile that left
     * the board now waits at index 20. A slot outside 0..14 matches no view.
     */
    private fun bindTileAt(position: Int, randomNum: Int, animate: Boolean) {
        AppLog.info(
            "NewWaterfallFragment",
            "handlePositionData : position $position randomNum $randomNum Time  ${System.currentTimeMillis()}"
        )
        try {
            // Positions past the end and tiles without an image path are skipped, leaving both the
            // board and the list untouched.
            if (position >= tiles.size) return
            val item = tiles[position]
            if (item.getLargeImagePath() == null) return
            val url = item.getLargeImagePath()

            when (randomNum) {
                0 -> {
                    animateTile(firstTile)
                    loadTileImage(url, firstTile)
                }

                1 -> {
                    animateTile(secondTile)
                    loadTileImage(url, secondTile)
                }

                2 -> {
                    animateTile(thirdTile)
                    loadTileImage(url, thirdTile)
                }

                3 -> {
                    animateTile(fourthTile)
                    loadTileImage(url, fourthTile)
                }

                4 -> {
                    animateTile(fifthTile)
                    loadTileImage(url, fifthTile)
                }

                5 -> {
                    animateTile(sixthTile)
                    loadTileImage(url, sixthTile)
                }

                6 -> {
                    animateTile(seventhTile)
                    loadTileImage(url, seventhTile)
                }

                7 -> {
                    animateTile(eighthTile)
                    loadTileImage(url, eighthTile)
                }

                8 -> {
                    animateTile(ninthTile)
                    loadTileImage(url, ninthTile)
                }

                9 -> {
                    animateTile(tenthTile)
                    loadTileImage(url, tenthTile)
                }

                10 -> {
                    animateTile(eleventhTile)
                    loadTileImage(url, eleventhTile)
                }

                11 -> {
                    animateTile(twelfthTile)
                    loadTileImage(url, twelfthTile)
                }

                12 -> {
                    animateTile(thirteenthTile)
                    loadTileImage(url, thirteenthTile)
                }

                13 -> {
                    animateTile(fourteenthTile)
                    loadTileImage(url, fourteenthTile)
                }

                14 -> {
                    animateTile(fifteenthTile)
                    loadTileImage(url, fifteenthTile)
                }
            }

            // Move the shown item into the slot it is displayed in
            if (position != randomNum) {
                val temp = tiles[position]
                tiles[position] = tiles[randomNum]
                tiles[randomNum] = temp
            }
        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }
    }

    /**
     * Host activity from onAttach, cleared in onDetach; the view lookups in setup and onResume all
     * go through it.
     */
    private var activity: Activity? = null
    /**
     * The host cast in onAttach; it opens search and single tiles.
     */
    private var callback: WaterfallNavigator? = null

    private var appSettings: SharedPrefDataSupplier? = null
    private var handler: Handler? = null
    /**
     * Limit of the last request. onTimerTick computes it in steps of 25, and each fetch stores the
     * limit it was given here.
     */
    private var apiLimit: Int = 0

    private var waterfallList: ScalableRecyclerView? = null

    private var gridLayoutManager: GridLayoutManager? = null
    private var waterfallAdapter: WaterfallAdapter? =
        null
    /**
     * One list shared by WaterfallAdapter and the animated board. It grows with each response, and
     * its order changes through the swaps in bindTileAt and through shuffleTiles, so the adapter
     * must be notified after a change.
     */
    private val tiles = ArrayList<WaterFlowRespModel>()
    private val pendingList = ArrayList<Int>()
    private var totalItemCount: Int = 0
    private var visibleItemCount: Int = 0
    private var firstVisibleItem: Int = 0

    /**
     * Raised by 16 for each response that carries ordinary tiles and by 9 for each that carries
     * appreciated tiles, however many items came. buildRequestBody sends indexes of a kind only
     * once its counter is above zero.
     */
    private var tileFeedCount = 0
    private var appreciatedFeedCount = 0

    private var date: String? = null

    private var fragmentManager: FragmentManager? = null

    private val emptyText: String = ""

    /**
     * Tells onSuccess how to handle the next response: false for the first load, true for later
     * pages. One flag covers all requests, so the request sent last decides how any arriving
     * response is handled.
     */
    private var isFetchingUpdate = false

    private var playContainer: RelativeLayout? = null
    private var waterfallContainer: RelativeLayout? = null


    private var firstTile: ImageView? =null
    private var secondTile: ImageView? =null
    private var thirdTile: ImageView? =null
    private var fourthTile: ImageView? =null
    private var fifthTile: ImageView? =null
    private var sixthTile: ImageView? =null
    private var seventhTile: ImageView? =null
    private var eighthTile: ImageView? =null
    private var ninthTile: ImageView? =null
    private var tenthTile: ImageView? =null
    private var eleventhTile: ImageView? =null
    private var twelfthTile: ImageView? =null
    private var thirteenthTile: ImageView? =null
    private var fourteenthTile: ImageView? =null
    private var fifteenthTile: ImageView? =null

    private var playButton: ImageView? =null

    private var waterfallRoot: LinearLayout? = null

    private var fadeAnimation: AlphaAnimation? = null

    /**
     * True in animated mode. While set, shakes do not shuffle and page responses do not refresh
     * the grid, and onStart may restart the timer.
     */
    private var isLoadingWaterfall = false

    private var tvNoData: TextView? = null

    /**
     * Raised by 25 for each page the scroll listener asks for, and passed to fetchNextPage as the
     * limit.
     */
    private var nextFetchOffset: Int = 0

    /**
     * Rebuilds the screen state on each onResume. It binds the fifteen board views, builds the
     * grid over the shared tiles list, starts the shake detector, and then either requests the
     * first page or shows what is already loaded. It relies on onResume having bound playContainer
     * and waterfallContainer first, since the branch for held tiles uses them. Any failure stops
     * the rest of the setup and is only logged.
     */
    private fun fnToCheckStoredUserAccountDetailsAndPlayAppInxXML() {
        try {
            // One two-second fade from transparent to opaque; animateTile gives this same instance
            // to every board view.
            this.fadeAnimation = AlphaAnimation(0.0f, 1.0f)
            fadeAnimation!!.duration = 2000

            this.apiLimit = 0
            firstTile = activity!!.findViewById<View>(R.id.iv_first_tile) as ImageView
            secondTile = activity!!.findViewById<View>(R.id.iv_second_tile) as ImageView
            thirdTile = activity!!.findViewById<View>(R.id.iv_third_tile) as ImageView
            fourthTile = activity!!.findViewById<View>(R.id.iv_fourth_tile) as ImageView
            fifthTile = activity!!.findViewById<View>(R.id.iv_fifth_tile) as ImageView
            sixthTile = activity!!.findViewById<View>(R.id.iv_sixth_tile) as ImageView
            seventhTile = activity!!.findViewById<View>(R.id.iv_seventh_tile) as ImageView
            eighthTile = activity!!.findViewById<View>(R.id.iv_eighth_tile) as ImageView
            ninthTile = activity!!.findViewById<View>(R.id.iv_nineth_tile) as ImageView
            tenthTile = activity!!.findViewById<View>(R.id.iv_tenth_tile) as ImageView
            eleventhTile = activity!!.findViewById<View>(R.id.iv_eleventh_tile) as ImageView
            twelfthTile = activity!!.findViewById<View>(R.id.iv_twelveth_tile) as ImageView
            thirteenthTile = activity!!.findViewById<View>(R.id.iv_thirteenth_tile) as ImageView
            fourteenthTile = activity!!.findViewById<View>(R.id.iv_fourteenth_tile) as ImageView
            fifteenthTile = activity!!.findViewById<View>(R.id.iv_fifteenth_tile) as ImageView
            waterfallRoot = activity!!.findViewById<View>(R.id.rl_waterfall_root) as LinearLayout
            setSearchIcon(activity!!.findViewById<View>(R.id.iv_tool_bar_search_icon) as ImageView)

            NUMBER_OF_TILE = readNumberOfTiles()

            waterfallRoot!!.setOnClickListener(this)

            getSearchIcon()?.setOnClickListener(this)
            var spanCount: Int
            // With tiles already held, the span count is read from the grid built on the previous
            // resume, before waterfallList is rebound below; otherwise the grid starts with three
            // columns.
            if (!tiles.isEmpty()) {
                val layoutManager = waterfallList!!.layoutManager as GridLayoutManager?
                spanCount = if (layoutManager != null) layoutManager.spanCount else 3
            } else {
                spanCount = 3
            }
            waterfallList = activity!!.findViewById<View>(R.id.rv_waterfall_list) as ScalableRecyclerView

            // A new GridLayoutManager and WaterfallAdapter are created on every resume, both over
            // the same tiles list.
            gridLayoutManager = GridLayoutManager(activity, spanCount)
            waterfallList!!.layoutManager = gridLayoutManager

            waterfallAdapter = WaterfallAdapter(activity!!, tiles)

            waterfallAdapter!!.setListener(this)
            waterfallList!!.adapter = waterfallAdapter

            // The detector started here is stopped in onPause, so it listens only while the
            // fragment is resumed.
            val mSensorManager = activity!!.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            shakeDetector = ShakeDetector(this)
            shakeDetector!!.start(mSensorManager)

            // An empty list means nothing has arrived yet, so the first request goes out with a
            // progress dialog, and its response switches to the animated board. Otherwise the grid
            // is shown again together with the play controls.
            if (tiles.isEmpty()) {
                // Fetch data if there are no tiles.
                fetchWaterfall(
                    true,
                    apiLimit,
                    "water_flow",
                    currentDate(),
                    appSettings!!.getLoginUserId(),
                    "NULL"
                )
            } else {
                showWaterfallList()
                setPlayControlsVisible(true)

                waterfallAdapter!!.notifyDataSetChanged()
            }

            // Pages the grid while it scrolls. Example: with 30 items, 12 on screen and the first
            // visible item at 16, 30 - 12 = 18 is at most 16 + 2, so the next page is requested.
            waterfallList!!.setOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, scrollState: Int) {
                    super.onScrollStateChanged(recyclerView, scrollState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    visibleItemCount = recyclerView.childCount

                    totalItemCount = gridLayoutManager!!.itemCount

                    firstVisibleItem = gridLayoutManager!!.findFirstVisibleItemPosition()

                    // The previous page has arrived once the item count grows
                    if (isLoadingMoreFlag && totalItemCount > previousTotalItemCount) {
                        // Once the requested page has made the list longer, the new count is
                        // remembered and paging is allowed again.
                        isLoadingMoreFlag = false
                        previousTotalItemCount = totalItemCount
                    }

                    // Load the next page when the end of the grid is near
                    if (!isLoadingMoreFlag && (totalItemCount - visibleItemCount) <= firstVisibleItem + visibleThreshold) {
                        isLoadingMoreFlag = true

                        // Each request moves the offset by 25, giving 25, 50, 75 and so on.
                        nextFetchOffset += 25
                        fetchNextPage(nextFetchOffset, date)
                    }
                }
            })

        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }

    }

    /**
     * Handles the first response. Each feed entry becomes a tile whose id, label and both image
     * paths come from the entry, and its tile index joins the matching pool for later requests.
     * Ordinary and appreciated entries go into the same list. The screen then switches to the
     * animated board with the play controls hidden. A missing or non-numeric id or index throws:
     * tiles added before it stay in the list, and the switch is skipped.
     */
    private fun handleResponseData(response: WaterFlowNewResp) {

        try {
            if (response.getFeeds() != null && !response.getFeeds()!!.isEmpty()) {
                for (info in response.getFeeds()!!) {
                    val tile = WaterFlowRespModel()
                    tile.setTileId(Integer.parseInt(info.getId()!!))
                    tile.setLabel(info.getTileIndex())
                    tile.setThumbPath(info.getImageUrl())
                    tile.setLargeImagePath(info.getImageUrl())
                    tile.setTileType("1")
                    tiles.add(tile)
                    tileIndexPool.add(Integer.parseInt(info.getTileIndex()!!))
                }
                // Counts by batch: one non-empty batch adds 16, whatever its size.
                tileFeedCount += 16
            }

            if (response.getFeedsAppr() != null && !response.getFeedsAppr()!!.isEmpty()) {
                for (info in response.getFeedsAppr()!!) {
                    val tile = WaterFlowRespModel()
                    tile.setTileId(Integer.parseInt(info.getId()!!))
                    tile.setLabel(info.getTileIndex())
                    tile.setThumbPath(info.getImageUrl())
                    tile.setLargeImagePath(info.getImageUrl())
                    tile.setTileType("1")
                    tiles.add(tile)
                    appreciatedIndexPool.add(Integer.parseInt(info.getTileIndex()!!))
                }
                appreciatedFeedCount += 9
            }

            loadWaterfallView()
            setPlayControlsVisible(false)

            AppLog.debug("NewWaterfallFragment", "handleResponseData()")
        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }

    }

    private var previousTotalItemCount = 0// Keeps track of the last item count before fetching new items

    /**
     * Next list index to feed into the board. It starts at 15 because indexes 0..14 are the tiles
     * that handleWaterfallDataWithoutAnimation placed in the fifteen slots.
     */
    private var nextItem=15

    /**
     * Appends a later page in the same way as handleResponseData but keeps the current mode.
     * Clearing isFetchInProgress lets onTimerTick fetch again. In animated mode, later ticks reach
     * the new tiles through nextItem; in list mode, the grid is refreshed.
     */
    private fun handleResponseDataUpdated(response: WaterFlowNewResp) {

        AppLog.debug("NewWaterfallFragment", "handleResponseDataUpdated()")
        if (response.getFeeds() != null && !response.getFeeds()!!.isEmpty()) {
            for (info in response.getFeeds()!!) {
                val tile = WaterFlowRespModel()
                tile.setTileId(Integer.parseInt(info.getId()!!))
                tile.setLabel(info.getTileIndex())
                tile.setThumbPath(info.getImageUrl())
                tile.setLargeImagePath(info.getImageUrl())
                tile.setTileType("1")
                tiles.add(tile)
                tileIndexPool.add(Integer.parseInt(info.getTileIndex()!!))

            }

            tileFeedCount += 16
        }

        if (response.getFeedsAppr() != null && !response.getFeedsAppr()!!.isEmpty()) {
            for (info in response.getFeedsAppr()!!) {
                val tile = WaterFlowRespModel()
                tile.setTileId(Integer.parseInt(info.getId()!!))
                tile.setLabel(info.getTileIndex())
                tile.setThumbPath(info.getImageUrl())
                tile.setLargeImagePath(info.getImageUrl())
                tile.setLargeImagePath(info.getImageUrl())
                tile.setTileType("1")
                tiles.add(tile)
                appreciatedIndexPool.add(Integer.parseInt(info.getTileIndex()!!))

            }

            appreciatedFeedCount += 9
        }
        //Reset
        isFetchInProgress=false
        if (!isLoadingWaterfall) {
            setDataForList()
        }
    }

    /**
     * True while a grid page is awaited. It starts true, so the first scroll callback that sees
     * items only records the count and requests nothing.
     */
    private var isLoadingMoreFlag = true


    /**
     * Restarts feeding from index 15 and restarts the timer from the beginning. With no timer, the
     * !! throws and the call only logs.
     */
    private fun handleWaterfallData() {

        AppLog.debug("MyTiles", "handleWaterfallData()")
        try {
            nextItem = 15
            tileTimer!!.cancel()
            tileTimer!!.start()

        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }

    }

    /**
     * Fills the board in order: list index i goes into slot i, so bindTileAt swaps nothing. Index
     * 15 matches no slot. On reaching index 16, the timer is started and the loop ends. A list of
     * sixteen tiles or fewer fills the board without starting the timer here.
     */
    private fun handleWaterfallDataWithoutAnimation() {

        try {
            AppLog.debug("MyTiles", "handleWaterfallDataWithoutAnimation()")

            val listLength = tiles.size

            var listItemIndex = 0
            while (listItemIndex < listLength) {

                if (listItemIndex > 15) {
                    handleWaterfallData()
                    return

                }
                bindTileAt(listItemIndex, listItemIndex, false)
                listItemIndex++
            }

        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }

    }


    private var isFetchInProgress = false

    private fun refreshWaterfallList() {
        try {
            // Update view
            waterfallAdapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }

    }

    /**
     * Sets the toolbar for this screen: up navigation, search and menu icons shown; subtitle, back
     * icon, back container and logo hidden. It needs an AppCompatActivity host with a support
     * action bar; otherwise the exception is logged and the remaining views keep their state.
     */
    private fun showToolbarViews() {
        try {
            getToolbar()?.visibility = View.VISIBLE
            val activity = activity as AppCompatActivity?
            val actionBar = activity!!.supportActionBar
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            getSearchIcon()?.visibility = View.VISIBLE
            getMenuIcon()?.visibility = View.VISIBLE
            getSubtitleText()?.visibility = View.GONE
            getBackIcon()?.visibility = View.GONE
            getContainerLayout()?.visibility = View.GONE
            getLogoIcon()?.visibility = View.GONE
            getTitleText()?.setPadding(0, 0, 0, 0)
        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }

    }


    /**
     * Loads the image at the URL into the view with Picasso, showing tile_bg until it arrives.
     * MemoryPolicy.NO_CACHE skips the memory cache lookup for this request. A null or empty URL
     * leaves the view as it is.
     */
    private fun loadTileImage(info: String?, appreciatedView: ImageView?) {
        try {
            if (info != null && info.length > 0) {
                Picasso.with(activity).load(info).memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.tile_bg)
                    .transform(RoundedCornersTransformation(10, 0))
                    .into(appreciatedView)
            }
        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }

    }


    /**
     * Switches to list mode: clears isLoadingWaterfall, hides the board and the container,
     * refreshes the grid and scrolls to the top. It does not touch the timer; onClick on the board
     * cancels it before calling restartWaterfall.
     */
    private fun showWaterfallList() {
        try {
            isLoadingWaterfall = false
            waterfallRoot!!.visibility = View.GONE
            waterfallContainer!!.visibility = View.GONE
            waterfallList!!.visibility = View.VISIBLE
            setDataForList()
            waterfallList!!.scrollToPosition(0)

        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }

    }
    /**
     * Switches to animated mode: sets isLoadingWaterfall, shows the board, makes sure a timer
     * exists at the current speed, then fills the board and starts the timer through setData.
     * setTimerSpeed must run before setData, because handleWaterfallData uses the timer with !!.
     */
    private fun loadWaterfallView() {

        try {
            AppLog.debug("NewWaterfallFragment", "loadWaterFallFragment")

            isLoadingWaterfall = true

            waterfallContainer!!.visibility = View.GONE
            waterfallList!!.visibility = View.GONE

            waterfallRoot!!.visibility = View.VISIBLE

            setTimerSpeed()

            setData()

        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }

    }

    /**
     * Play button path back to the animated board, with the toolbar and play controls hidden.
     */
    private fun reloadWaterfall() {

        try {

            loadWaterfallView()
            setPlayControlsVisible(false)

        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }

    }

    /**
     * Called when the countdown ends. A new timer picks up the current TICK_DELAY, but only when a
     * timer still exists. After onStop or onDetach has cleared it, handleWaterfallData only logs.
     */
    private fun resetTimer() {

        AppLog.info("NewWaterfallFragment", "RESET TIME :::" + System.currentTimeMillis())

        if (tileTimer != null) {
            tileTimer!!.cancel()
            tileTimer= null
            // The replacement is not started here; handleWaterfallData below resets nextItem to 15
            // and starts it.
            tileTimer = TileCountdownTimer(TOTAL_DURATION, TICK_DELAY)

        }

        handleWaterfallData()

    }

    /**
     * An empty list leaves the board blank and starts no timer.
     */
    private fun setData() {

        try {
            AppLog.debug("MyTiles", "setData()")
            if (!tiles.isEmpty()) {
                handleWaterfallDataWithoutAnimation()
            }
        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }

    }

    private fun setDataForList() {

        AppLog.debug("MyTiles", "setDataForList()")
        try {
            if (!tiles.isEmpty()) {
                refreshWaterfallList()
            }
        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }

    }

    /**
     * Sets TICK_DELAY from the speed setting, from "3 sec" to "10 sec"; any other value keeps the
     * current delay. A timer is created only when none exists, so an existing timer keeps its old
     * interval until resetTimer or onStart replaces it.
     */
    private fun setTimerSpeed() {
        AppLog.debug("NewWaterfallFragment", "setTimmerSpeed():mSupplier.getSettingsDispSpeedDelay() " + appSettings!!.getSettingsDispSpeedDelay())
        run {
            when (appSettings!!.getSettingsDispSpeedDelay()) {
                "3 sec" -> TICK_DELAY = 3000L
                "5 sec" -> TICK_DELAY = 5000L
                "7 sec" -> TICK_DELAY = 7000L
                "10 sec" -> TICK_DELAY = 10000L
            }
            if (tileTimer == null) {
                tileTimer = TileCountdownTimer(TOTAL_DURATION, TICK_DELAY)
            }
        }
    }


    /**
     * A null view throws at the !! and is only logged; every board view is given the same
     * fadeAnimation.
     */
    private fun animateTile(animationTile: ImageView?) {
        try {
            animationTile!!.setAnimation(fadeAnimation)
            animationTile.startAnimation(fadeAnimation)
        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)

        }

    }

    /**
     * Each tick first prefetches when fewer than twice NUMBER_OF_TILE tiles remain from nextItem
     * on. It then feeds NUMBER_OF_TILE tiles, starting at nextItem, into random free slots.
     * Because bindTileAt swaps each shown tile down into its slot, indexes from 15 always hold
     * tiles that are off the board. Wrapping nextItem back to 15 therefore cycles through them
     * again.
     */
    private fun onTimerTick() {
        /*
        * Called on every timer tick: shows the next tiles at random positions
        */
        try {
            AppLog.info(
                "NewWaterfallFragment",
                "TICK ::: List Size ===" + tiles.size + " NEXT_ITEM ===" + nextItem + "  NUMBER_OF_TILE ===>" + NUMBER_OF_TILE
            )

            // Fetch more tiles before the list runs out
            if ((tiles.size < nextItem + (NUMBER_OF_TILE * 2)) && !isFetchInProgress) {
                // Rounds the needed count up to the next multiple of 25 above it. Example:
                // nextItem 40 with three tiles per tick needs 46, and (46 / 25 + 1) * 25 = 50.
                apiLimit = (((nextItem + NUMBER_OF_TILE * 2) / 25) + 1) * 25
                AppLog.info(
                    "NewWaterfallFragment",
                    "Fetch new list:mApiLimit=" + this.apiLimit + ":date=" + this.date
                )
                // Blocks further requests from later ticks until a response or an error clears
                // the flag. When offline, no request is sent and a later tick tries again.
                isFetchInProgress = isNetworkAvailable(activity)
                if (isFetchInProgress) fetchNextPage(this.apiLimit, this.date)

            }


            // Example with two tiles per tick, nextItem 15 and 40 tiles. Tile 15 goes into a
            // random slot s and trades places with tiles[s]. Tile 16 then goes into another slot,
            // leaving nextItem at 17.
            for (i in 1..NUMBER_OF_TILE) {

                // When tiles.size is below nextItem + i, feeding restarts at index 15, the first
                // tile off the board.
                if (tiles.size < (nextItem + i)) {

                    nextItem = 15

                }

                bindTileAt(nextItem, nextRandomTileIndex(), true)
                nextItem++

            }

        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }

    }

    private fun notifyWaterfallChanged() {
        waterfallAdapter!!.notifyDataSetChanged()
    }

    /**
     * Shows or hides the toolbar and the play container together: true for the grid, false for the
     * animated board.
     */
    private fun setPlayControlsVisible(mAction: Boolean) {

        try {
            if (mAction) {

                getToolbar()?.visibility = View.VISIBLE

                playContainer!!.visibility = View.VISIBLE
            } else {

                getToolbar()?.visibility = View.GONE
                playContainer!!.visibility = View.GONE

            }
        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }

    }

    companion object {

        /**
         * Kept in the companion object, so a single timer is shared by every instance of this
         * fragment, and each instance's lifecycle callbacks cancel and replace that same timer.
         */
        private var tileTimer: TileCountdownTimer? = null

        /**
         * Finds the toolbar's navigation button by its content description. If none is set, it
         * sets "navigationIcon" for the search and clears it again afterwards. It returns the
         * first view carrying that description, or null.
         */
        fun findNavigationIcon(toolbar: Toolbar): View? {
            val hadContentDescription = !TextUtils.isEmpty(toolbar.navigationContentDescription)
            val contentDescription = if (hadContentDescription) toolbar.navigationContentDescription.toString() else "navigationIcon"
            toolbar.navigationContentDescription = contentDescription

            val potentialViews = ArrayList<View>()
            toolbar.findViewsWithText(potentialViews, contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)

            val navIcon = if (potentialViews.size > 0) potentialViews[0] else null

            if (!hadContentDescription) toolbar.navigationContentDescription = null

            return navIcon
        }
    }

    /**
     * Requests the first page. Clearing isFetchingUpdate sends the response to handleResponseData.
     * The body comes from buildRequestBody, and the post carries the login session key. Offline,
     * it shows a network error dialog instead, as long as an activity is attached.
     */
    private fun fetchWaterfall(progressDialog: Boolean, limit: Int, loadFeedType: String, date: String?, userId: Int, pins: String) {
        /*
        * API to get base data from server
        */

        try {

            if (isNetworkAvailable(activity)) {

                apiLimit = limit
                isFetchingUpdate = false
                appSettings!!.getSettingsDispTileType().equals("all", ignoreCase = true)

                if (progressDialog) {
                    showProgressDialog(activity, "")
                }

                apiRequester!!.post(ZenrovelApp.getApiUrl() + "tiles/getWaterfall", buildRequestBody(), appSettings!!.getLoginUserSessionKey())
            } else if (activity != null) {
                showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
            }

        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }

    }

    /**
     * Requests a later page. Setting isFetchingUpdate sends the response to
     * handleResponseDataUpdated; offline, it shows the same network error dialog as
     * fetchWaterfall.
     */
    private fun fetchWaterfallUpdate(progressDialog: Boolean, limit: Int, loadFeedType: String, date: String?, userId: Int, pins: String) {
        /*
        * API to get more data from server
        */

        try {

            if (isNetworkAvailable(activity)) {

                this.apiLimit = limit

                isFetchingUpdate = true

                appSettings!!.getSettingsDispTileType().equals("all", ignoreCase = true)

                apiRequester!!.post(ZenrovelApp.getApiUrl() + "tiles/getWaterfall", buildRequestBody(), appSettings!!.getLoginUserSessionKey())
            } else if (activity != null) {
                showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
            }

        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }

    }

    /**
     * Shuffles the shared list in place and redraws the grid; onShake calls it only in list mode.
     */
    fun shuffleTiles() {
        if (!tiles.isEmpty()) {
            AppLog.debug("MileTiles", "Shake detected:List shuffled")

            Collections.shuffle(tiles)

            notifyWaterfallChanged()

        }
    }

    /**
     * Recreates and starts the timer in animated mode when none exists, as happens after onStop clears
     * it.
     */
    override fun onStart() {
        AppLog.debug("NewWaterfallFragment", "onStart")
        super.onStart()
        if (isLoadingWaterfall && tileTimer == null) {
            val timer = TileCountdownTimer(TOTAL_DURATION, TICK_DELAY)
            tileTimer = timer
            timer.start()
        }

    }

    /**
     * Stops the shake detector that setup starts on each resume.
     */
    override fun onPause() {
        super.onPause()
        shakeDetector?.stop()
    }

    /**
     * Cancels and drops the timer; onStart builds a fresh one.
     */
    override fun onStop() {
        AppLog.debug("MyTiles", "onStop")
        super.onStop()
        try {
            if (tileTimer != null) {
                tileTimer!!.cancel()
            }
            tileTimer = null
        } catch (ex: Exception) {
            // Stopping the timer is best effort
        }
    }


    /**
     * Shuffles only when the shake setting is on and the grid is showing; without settings a shake
     * does nothing.
     */
    override fun onShake() {
        try {
            AppLog.debug("MyTiles", "Hear shake")

            if (appSettings != null) {
                if (appSettings!!.getSettingsDispShakeShuffle() && !isLoadingWaterfall) {
                    shuffleTiles()
                }

            }
        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }
    }

    /**
     * Closes any progress dialog and parses the response text into WaterFlowNewResp with Gson.
     * isFetchingUpdate decides whether it is handled as the first load or as a later page. Parse
     * failures are only logged.
     */
    override fun onSuccess(response: Any?) {
        try {

            dismissProgressDialog()
            AppLog.info("NewWaterfallFragment", "Resp Msg success $response")

            val mighty = GsonBuilder().create()

            if (isFetchingUpdate) {
                val resp1 = mighty.fromJson(response.toString(), WaterFlowNewResp::class.java)!!
                handleResponseDataUpdated(resp1)
            } else {
                val resp2 = mighty.fromJson(response.toString(), WaterFlowNewResp::class.java)!!
                handleResponseData(resp2)
            }
        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }

    }

    /**
     * Up to nine distinct values in 0..199, none of them already received as an appreciated tile
     * index; fewer when not enough values in the range remain free.
     */
    fun buildAppreciatedIndexes(): ArrayList<Int> {
        val indexes = ArrayList<Int>()

        for (indexInArray in 0..8) {
            // Stops once every value in 0..199 is taken, so pickRandomUnusedIndex always has a
            // free value to find.
            if ((0 until 200).all { indexes.contains(it) || appreciatedIndexPool.contains(it) }) break
            val randomIndex =
                pickRandomUnusedIndex(indexes, 200, appreciatedIndexPool)
            indexes.add(randomIndex)
        }
        return indexes
    }

    /**
     * Up to sixteen distinct values in 0..1999, none of them already received as a tile index;
     * fewer when not enough values in the range remain free.
     */
    fun buildTileIndexes(): ArrayList<Int> {
        val indexes = ArrayList<Int>()

        for (indexInArray in 0..15) {
            // Same guard over 0..1999 for ordinary tile indexes.
            if ((0 until 2000).all { indexes.contains(it) || tileIndexPool.contains(it) }) break
            val randomIndex =
                pickRandomUnusedIndex(indexes, 2000, tileIndexPool)

            indexes.add(randomIndex)
        }
        return indexes
    }

    /**
     * Builds the JSON body of each waterfall request: an object with the arrays tileIndexes and
     * appreciatedTileIndexes. A kind whose counter is still zero is sent as an empty array. On the
     * first request, before any batch has arrived, both arrays are empty.
     */
    fun buildRequestBody(): String {
        //Add tilesIndexes
        val tileIndexes = JSONArray()
        if (this.tileFeedCount > 0) {
            val indexes = buildTileIndexes()

            for (index in indexes.indices) {
                tileIndexes.put(indexes[index])
            }
        }

        //Add AppreciatedTile Indexes
        val appreciatedTileIndexes = JSONArray()

        if (this.appreciatedFeedCount > 0) {
            val appreciatedIndexes = buildAppreciatedIndexes()

            for (index in appreciatedIndexes.indices) {
                appreciatedTileIndexes.put(appreciatedIndexes[index])
            }
        }


        val jsonArray = JSONObject()
        try {
            jsonArray.put("tileIndexes", tileIndexes)
            jsonArray.put("appreciatedTileIndexes", appreciatedTileIndexes)
        } catch (e: JSONException) {
            Log.e("json", e.message!!)
        }


        return jsonArray.toString()
    }

    /**
     * Keeps the activity for view lookups and casts it to WaterfallNavigator; a host that does not
     * implement it throws ClassCastException here.
     */
    override fun onAttach(activity: Activity) {
        AppLog.debug("NewWaterfallFragment", "onAttach()")
        super.onAttach(activity)
        this.activity = activity
        callback = activity as WaterfallNavigator

    }

    /**
     * Returns to the grid with the toolbar and play controls shown; the timer is left as it is.
     */
    fun restartWaterfall() {
        /*Method to reset the waterfall view to normal list view
        */
        try {
            showWaterfallList()
            setPlayControlsVisible(true)

        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }

    }

    /**
     * Asks for the next page through fetchWaterfallUpdate with the logged-in user's id. The scroll
     * listener and onTimerTick both call it, and their responses are both handled as later pages.
     */
    fun fetchNextPage(limit: Int, mCurrentDate: String?) {

        fetchWaterfallUpdate(
            true,
            limit,
            "water_flow",
            "1999-01-01",
            appSettings!!.getLoginUserId(),
            "NULL"
        )

    }

    /**
     * Inflates the layout and, the first time only, runs the walkthrough. The done flag is saved
     * before the walkthrough is shown, so it is not shown again even if left early. Offline, it
     * shows an error and marks the walkthrough pending in MainActivity without saving the flag, so
     * the next creation tries again. The steps stay in tutorialViews for onBackPressed.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_new_waterfall, group, false)

        // Instantiate SharedPrefDataSupplier
        appSettings = SharedPrefDataSupplier(requireActivity())

        if (!appSettings!!.isWaterfallWalkthroughDone()) {
            if (isNetworkAvailable(getActivity())) {
                WalkthroughHelper.initialize(requireActivity())

                appSettings!!.setWaterfallWalkthroughDone(true)

                // An extra first step is added unless the walk info status is 1; both steps point
                // at tv_no_data_message.
                if (appSettings!!.getWalkInfoStatus() != 1) {
                    tutorialViews.add(view.findViewById<View>(R.id.tv_no_data_message))
                    tutorialMessages.add(resources.getString(R.string.walk_info))
                }

                tutorialViews.add(view.findViewById<View>(R.id.tv_no_data_message))
                tutorialMessages.add(resources.getString(R.string.walk_globalwaterfall_pause))

                WalkthroughHelper.prepare(requireActivity())
                WalkthroughHelper.show(requireActivity(), tutorialViews, tutorialMessages,
                    "NewWaterfallFragment_play", this@NewWaterfallFragment)
            } else {
                showErrorDialog(
                    getString(R.string.dialog_app_name_header),
                    getString(R.string.walk_no_network),
                    DialogType.DIALOG_NETWORK_ERROR_WALKTHROUGH
                )

                if (getActivity() is MainActivity) {
                    (getActivity() as MainActivity).markWalkthroughPending()
                }
            }

        }
        return view
    }

    /**
     * Play goes to the animated board, the search icon opens search, and a tap on the board
     * cancels the timer and returns to the grid. The cancelled timer stays in tileTimer, so a
     * later play reuses it: setTimerSpeed finds it, and handleWaterfallData starts it again.
     */
    override fun onClick(view: View) {
        when (view.id) {

            R.id.iv_play_button -> reloadWaterfall()

            R.id.iv_tool_bar_search_icon -> {
                AppLog.error("NewWaterfallFragment", "Search Icon Clicked:::")
                callback!!.openSearch()
            }

            R.id.rl_waterfall_root -> {
                AppLog.debug("NewWaterfallFragment", "List clicked")
                if (tileTimer != null) {
                    tileTimer!!.cancel()
                }
                restartWaterfall()
            }
        }
    }

    override fun showWalkthrough(views: ArrayList<View>, messages: ArrayList<String>) {
    }

    /**
     * Drops the host references and the shared timer; after this, resetTimer and
     * handleWaterfallData find no timer.
     */
    override fun onDetach() {
        AppLog.debug("MyTiles", "onDetach")
        super.onDetach()

        activity = null
        callback = null

        try {
            if (tileTimer != null) {
                tileTimer!!.cancel()
            }
            tileTimer = null
        } catch (ex: Exception) {
            // Stopping the timer is best effort
        }
    }


    /**
     * When online and the first walkthrough's steps are still held, it returns to the grid and
     * shows a second walkthrough over the navigation, search, menu and play icons. It then clears
     * the lists, so the next back press leaves through showMyTilesOrFeeds(false). Offline, it
     * shows the no-network dialog and marks the walkthrough pending.
     */
    override fun onBackPressed() {
        if (isNetworkAvailable(activity)) {
            if (tutorialViews.size > 0) {
                restartWaterfall()
                WalkthroughHelper.initialize(requireActivity())

                // The first walkthrough's steps are cleared before the second set is filled in.
                tutorialViews.clear()
                tutorialMessages.clear()

                // Navigation icon
                val toolbar = getToolbar()
                if (toolbar != null) {
                    val navView = findNavigationIcon(toolbar)
                    if (navView != null) tutorialViews.add(navView)
                }
                tutorialMessages.add(resources.getString(R.string.walk_globalwaterfall_menu))

                val searchIcon = getSearchIcon()
                if (searchIcon != null) tutorialViews.add(searchIcon)
                tutorialMessages.add(resources.getString(R.string.walk_globalwaterfall_search))

                val cameraIcon = getMenuIcon()
                if (cameraIcon != null) tutorialViews.add(cameraIcon)
                tutorialMessages.add(resources.getString(R.string.walk_globalwaterfall_upload))

                val playIcon = playButton
                if (playIcon != null) tutorialViews.add(playIcon)
                tutorialMessages.add(resources.getString(R.string.walk_globalwaterfall_play))

                WalkthroughHelper.prepare(requireActivity())
                WalkthroughHelper.show(requireActivity(), tutorialViews, tutorialMessages,
                    "NewWaterfallFragment_pause", this@NewWaterfallFragment)

                tutorialViews.clear()
                tutorialMessages.clear()
            } else {
                if (getActivity() is MainActivity) {
                    (getActivity() as MainActivity).showMyTilesOrFeeds(false)
                }
            }
        } else {
            showErrorDialog(
                getString(R.string.dialog_app_name_header),
                getString(R.string.walk_no_network),
                DialogType.DIALOG_NETWORK_ERROR_WALKTHROUGH
            )

            if (getActivity() is MainActivity) {
                (getActivity() as MainActivity).markWalkthroughPending()
            }
        }

    }

    /**
     * Lets MainActivity resume its own flow once a walkthrough ends.
     */
    override fun refreshMainActivity() {
        if (getActivity() is MainActivity) {
            (getActivity() as MainActivity).resumeAfterWalkthrough()
        }
    }


    /**
     * Closes the progress dialog and clears isFetchInProgress, so a later tick in onTimerTick can
     * try the fetch again.
     */
    override fun onError(error: VolleyError?) {
        /*
        * Client or Server Error JSON
        */
        dismissProgressDialog()
        isFetchInProgress = false

        AppLog.error("NewWaterfallFragment", "Resp Msg error $error")

    }


    /**
     * Opens the tapped tile together with the whole list; positions past the end are ignored.
     */
    override fun onItemClick(view: View?, position: Int) {
        try {
            if (position < tiles.size) {
                val tile = tiles[position]

                callback!!.openTile(tile, tiles)
            }
        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }

    }

    override fun onConfirm() {
    }

    override fun onAction(action: Int) {}

    /**
     * Rebinds the toolbar views, play controls and network helper on every resume, then runs
     * setup. The play and container views must be bound before setup, because its branch for held
     * tiles uses them. Each resume replaces the VolleyHandler with a new one that calls back into
     * this fragment.
     */
    override fun onResume() {
        super.onResume()
        try {
            tvNoData = activity!!.findViewById<View>(R.id.tv_no_data_message) as TextView
            playContainer = activity!!.findViewById<View>(R.id.rl_play_container) as RelativeLayout
            playButton = activity!!.findViewById<View>(R.id.iv_play_button) as ImageView
            waterfallContainer = activity!!.findViewById<View>(R.id.rl_waterfall_fragment_container) as RelativeLayout
            setToolbar(activity!!.findViewById<View>(R.id.tb_tool_bar) as Toolbar)
            setTitleText(activity!!.findViewById<View>(R.id.tv_tool_bar_header_name) as TextView)
            setLogoIcon(activity!!.findViewById<View>(R.id.iv_tool_bah_home_icon) as ImageView)
            setSearchIcon(activity!!.findViewById<View>(R.id.iv_tool_bar_search_icon) as ImageView)
            setMenuIcon(activity!!.findViewById<View>(R.id.iv_tool_bar_camera_icon) as ImageView)
            setSubtitleText(activity!!.findViewById<View>(R.id.tv_tool_bar_save) as TextView)
            setBackIcon(activity!!.findViewById<View>(R.id.iv_tool_bah_back_icon) as ImageView)
            setContainerLayout(activity!!.findViewById<View>(R.id.ll_tool_bar_back_container) as LinearLayout)
            getTitleText()?.text = getString(R.string.tv_tool_bar_zenrovel_waterfall)
            showToolbarViews()
            handler = Handler()
            apiRequester = VolleyHandler(activity, this)
            fragmentManager = getFragmentManager()
            playButton!!.setOnClickListener(this)
            fnToCheckStoredUserAccountDetailsAndPlayAppInxXML()
        } catch (e: Exception) {
            AppLog.logException("NewWaterfallFragment", e)
        }
    }

    /**
     * Connects CountdownTimer to this fragment: each tick runs onTimerTick, and the end of a run
     * calls resetTimer, which replaces the timer so the board keeps going. As an inner class it
     * holds this fragment, and the companion keeps it reachable until it is cancelled and cleared.
     */
    private inner class TileCountdownTimer(totalDuration: Long, tickInterval: Long) :
        CountdownTimer(totalDuration, tickInterval) {

        override fun onFinish() {
            AppLog.info("NewWaterfallFragment", "onFinish() :::" + System.currentTimeMillis())
            resetTimer()
        }

        override fun onTick(millisUntilFinished: Long) {
            try {
                AppLog.debug("MyTiles", "onTick()")
                onTimerTick()
            } catch (e: Exception) {
                AppLog.logException("NewWaterfallFragment", e)
            }
        }
    }
}
