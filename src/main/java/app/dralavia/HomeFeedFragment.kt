package app.dralavia

import com.zenrovel.mosaic.ZenrovelApp

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.HomeAdapter
import app.base.ParentFragment
import app.codes.DialogType
import app.codes.HomeApi
import app.database.MosaicDao
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.search.AdvancedSearchModel
import app.requests.AppreciateTileRequest
import app.requests.TileFlagRequest
import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.activities.MainActivity
import com.zenrovel.mosaic.models.ApprArtistModel
import com.zenrovel.mosaic.models.AppreciateMosaicResponse
import com.zenrovel.mosaic.models.AppreciateTileResponse
import com.zenrovel.mosaic.models.FlagTileResponse
import com.zenrovel.mosaic.models.HomeFeedsModel
import com.zenrovel.mosaic.models.HomeListTiles
import com.zenrovel.mosaic.models.MosaicTileModel
import com.zenrovel.mosaic.models.T3ItemModel
import com.zenrovel.mosaic.models.TilesRespModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.AppUtils
import app.walkthrough.WalkthroughHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.listeners.ClickListener
import app.listeners.CommentActionListener
import app.listeners.HomeHost
import java.text.SimpleDateFormat

/**
 * Home feed screen.
 *
 * <p>Responsibilities:
 * <ul>
 *   <li>Displays a paged feed of tiles and mosaics, backed by a local cache.</li>
 *   <li>Shows advanced search results via {@link #searchTilesRequest} when
 *       {@link #isSearchMode} is true.</li>
 *   <li>Handles appreciation, flagging/reporting and image zoom.</li>
 *   <li>Forwards navigation events (T3 player, comments, tile details, artist detail) to the
 *       host activity.</li>
 *   <li>Applies comment count updates and deletions received through a local broadcast.</li>
 * </ul>
 */
class HomeFeedFragment : ParentFragment(), View.OnClickListener, ClickListener, CommentActionListener {
    private var recyclerView: RecyclerView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var apiClient: VolleyHandler? = null
    private var preferences: SharedPrefDataSupplier? = null
    private var tileAdapter: HomeAdapter? = null
    private var selectedIndex: Int = 0
    private var appreciateRequest: AppreciateTileRequest? = null
    private var selectedTile: TilesRespModel? = null
    private var flagRequest: TileFlagRequest? = null
    private var flagResponse: FlagTileResponse? = null
    private var layoutManager: LinearLayoutManager? = null
    private var requestType: HomeApi? = null
    private var searchParams: AdvancedSearchModel? = null
    private var isSearchMode = false
    /** Shown when the feed or search returns no results. */
    private var emptyMessageView: TextView? = null

    // Pagination state.
    /** Item count after the last page load — used to detect new content. */
    private var previousItemCount = 0
    /** True while waiting for a requested page to arrive. */
    private var _canLoadMore = true
    /** Number of items from the bottom at which the next page load begins. */
    private val visibleThreshold = 2
    private var firstVisiblePosition = 0
    private var childCount = 0
    private var totalItemCount = 0
    /** Value reported by the server with the last tile page. */
    private var totalTileCount = 0
    /** Page counter; incremented by 25 on each load-more request. */
    private var pageOffset = 0
    /** True once paging has started; suppresses the progress dialog for further requests. */
    private var isLoading = false
    /** Set by [refreshTiles]; causes the next server response to replace rather than append. */
    private var refreshPending: Boolean = false
    /** True when the local cache holds tiles, so the delta-sync endpoint is used. */
    private var hasCachedTiles = false
    /** True for the initial load triggered by [onResume]; reset after the first response. */
    private var isFirstLoad = false
    private var logTag = "ZenrovelHomeFragment"
    private var tiles = ArrayList<TilesRespModel?>()
    private var flagTargetTile: TilesRespModel? = null

    private var hostActivity: Activity? = null
    private var homeListener: HomeHost? = null

    private val localReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        /**
         * Receives a tile/mosaic update broadcast and applies the comment count
         * (or the deletion) to the in-memory list and the local cache.
         *
         * Fields carried by the intent:
         * - `current_tile_id` / `current_mosaic_id` — id of the affected entry.
         * - `current_comment_count` — new comment count.
         * - `is_tile_delete` / `is_mosaic_delete` — if true, the entry is removed from
         *   both the in-memory list and the cache.
         */
        override fun onReceive(context: Context, intent: Intent) {
            // Mosaic updates use their own extra keys and, on deletion, also drop the cached
            // mosaic details. Tile deletions remove only the home tile entry.
            if (intent.getBooleanExtra("isFrom_mosaic", false)) {
                val tileId = intent.getIntExtra("current_mosaic_id", -1)
                val tNewCount = intent.getIntExtra("current_comment_count", 0)
                val deleteMosaic = intent.getBooleanExtra("is_mosaic_delete", false)
                // -1 is the default for a missing id, so a broadcast without one is ignored. An id
                // not found in the list also leaves the cache untouched.
                if (tileId != -1 && tiles != null && !tiles.isEmpty()) {
                    val mosaicSelectedFilter: TilesRespModel? = tiles.find { it!!.tileId == tileId }
                    if (mosaicSelectedFilter == null) return
                    if (deleteMosaic) {
                        tiles.remove(mosaicSelectedFilter)
                        MosaicDao.getInstance().deleteHomeTile(mosaicSelectedFilter.tileId)
                        MosaicDao.getInstance().deleteMosaicDetails(mosaicSelectedFilter.tileId)
                    } else {
                        mosaicSelectedFilter.setCommentCount(tNewCount)
                        MosaicDao.getInstance().upsertMosaicTiles(mosaicSelectedFilter)
                    }
                }
            } else {
                val tileId = intent.getIntExtra("current_tile_id", -1)
                val tNewCount = intent.getIntExtra("current_comment_count", 0)
                val deleteTile = intent.getBooleanExtra("is_tile_delete", false)
                AppLog.verbose(getLogTag(), "Local Broadcast Tile Id " + tileId + "  commentCount " + tNewCount)
                if (tileId != -1 && tiles != null && !tiles.isEmpty()) {
                    val selectedFilter: TilesRespModel? = tiles.find { it!!.tileId == tileId }
                    if (selectedFilter == null) return
                    if (deleteTile) {
                        tiles.remove(selectedFilter)
                        MosaicDao.getInstance().deleteHomeTile(selectedFilter.tileId)
                    } else {
                        selectedFilter.setCommentCount(tNewCount)
                        MosaicDao.getInstance().upsertHomeTile(selectedFilter)
                    }
                }
            }
        }
    }

    /**
     * Toggles the appreciation state for a tile or mosaic at the given list [position].
     *
     * For free-hand tiles ([TilesRespModel.getTangleFlag] == 0) the tile
     * appreciation endpoint is called; for all other types the mosaic
     * appreciation endpoint is called.
     *
     * @param position index into [tiles] identifying the item being liked/unliked.
     */
    private fun onAppreciateClicked(position: Int) {
        selectedIndex = position
        selectedTile = this.tiles!!.get(position)
        if (isNetworkAvailable(hostActivity)) {
            showProgressDialog(hostActivity, getString(R.string.progress_dialog_loading_message))
            // tangleFlag 0 marks a free-hand tile and uses the tile endpoint; every other flag
            // value uses the mosaic endpoint. requestType is set first so onSuccess parses the
            // matching response class.
            if (selectedTile!!.getTangleFlag() == 0) {
                requestType = HomeApi.HOME_API_APPRECIATION_TILE
                appreciateRequest = AppreciateTileRequest()
                appreciateRequest!!.setUserId(preferences!!.getLoginUserId())
                appreciateRequest!!.setTileId(selectedTile!!.getTileId())
                val listData = GsonBuilder().create().toJson(appreciateRequest, AppreciateTileRequest::class.java)
                apiClient!!.postWithCallback(ZenrovelApp.getApiUrl() + "tiles/appreciateTile", listData, preferences!!.getLoginUserSessionKey(), requestType)
            } else {
                requestType = HomeApi.HOME_API_APPRECIATION_MOSAIC
                val appreciateMosaicRequest = AppreciateTileRequest()
                val mosaicId = selectedTile!!.getTileId()
                appreciateMosaicRequest.setUserId(preferences!!.getLoginUserId())
                appreciateMosaicRequest.setTileId(mosaicId)
                val listData = GsonBuilder().create().toJson(appreciateMosaicRequest, AppreciateTileRequest::class.java)
                apiClient!!.postWithCallback(ZenrovelApp.getApiUrl() + "mosaic/appreciateMosaic", listData, preferences!!.getLoginUserSessionKey(), requestType)
            }
        } else {
            showErrorDialog("", getString(R.string.dialog_network_error), DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Hands the tile at [position] to the host activity to show its comments.
     *
     * @param position index into [tiles].
     */
    private fun openTileDetails(position: Int) {
        selectedTile = this.tiles!!.get(position)
        homeListener!!.onTileCommentsRequested(selectedTile)
    }

    /**
     * Updates the tile identified by [selectedIndex] to reflect the new appreciation
     * state and refreshes the RecyclerView.
     *
     * @param swipeTileRefresh raw API response; `message = "appr_Succss"` sets `apprId=1`,
     *   `"unappr_Succss"` sets `apprId=0`.
     */
    private fun handleAppreciateTileResponse(swipeTileRefresh: AppreciateTileResponse?) {
        try {
            if (swipeTileRefresh != null && swipeTileRefresh.getSuccess() == 1) {
                if (swipeTileRefresh.getMessage() == "appr_Succss") {
                    // The index was captured when the request was sent. The list can shrink before
                    // the response arrives, through a refresh, a broadcast deletion or a flag
                    // removal, so it is checked against the current size.
                    if (selectedIndex < this.tiles!!.size) {
                        this.tiles!!.get(selectedIndex)!!.setApprId(1)
                        this.tiles!!.get(selectedIndex)!!.setSelected(true)
                        // Clear the cached tiles and mosaic details.
                        MosaicDao.getInstance().clearHomeTiles()
                        MosaicDao.getInstance().clearMosaicDetails()
                        tileAdapter!!.notifyDataSetChanged()
                    }
                } else if (swipeTileRefresh.getMessage() == "unappr_Succss" && selectedIndex < this.tiles!!.size) {
                    this.tiles!!.get(selectedIndex)!!.setApprId(0)
                    this.tiles!!.get(selectedIndex)!!.setSelected(false)
                    MosaicDao.getInstance().clearHomeTiles()
                    MosaicDao.getInstance().clearMosaicDetails()
                    tileAdapter!!.notifyDataSetChanged()
                }
                return
            }
            if (swipeTileRefresh != null) {
                var message = ""
                message = if (swipeTileRefresh.getMessage() == "appr_error") {
                    getString(R.string.dialog_message_appr_error)
                } else {
                    getString(R.string.dialog_message_unappr_error)
                }
                showErrorDialog(getString(R.string.dialog_validation_error_header), message, DialogType.DIALOG_VALIDATION_ERROR)
            }
        } catch (e: Exception) {
            AppLog.logException(logTag, e)
        }
    }

    /**
     * Interprets the flag-report API response and shows a dialog.
     */
    private fun handleFlagResponse(response: FlagTileResponse?) {
        try {
            if (response != null && response.getSuccess() == 1) {
                // The comparison is case-sensitive: "flag_success" is the removal case handled
                // here, while "flag_Success" falls into the when below and shows the re-approved
                // message.
                if (response.getMessage() == "flag_success") {
                    val message = resources.getString(R.string.dialog_message_flag_success)
                    showErrorDialog(getString(R.string.dialog_validation_error_header), message, DialogType.DIALOG_VALIDATION_ERROR)

                    // Preserve the current scroll position while removing the flagged tile from the feed.
                    val scrollY = recyclerView!!.getScrollY()

                    // flagTargetTile is set by showFlagDialog and removed by list equality. If it
                    // is null, only the dialog is shown and the list is left unchanged.
                    if (flagTargetTile != null) {
                        tiles!!.remove(flagTargetTile!!)
                        tileAdapter!!.notifyDataSetChanged()
                        recyclerView!!.setScrollY(scrollY)
                    }
                    return
                }
                var message = ""
                message = when (response.getMessage()) {
                    "flag_limit_exceed" -> getString(R.string.msg_users_flagging_limit_exceeeded)
                    "adminapprvdtile" -> getString(R.string.msg_admin_rejected_flag)
                    "flag_Success" -> getString(R.string.msg_admin_reapproved)
                    "tile_notidntfy" -> getString(R.string.dialog_message_flag_tile_notidntfy)
                    "user_notidntfy" -> getString(R.string.dialog_message_flag_user_notidntfy)
                    "reason_req" -> getString(R.string.dialog_message_flag_reason_req)
                    "commnt_req" -> getString(R.string.dialog_message_flag_commnt_req)
                    "itm_req" -> getString(R.string.dialog_message_flag_itm_req)
                    "flag_failed" -> getString(R.string.dialog_message_flag_failed)
                    else -> getString(R.string.dialog_message_flag_failed)
                }
                showErrorDialog(getString(R.string.dialog_validation_error_header), message, DialogType.DIALOG_VALIDATION_ERROR)
            } else {
                // A null or unsuccessful response uses the same failure text for both the header
                // and the message.
                val message = resources.getString(R.string.dialog_message_flag_failed)
                showErrorDialog(message, message, DialogType.DIALOG_VALIDATION_ERROR)
            }
        } catch (e: Exception) {
            AppLog.logException(logTag, e)
        }
    }

    /**
     * Appends a page of tiles to the feed, filtering out any duplicates by tile ID,
     * then sorts the full list newest-first by `createdDate`.
     *
     * Empty-state handling: if the tile list is null or empty the [emptyMessageView]
     * is shown and the adapter is reset.
     */
    private fun handleTileList(tileList: HomeListTiles?) {
        try {
            // A non-null response whose success is not 1 returns silently, without a dialog or
            // empty state.
            if (tileList == null || tileList.getSuccess() != 1) {
                if (tileList == null) {
                    showEmptyState()
                    showErrorDialog(getString(R.string.dialog_validation_error_header), getString(R.string.tv_tile_no_data_message_search), DialogType.DIALOG_VALIDATION_ERROR)
                }
                return
            }

            if (tileList.getTiles() == null || tileList.getTiles()!!.size <= 0) {
                showEmptyState()
                return
            }

            emptyMessageView!!.setVisibility(View.GONE)
            val newTiles: MutableList<TilesRespModel?> = ArrayList<TilesRespModel?>()

            // No tiles to append.
            if (tileList.getTiles().isNullOrEmpty()) return

            for (k in tileList.getTiles()!!.indices) {
                // Only ids already in the feed are filtered out; the page is appended in server
                // order and then the whole list is re-sorted.
                if (!containsTileId(tiles, (tileList.tiles!!.get(k) as TilesRespModel).tileId)) {
                    newTiles.add(tileList.tiles!!.get(k) as TilesRespModel)
                }
            }
            tiles.addAll(newTiles)
            // Dates are parsed with the "yyyy-MM-dd HH:mm:ss" pattern, and comparing the second to
            // the first gives newest-first order. A date that fails to parse makes the pair
            // compare as equal (0), and sortWith is stable, so such entries keep their relative
            // order.
            tiles.sortWith(Comparator { tile: TilesRespModel?, other: TilesRespModel? ->
                var isBeforeFirst = 0
                try {
                    val parser = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val dateOne = parser.parse(tile!!.getCreatedDate())
                    val dateTwo = parser.parse(other!!.getCreatedDate())
                    isBeforeFirst = dateTwo.compareTo(dateOne)
                } catch (e: Exception) {
                }
                isBeforeFirst
            })
            tileAdapter!!.notifyDataSetChanged()

            // While the walkthrough runs, the index of the first tangleFlag 0 entry is passed to
            // recyclerView.smoothScrollToPosition; the loop stops at the first match.
            if (preferences!!.getWalkthroughRunning()) {
                for (i in tiles.indices) {
                    if (tiles.get(i)!!.getTangleFlag() == 0) {
                        recyclerView!!.smoothScrollToPosition(i)
                        break
                    }
                }
            }
        } catch (e: Exception) {
            AppLog.error(logTag, e.message.toString())
        }
    }

    /**
     * Replaces the whole feed with the tiles of [response] (used after a refresh).
     *
     * Shows the empty state when the response carries no tiles.
     */
    private fun replaceTileList(response: HomeListTiles?) {
        try {
            if (response == null || response.getSuccess() != 1) {
                if (response == null) {
                    showEmptyState()
                    showErrorDialog(
                        getString(R.string.dialog_validation_error_header),
                        getString(R.string.dialog_message_tiles_failed),
                        DialogType.DIALOG_VALIDATION_ERROR
                    )
                }
                return
            }
            if (response.getTiles() == null || response.getTiles()!!.size <= 0) {
                showEmptyState()
                return
            }
            emptyMessageView!!.setVisibility(View.GONE)
            tiles.clear()
            tiles.addAll(response.getTiles()!! as ArrayList<TilesRespModel>)
            tileAdapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
            AppLog.logException(logTag, e)
        }
    }

    /**
     * Handles the response from the mosaic appreciation API endpoint.
     *
     * @param swipeRefreshAppreciatedMosaic raw API response; `message = "appr_Succss"` sets `apprId=1`,
     *   `"unappr_Succss"` sets `apprId=0`.
     */
    private fun handleAppreciateMosaicResponse(swipeRefreshAppreciatedMosaic: AppreciateMosaicResponse?) {
        try {
            if (swipeRefreshAppreciatedMosaic != null && swipeRefreshAppreciatedMosaic.getSuccess() == 1) {
                if (swipeRefreshAppreciatedMosaic.getMessage() == "appr_Succss") {
                    if (selectedIndex < this.tiles!!.size) {
                        this.tiles!!.get(selectedIndex)!!.setApprId(1)
                        this.tiles!!.get(selectedIndex)!!.setSelected(true)
                        MosaicDao.getInstance().clearHomeTiles()
                        MosaicDao.getInstance().clearMosaicDetails()
                        tileAdapter!!.notifyDataSetChanged()
                    }
                } else if (swipeRefreshAppreciatedMosaic.getMessage() == "unappr_Succss" && selectedIndex < this.tiles!!.size) {
                    this.tiles!!.get(selectedIndex)!!.setApprId(0)
                    this.tiles!!.get(selectedIndex)!!.setSelected(false)
                    MosaicDao.getInstance().clearHomeTiles()
                    MosaicDao.getInstance().clearMosaicDetails()
                    tileAdapter!!.notifyDataSetChanged()
                }
                return
            }
            if (swipeRefreshAppreciatedMosaic != null) {
                var message = ""
                message = if (swipeRefreshAppreciatedMosaic.getMessage() == "appr_error") {
                    getString(R.string.dialog_message_appr_error)
                } else {
                    getString(R.string.dialog_message_unappr_error)
                }
                showErrorDialog(getString(R.string.dialog_validation_error_header), message, DialogType.DIALOG_VALIDATION_ERROR)
            }
        } catch (e: Exception) {
            AppLog.logException(logTag, e)
        }
    }

    /**
     * Opens the flag-report dialog for the tile at the given [position].
     *
     * @param position adapter position of the tile being flagged.
     */
    private fun showFlagDialog(position: Int) {
        this.flagTargetTile = tiles!!.get(position)
        this.selectedTile = flagTargetTile
        val bundle = Bundle()
        bundle.putSerializable("current_dialog_enum", DialogType.DIALOG_HOME_FLAG)
        bundle.putString("current_dialog_message", "")
        bundle.putString("current_dialog_header", "")
        // The same request code must be checked in onActivityResult to receive the dialog's flag
        // and comment.
        openFragment(bundle, 1000)
    }

    /**
     * Submits a paged search request using all 13 fields of [searchParams].
     *
     * Uses `HOME_API_TILE_DATA` so the response goes through the tile-data branch of [onSuccess].
     *
     * @param fetchDirection cursor direction (0 = older, 1 = newer).
     * @param anchorDate date string used as the paging cursor.
     */
    private fun searchTilesRequest(fetchDirection: Int, anchorDate: String) {
        try {
            if (!isNetworkAvailable(hostActivity)) {
                releasePage()
                showErrorDialog("", getString(R.string.dialog_network_error), DialogType.DIALOG_NETWORK_ERROR)
                return
            }
            if (!isLoading) {
                showProgressDialog(hostActivity, getString(R.string.progress_dialog_loading_message))
            }
            val mediumKeyword = searchParams!!.searchType
            val ink = searchParams!!.searchInk
            val countryID = searchParams!!.searchCountry
            val searchGroupID = searchParams!!.searchGroup
            val age = searchParams!!.searchAge
            val visibilityType = searchParams!!.searchPrivacy
            val hashTag = searchParams!!.searchHashTag
            val colorId = searchParams!!.searchColor
            val cityID = searchParams!!.searchCity
            val surface = searchParams!!.searchSurface
            val name = searchParams!!.searchArtistName
            val senderId = searchParams!!.searchMessageSender
            val filter = searchParams!!.searchFilter
            // Fifteen path segments: the thirteen search fields in this order, then the direction
            // and the anchor date. The server reads them by position, so the order must not
            // change.
            val endUrl = ZenrovelApp.getApiUrl() + "search/advancedsearchv2/" + mediumKeyword + "/" + ink + "/" + countryID + "/" + searchGroupID + "/" + age + "/" + visibilityType + "/" + hashTag + "/" + colorId + "/" + cityID + "/" + surface + "/" + name + "/" + senderId + "/" + filter + "/" + fetchDirection + "/" + anchorDate
            // Search shares HOME_API_TILE_DATA, so its responses follow the same first-load or
            // paging branches in onSuccess as the normal feed.
            requestType = HomeApi.HOME_API_TILE_DATA
            apiClient!!.getWithCallback(endUrl, null, preferences!!.getLoginUserSessionKey(), requestType)
        } catch (e: Exception) {
            AppLog.logException(logTag, e)
        }
    }

    /**
     * Hands the tile at the given [position] to the host activity to open it.
     *
     * @param position adapter position of the tile to open.
     */
    private fun openTileEditor(position: Int) {
        val tile = tiles.get(position)
        homeListener!!.onTileOpened(tile)
    }

    /**
     * Swaps the toolbar configuration between the two feed modes:
     *
     * - **Normal mode**: shows the title, home, search and camera icons; hides the back icon.
     * - **Search mode**: hides the title, home, search and camera icons and shows the back
     *   icon with its container.
     *
     * Called from [onResume] after the toolbar views are populated.
     *
     * @param isSearchMode true when a search is active and the feed is showing search results.
     */
    private fun setToolbarMode(isSearchMode: Boolean) {
        if (toolbar != null) {
            toolbar!!.setVisibility(View.VISIBLE)
        }
        if (isSearchMode) {
            val actionBarHost = hostActivity as AppCompatActivity
            val actionBar = actionBarHost.supportActionBar
            actionBar!!.setDisplayHomeAsUpEnabled(false)
            if (logoIcon != null) logoIcon!!.setVisibility(View.GONE)
            if (searchIcon != null) searchIcon!!.setVisibility(View.GONE)
            if (menuIcon != null) menuIcon!!.setVisibility(View.GONE)
            if (backIcon != null) backIcon!!.setVisibility(View.VISIBLE)
            if (subtitleText != null) subtitleText!!.setVisibility(View.GONE)
            if (containerLayout != null) {
                containerLayout!!.setVisibility(View.VISIBLE)
            }
            // Both modes reset the title padding to zero; only icon and container visibility
            // differ.
            if (titleText != null) titleText!!.setPadding(0, 0, 0, 0)
        } else {
            val actionBarHost = hostActivity as AppCompatActivity
            val actionBar = actionBarHost.supportActionBar
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            if (logoIcon != null) logoIcon!!.setVisibility(View.VISIBLE)
            if (searchIcon != null) searchIcon!!.setVisibility(View.VISIBLE)
            if (menuIcon != null) menuIcon!!.setVisibility(View.VISIBLE)
            if (backIcon != null) backIcon!!.setVisibility(View.GONE)
            if (subtitleText != null) subtitleText!!.setVisibility(View.GONE)
            if (containerLayout != null) {
                containerLayout!!.setVisibility(View.GONE)
            }
            if (titleText != null) titleText!!.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Requests a page of home tiles with a GET call.
     *
     * @param serverOffset pagination cursor; 0 for the first page.
     * @param viewType list label forwarded to the API (e.g. `"list_tiles"`).
     * @param lastDate date string used as the paging cursor.
     * @param necessaryCalls logged-in user id sent in the path.
     * @param appreciateRateField path value, `"NULL"` when unused.
     * @param minMax path value, `"NULL"` when unused.
     */
    private fun fetchTiles(
        serverOffset: Int,
        viewType: String,
        lastDate: String,
        necessaryCalls: Int,
        appreciateRateField: String,
        minMax: String
    ) {
        try {
            if (isNetworkAvailable(hostActivity)) {
                requestType = HomeApi.HOME_API_TILE_DATA
                if (!isLoading) {
                    showProgressDialog(hostActivity, getString(R.string.progress_dialog_loading_message))
                }
                // Path segments in order: offset, view type, date cursor, user id, then two fields
                // that carry the literal "NULL" when unused, for example
                // 0/list_tiles/<cursor>/<userId>/NULL/NULL.
                val restUrl =
                    ZenrovelApp.getApiUrl() + "tiles/getTiles/" + serverOffset + "/" + viewType + "/" + lastDate + "/" + necessaryCalls + "/" + appreciateRateField + "/" + minMax
                apiClient!!.getWithCallback(restUrl, null, preferences!!.getLoginUserSessionKey(), requestType)
            } else {
                releasePage()
                showErrorDialog("", getString(R.string.dialog_network_error), DialogType.DIALOG_NETWORK_ERROR)
            }
        } catch (e: Exception) {
            AppLog.logException(logTag, e)
        }
    }

    /**
     * Sends a POST request to the `getHomeUpdates` endpoint to delta-sync the tile cache.
     *
     * The parameters are not used; the request body is built by [buildHomeUpdatesJson].
     */
    private fun fetchHomeUpdates(
        serverOffset: Int,
        viewType: String,
        lastDate: String,
        necessaryCalls: Int,
        appreciateRateField: String,
        minMax: String
    ) {
        try {
            if (isNetworkAvailable(hostActivity)) {
                requestType = HomeApi.HOME_API_TILE_DATA
                // Unlike fetchTiles, no progress dialog is shown for the delta sync, although
                // onSuccess still dismisses one.
                val listData = buildHomeUpdatesJson()
                apiClient!!.postWithCallback(ZenrovelApp.getApiUrl() + "tiles/getHomeUpdates", listData, preferences!!.getLoginUserSessionKey(), requestType)
            } else {
                showErrorDialog("", getString(R.string.dialog_network_error), DialogType.DIALOG_NETWORK_ERROR)
            }
        } catch (e: Exception) {
            AppLog.logException(logTag, e)
        }
    }

    /**
     * Stores the tile at [position] as the active [selectedTile].
     *
     * @param position index of the tile within [tiles].
     */
    private fun selectTile(position: Int) {
        selectedTile = tiles!!.get(position)
    }

    /**
     * Called on pull-to-refresh.
     *
     * Behaviour depends on the current mode:
     * - **Search mode**: searches for newer items using the created date of the first
     *   (newest) tile as the cursor, or [defaultDateTime] when the list is empty.
     * - **Normal mode**: clears the cached tiles and the cached date, then either performs a
     *   delta sync ([fetchHomeUpdates]) or a full first-page load ([fetchTiles]).
     */
    private fun refreshTiles() {
        if (isNetworkAvailable(hostActivity)) {
            if (isSearchMode) {
                if (tiles != null && !tiles.isEmpty()) {
                    // This is the newest entry because the list is sorted newest-first; direction
                    // 1 asks for items newer than it.
                    val refreshCursor = tiles.get(0)!!.createdDate
                    if (refreshCursor != null) {
                        searchTilesRequest(1, refreshCursor)
                    }
                } else {
                    // With an empty list there is no cursor, so defaultDateTime() is used instead.
                    searchTilesRequest(1, defaultDateTime())
                }
            } else {
                // refreshPending makes the next tile-data response replace the feed instead of
                // merging into it.
                this.refreshPending = true
                isFirstLoad = true
                MosaicDao.getInstance().clearHomeTiles()
                MosaicDao.getInstance().clearMosaicDetails()
                // The sync date is cleared together with the cache so a later delta request does
                // not send a time for data that has already been dropped.
                preferences!!.setCachedDate("")
                val cached = MosaicDao.getInstance().loadHomeTiles()
                if (cached != null && !cached.isEmpty()) {
                    hasCachedTiles = true
                    fetchHomeUpdates(0, "list_tiles", defaultDateTime(), preferences!!.getLoginUserId(), "NULL", "NULL")
                } else {
                    hasCachedTiles = false
                    fetchTiles(0, "list_tiles", defaultDateTime(), preferences!!.getLoginUserId(), "NULL", "NULL")
                }
            }
        } else {
            // No request is sent while offline, so no response will arrive to stop the spinner; it
            // is stopped here.
            swipeRefresh!!.setRefreshing(false)
            showErrorDialog("", getString(R.string.dialog_network_error), DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * When the feed is empty, renders a "no results" message and sets up a fresh
     * list and adapter.
     */
    private fun showEmptyState() {
        // This does nothing when the list still holds entries, so a failed request or empty page
        // keeps the existing feed on screen.
        if (tiles == null || tiles.isEmpty()) {
            if (isSearchMode) {
                emptyMessageView!!.setText(getString(R.string.tv_tile_no_data_message_search))
                emptyMessageView!!.setVisibility(View.VISIBLE)
            } else {
                emptyMessageView!!.setText(getString(R.string.tv_tile_no_data_message_normal))
                emptyMessageView!!.setVisibility(View.VISIBLE)
            }
            // The empty state creates a new list instance and a new adapter bound to it, so any
            // reference to the old list is no longer what the view shows.
            tiles = ArrayList<TilesRespModel?>()
            tileAdapter = HomeAdapter(hostActivity!!, tiles as MutableList<TilesRespModel>, null)
            tileAdapter!!.setClickListener(this)
            recyclerView!!.setAdapter(tileAdapter)
            recyclerView!!.setLayoutManager(layoutManager)
        }
    }

    /**
     * Opens [CommonDialogFragment] with the supplied [bundle], targeting this fragment
     * with [requestCode].
     *
     * @param bundle dialog arguments carrying `current_dialog_enum` and
     *   `message`/`header` strings.
     */
    private fun openFragment(bundle: Bundle, requestCode: Int) {
        val dialog = CommonDialogFragment()
        dialog.setTargetFragment(this, requestCode)
        dialog.arguments = bundle
        val ft = parentFragmentManager.beginTransaction()
        ft.add(dialog, "")
        ft.commit()
    }

    /**
     * Opens [CommonDialogFragment] in pinch-zoom mode for the tile at the given [position].
     *
     * The bundle carries the medium and large image URLs plus the tile ID.
     *
     * @param position adapter position of the tile to zoom.
     */
    private fun openZoomDialog(position: Int) {
        val bundle = Bundle()
        bundle.putSerializable("current_dialog_enum", DialogType.DIALOG_PINCH_ZOOM)
        bundle.putString("current_dialog_message", "")
        bundle.putString("current_dialog_header", "")
        val tile = tiles.get(position)
        // Both image paths must be non-null; the caller checks only the large path before calling
        // this.
        val img = tile!!.mediumPath!!
        val largeImg = tile.largeImagePath!!
        val tileId = tile.tileId
        bundle.putString("img_url", img)
        bundle.putString("large_img_url", largeImg)
        bundle.putInt("tile_id", tileId)
        // No target fragment is set, so this dialog never delivers a result to onActivityResult.
        val viewPager = CommonDialogFragment()
        viewPager.arguments = bundle
        val ft = parentFragmentManager.beginTransaction()
        ft.add(viewPager, "")
        ft.commit()
    }

    /**
     * checks for Integer in the list
     * @param listToBeChecked List<TilesRespModel>
     * @param checkedTileId Integer
     * @return Boolean
     */
    fun containsTileId(listToBeChecked: List<TilesRespModel?>?, checkedTileId: Int): Boolean {
        // The list must be non-null. This is a linear scan, so merging a page of 25 into a feed of
        // 200 costs up to 5,000 comparisons.
        for (tile in listToBeChecked!!) {
            if (tile!!.tileId == checkedTileId) {
                return true
            }
        }
        return false
    }


    /**
     * Returns the tag used for logging.
     */
    fun getLogTag(): String {
        return logTag
    }

    /**
     * Binds all view references from the host activity toolbar and configures the
     * [RecyclerView], endless-scroll listener, swipe-to-refresh
     * listener, and the web-service [VolleyHandler].
     *
     * Endless scroll: when the end of the list is near, pageOffset is incremented by 25 and
     * the next page is requested (search date-cursored or normal feed).
     */
    override fun onResume() {
        super.onResume()
        try {
            // Toolbar and list views are looked up on the host activity, not on the fragment's own
            // view, so the activity layout must contain these ids.
            toolbar = hostActivity!!.findViewById(R.id.tb_tool_bar)
            titleText = hostActivity!!.findViewById(R.id.tv_tool_bar_header_name)
            logoIcon = hostActivity!!.findViewById(R.id.iv_tool_bah_home_icon)
            searchIcon = hostActivity!!.findViewById(R.id.iv_tool_bar_search_icon)
            menuIcon = hostActivity!!.findViewById(R.id.iv_tool_bar_camera_icon)
            subtitleText = hostActivity!!.findViewById(R.id.tv_tool_bar_save)
            backIcon = hostActivity!!.findViewById(R.id.iv_tool_bah_back_icon)
            containerLayout = hostActivity!!.findViewById(R.id.ll_tool_bar_back_container)

            recyclerView = hostActivity!!.findViewById(R.id.rv_home_tile_view)
            swipeRefresh = hostActivity!!.findViewById(R.id.swipeRefreshLayout)
            layoutManager = LinearLayoutManager(hostActivity)
            layoutManager!!.orientation = LinearLayoutManager.VERTICAL
            emptyMessageView = hostActivity!!.findViewById(R.id.tv_home_tile_no_data_message)

            apiClient = VolleyHandler(hostActivity, this)
            flagRequest = TileFlagRequest()
            if (searchIcon != null) searchIcon!!.setOnClickListener(this)
            recyclerView!!.setLayoutManager(layoutManager)

            // isFirstLoad routes the first response of this view through the first-load branch of
            // onSuccess.
            this.isFirstLoad = true

            val data = arguments
            // isLoading is false for the initial request so the progress dialog is shown. Paging
            // sets it to true, and from then on fetchTiles and searchTilesRequest skip the dialog.
            isLoading = false


            if (data != null && data.containsKey("search_object")) {
                searchParams = data.getSerializable("search_object") as AdvancedSearchModel?
                if (searchParams != null) {
                    // A new search request is sent only when no adapter exists or its itemCount is
                    // 0; otherwise the existing adapter is reused.
                    if (!(tileAdapter != null && tileAdapter!!.itemCount != 0)) {
                        setToolbarMode(true)
                        titleText?.setText(getString(R.string.drawer_txt_zenrovel_home_feeds))
                        isSearchMode = true
                        searchTilesRequest(0, defaultDateTime())
                    } else {
                        tileAdapter!!.notifyDataSetChanged()
                    }
                } else {
                    setToolbarMode(false)
                    titleText?.setText(getString(R.string.drawer_txt_zenrovel_home))
                    isSearchMode = false
                    val cached = MosaicDao.getInstance().loadHomeTiles()
                    if (cached != null && !cached.isEmpty()) {
                        hasCachedTiles = true
                        // The delta request is sent before the cached tiles are shown, so the feed
                        // appears immediately from the cache. The response then clears and
                        // rebuilds the list through the first-load branch of onSuccess.
                        fetchHomeUpdates(0, "list_tiles", defaultDateTime(), preferences!!.getLoginUserId(), "NULL", "NULL")
                        val offlineResponse = HomeListTiles()
                        offlineResponse.setTiles(cached)
                        offlineResponse.setSuccess(1)
                        handleTileList(offlineResponse)
                    } else {
                        hasCachedTiles = false
                        fetchTiles(0, "list_tiles", defaultDateTime(), preferences!!.getLoginUserId(), "NULL", "NULL")
                    }
                }
            } else {
                if (tiles != null && !tiles.isEmpty()) {
                    titleText?.setText(getString(R.string.drawer_txt_zenrovel_home))
                    tileAdapter!!.notifyDataSetChanged()
                } else {
                    setToolbarMode(false)
                    titleText?.setText(getString(R.string.drawer_txt_zenrovel_home))
                    isSearchMode = false
                    val cached = MosaicDao.getInstance().loadHomeTiles()
                    if (cached != null && !cached.isEmpty()) {
                        hasCachedTiles = true
                        fetchHomeUpdates(0, "list_tiles", defaultDateTime(), preferences!!.getLoginUserId(), "NULL", "NULL")
                        val offlineResponse = HomeListTiles()
                        offlineResponse.setTiles(cached)
                        offlineResponse.setSuccess(1)
                        handleTileList(offlineResponse)
                    } else {
                        hasCachedTiles = false
                        fetchTiles(0, "list_tiles", defaultDateTime(), preferences!!.getLoginUserId(), "NULL", "NULL")
                    }
                }
            }

            swipeRefresh!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    refreshTiles()
                }
            })

            tileAdapter = HomeAdapter(hostActivity!!, tiles as MutableList<TilesRespModel>, this)
            recyclerView!!.setAdapter(tileAdapter)
            tileAdapter!!.setClickListener(this)

            // Endless-scroll pagination — loads the next page when the end of the list is near.
            recyclerView!!.setOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    childCount = recyclerView.getChildCount()
                    totalItemCount = layoutManager!!.itemCount
                    firstVisiblePosition = layoutManager!!.findFirstVisibleItemPosition()
                    // _canLoadMore works as an arming flag. It goes false only after the item
                    // count has grown past previousItemCount, which enables the threshold check
                    // below. Requesting a page sets it back to true, so no further request fires
                    // until that page actually adds items.
                    if (_canLoadMore) {
                        if (totalItemCount > previousItemCount) {
                            _canLoadMore = false
                            previousItemCount = totalItemCount
                        }
                    }

                    if (!(_canLoadMore)) {
                        // Worked example: with 30 items in the adapter, 6 attached children and
                        // position 22 as the first visible item, 30 - 6 = 24 <= 22 + 2 = 24, so
                        // the next page is requested; at position 21 it is not.
                        if ((totalItemCount - childCount) <= (firstVisiblePosition + visibleThreshold)) {
                            _canLoadMore = true
                            pageOffset += 25

                            isLoading = true

                            if (isSearchMode) {
                                // The list is kept newest-first by handleTileList, so the last
                                // entry is the oldest. Its created date is the cursor for fetching
                                // older results (direction 0).
                                val oldestCreated = tiles!!.get(tiles.size - 1)!!.createdDate
                                searchParams!!.encodedLastDate = oldestCreated?.let { encodeDate(it) }

                                if (oldestCreated != null) {
                                    searchTilesRequest(0, oldestCreated)
                                }
                            } else if (!isFirstLoad) {
                                // No paging until the first response (routed by isFirstLoad) has come.
                                AppLog.info(getLogTag(), tiles!!.get(tiles.size - 1)!!.getModifiedDate())

                                // The normal feed pages by the oldest tile's created date, not by
                                // pageOffset; fetchTiles always gets 0 as its offset here.
                                val nextDate = tiles!!.get(tiles!!.size - 1)!!.createdDate
                                if (nextDate != null) {
                                    val nextCursor = encodeDate(nextDate)
                                    // encodeDate can return null; in that case no request is sent,
                                    // and _canLoadMore is already true, so the next page waits for
                                    // the item count to grow.
                                    if (nextCursor != null) {
                                        fetchTiles(
                                            0,
                                            "list_tiles",
                                            nextCursor,
                                            preferences!!.getLoginUserId(),
                                            "NULL",
                                            "NULL"
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            })
        } catch (e: Exception) {
            AppLog.error(getLogTag(), e.message.toString())
        }
    }

    /**
     * Asks the host [MainActivity] to reset to the home screen.
     */
    override fun refreshMainActivity() {
        if (activity is MainActivity) {
            val drawerFrag = activity as MainActivity?
            drawerFrag!!.resetToHome()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Forwards a tag search to the host activity.
     */
    override fun onHashTagClick(query: String?) {
        homeListener!!.searchMosaicsByName(query)
    }

    /**
     * Forwards the clicked text to the host activity.
     */
    override fun onMentionClick(text: String?) {
        homeListener!!.handleLinkText(text)
    }

    override fun onSuccess(t: Any?) {
        AppLog.info(logTag, "Success Response " + t)
        // The progress dialog is dismissed for every response before routing, including requests
        // that never showed one.
        dismissProgressDialog()

        // requestType is set just before each call and comes back with its reply (onResponse),
        // so each response is routed as the request that asked for it.
        if (requestType == HomeApi.HOME_API_FLAG) {
            flagResponse = GsonBuilder().create().fromJson(t.toString(), FlagTileResponse::class.java)
            handleFlagResponse(flagResponse)
        } else if (requestType == HomeApi.HOME_API_TILE_DATA) {
            val gson = GsonBuilder().create()

            // The first response after onResume or a refresh takes this branch. When hasCachedTiles is
            // true the body is parsed as a HomeFeedsModel delta; otherwise it is parsed as a
            // HomeListTiles page. Later paged responses use the else branch below.
            if (isFirstLoad) {
                if (hasCachedTiles) {
                    // The in-memory list is cleared because it is rebuilt from the cache once the
                    // deletions and upserts below are applied. Otherwise tiles deleted on the
                    // server, which were already shown from the cache in onResume, would stay visible.
                    tiles.clear()
                    val feedsModel: HomeFeedsModel? = gson.fromJson(t.toString(), HomeFeedsModel::class.java)
                    if (feedsModel != null) {
                        if (feedsModel.success != null && feedsModel.success == 1) {
                            if (feedsModel.deletedIds != null && feedsModel.deletedIds!!.size > 0) {
                                if (feedsModel.deletedIds!!.get(0).tileIds?.isEmpty() == false) {
                                    // Deleted ids arrive as strings and are converted with toInt.
                                    // Each delete has its own try, so one bad id does not stop the
                                    // rest.
                                    for (tileId in feedsModel.deletedIds!!.get(0).tileIds!!) {
                                        try {
                                            MosaicDao.getInstance().deleteHomeTile(tileId.toInt())
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        try {
                                            MosaicDao.getInstance().deleteMosaicDetails(tileId.toInt())
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }

                            if (feedsModel.deletedIds != null && feedsModel.deletedIds!!.size > 0) {
                                if (feedsModel.deletedIds!!.get(0).mosaicIds != null && feedsModel.deletedIds!!.get(0).mosaicIds!!.size > 0) {
                                    for (mosaicId in feedsModel.deletedIds!!.get(0).mosaicIds!!) {
                                        // An empty string is skipped because toInt on it throws
                                        // NumberFormatException. Mosaic ids are removed from both
                                        // the mosaic details and the home tile cache.
                                        if (!mosaicId.equals("", ignoreCase = true)) {
                                            MosaicDao.getInstance().deleteMosaicDetails(mosaicId.toInt())
                                            MosaicDao.getInstance().deleteHomeTile(mosaicId.toInt())
                                        }
                                    }
                                }
                            }

                            if (feedsModel.deletedIds != null && feedsModel.deletedIds!!.size > 0) {
                                if (feedsModel.deletedIds!!.get(0).homeTileIds != null && feedsModel.deletedIds!!.get(0).homeTileIds!!.size > 0) {
                                    for (tileId in feedsModel.deletedIds!!.get(0).homeTileIds!!) {
                                        if (!tileId.equals("", ignoreCase = true)) {
                                            MosaicDao.getInstance().deleteHomeTile(tileId.toInt())
                                        }
                                    }
                                }
                            }

                            if (feedsModel.feeds != null && feedsModel.feeds!!.size > 0) {
                                for (tile in feedsModel.feeds!!) {
                                    MosaicDao.getInstance().upsertHomeTile(tile)
                                }
                            }

                            swipeRefresh!!.setRefreshing(false)
                            // This stamp is sent as last_cached_time in the next getHomeUpdates
                            // body. It is written only after every delta is applied to the cache.
                            preferences!!.setCachedDate(AppUtils.getUtcTimestamp())

                            // The list is rebuilt from the whole cache, not from the delta alone,
                            // so unchanged cached tiles stay in the feed.
                            val cachedList = MosaicDao.getInstance().loadHomeTiles()
                            val data = HomeListTiles()
                            data.setTiles(cachedList)
                            data.setSuccess(1)
                            data.setMessage(feedsModel.message)
                            data.setValCode(feedsModel.code.toString())

                            // After a pull-to-refresh the rebuilt list replaces the feed.
                            // Otherwise it is merged by handleTileList, which also drops ids
                            // already present and re-sorts.
                            if (refreshPending == true) {
                                refreshPending = false
                                replaceTileList(data)
                            } else {
                                handleTileList(data)
                            }
                        } else {
                            showEmptyState()
                        }
                    } else {
                        showEmptyState()
                    }
                } else {
                    val serverData: HomeListTiles? = gson.fromJson(t.toString(), HomeListTiles::class.java)
                    if (serverData != null && serverData.getSuccess() == 1) {
                        swipeRefresh!!.setRefreshing(false)
                        totalTileCount = serverData.getNextCall()

                        for (tile in serverData.getTiles().orEmpty()) {
                            MosaicDao.getInstance().upsertHomeTile(tile as TilesRespModel)
                        }

                        // This path stores a local timestamp, while the delta path above stores a
                        // UTC one.
                        preferences!!.setCachedDate(AppUtils.getLocalTimestamp())
                        // Once a full page is in the cache, the next onResume or refresh uses the delta
                        // endpoint instead of a full load.
                        hasCachedTiles = true

                        // Append or replace based on the refresh flag.
                        isFirstLoad = false
                        if (refreshPending == true) {
                            refreshPending = false
                            replaceTileList(serverData)
                        } else {
                            handleTileList(serverData)
                        }
                    } else {
                        showEmptyState()
                    }
                }
                isFirstLoad = false
            } else {
                // Paged and search responses are plain HomeListTiles and never touch the cache.
                val newPageData: HomeListTiles? = gson.fromJson(t.toString(), HomeListTiles::class.java)
                if (newPageData != null && newPageData.getSuccess() == 1) {
                    swipeRefresh!!.setRefreshing(false)
                    totalTileCount = newPageData.getNextCall()
                    if (refreshPending == true) {
                        refreshPending = false
                        replaceTileList(newPageData)
                    } else {
                        handleTileList(newPageData)
                    }
                } else {
                    showEmptyState()
                }
            }
        } else if (requestType == HomeApi.HOME_API_APPRECIATION_TILE) {
            val mosaicAppreciateResponse: AppreciateTileResponse? = GsonBuilder().create().fromJson(t.toString(), AppreciateTileResponse::class.java)
            handleAppreciateTileResponse(mosaicAppreciateResponse)
        } else if (requestType == HomeApi.HOME_API_APPRECIATION_MOSAIC) {
            val mosaicAppreciateResponse: AppreciateMosaicResponse? = GsonBuilder().create().fromJson(t.toString(), AppreciateMosaicResponse::class.java)
            handleAppreciateMosaicResponse(mosaicAppreciateResponse)
        } else if (requestType == HomeApi.HOME_API_FLAG) {
            flagResponse = GsonBuilder().create().fromJson(t.toString(), FlagTileResponse::class.java)
            handleFlagResponse(flagResponse)
        }
    }

    override fun onResponse(response: Any?, requestType: Enum<*>?) {
        this.requestType = requestType as HomeApi?
        onSuccess(response)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1000 is the request code passed to openFragment by showFlagDialog. Only that dialog's OK
        // result sends a flag report.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            try {
                if (isNetworkAvailable(hostActivity)) {
                    // The dialog must return a result Intent; a null one throws and is logged by
                    // the catch below.
                    val bundle = data!!.getExtras()
                    if (bundle != null) {
                        showProgressDialog(hostActivity, getString(R.string.progress_dialog_loading_message))
                        val flagInput = bundle.getString("flag")
                        val commentInput = bundle.getString("comment")
                        flagRequest!!.setTileId(selectedTile!!.getTileId())
                        // The user id sent is the tile owner's (selectedTile.getUserId()), not the
                        // logged-in user's id from preferences.
                        flagRequest!!.setUserId(selectedTile!!.getUserId())
                        flagRequest!!.setFlag(flagInput)
                        flagRequest!!.setComment(commentInput)
                        // "T" is sent as the type for every report from this screen, including
                        // mosaics with tangleFlag 1.
                        flagRequest!!.setType("T")
                        val requestData = GsonBuilder().create().toJson(flagRequest, TileFlagRequest::class.java)
                        requestType = HomeApi.HOME_API_FLAG
                        apiClient!!.postWithCallback(ZenrovelApp.getApiUrl() + "tiles/reportFlagTile", requestData, preferences!!.getLoginUserSessionKey(), requestType)
                    } else {
                        AppLog.info(logTag, "Bundle key onActivity")
                    }
                } else {
                    showErrorDialog("", getString(R.string.dialog_network_error), DialogType.DIALOG_NETWORK_ERROR)
                }
            } catch (e: Exception) {
                AppLog.logException(logTag, e)
            }
        }
    }


    /**
     * Builds the JSON body string for the `getHomeUpdates` POST call from the cached tiles:
     * - `tileId` — [collectTileIds] (tangleFlag == 0)
     * - `mosaicId` — [collectTangleIds] (tile ids inside entries with tangleFlag == 2)
     * - `tangleId` — [collectMosaicIds] (tangleFlag == 1)
     * - `last_cached_time` — the cached sync date from [SharedPrefDataSupplier]
     */
    fun buildHomeUpdatesJson(): String {
        // This local `tiles` shadows the field: the body is built from the cache, not from the
        // list on screen.
        val tiles = MosaicDao.getInstance().loadHomeTiles()

        // Ids of entries with tangleFlag == 0.
        val tileIds = JSONArray()
        for (id in collectTileIds(tiles)) {
            tileIds.put(id)
        }

        // Ids of entries with tangleFlag == 1.
        val tangleIds = JSONArray()
        for (id in collectMosaicIds(tiles)) {
            tangleIds.put(id)
        }

        // Ids of the tiles inside entries with tangleFlag == 2.
        val mosaicIds = JSONArray()
        for (id in collectTangleIds(tiles)) {
            mosaicIds.put(id)
        }

        val json = JSONObject()
        try {
            // The key names cross over: "mosaicId" carries the inner tile ids of tangleFlag 2
            // entries, and "tangleId" carries the ids of tangleFlag 1 entries.
            json.put("tileId", tileIds)
            json.put("mosaicId", mosaicIds)
            json.put("tangleId", tangleIds)
            json.put("last_cached_time", preferences!!.getCachedDate())
        } catch (e: JSONException) {
            Log.e("json", e.message!!)
        }
        return json.toString()
    }

    /**
     * Attaches the host [Activity] and registers [localReceiver] with
     * [LocalBroadcastManager] for the `"send"` action.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        hostActivity = activity
        homeListener = activity as HomeHost?
        val broadcastManager = LocalBroadcastManager.getInstance(activity)
        // Registered in onAttach and unregistered in onDetach. onDetach needs hostActivity to still be set,
        // because it builds the manager from it.
        broadcastManager.registerReceiver(localReceiver, IntentFilter("send"))
    }

    fun collectTangleIds(tiles: ArrayList<TilesRespModel?>?): ArrayList<Int?> {
        val ids =
            ArrayList<Int?>()
        if (tiles != null && !tiles.isEmpty()) {
            for (tile in tiles) {
                // A tangleFlag 2 entry contributes the ids of the tiles inside it, not its own id.
                // An entry with no mosaic details adds nothing.
                if (tile!!.getTangleFlag() == 2) {
                    val mosaicDetails = tile.getMosaicDetails()
                    if (mosaicDetails != null && !mosaicDetails.isEmpty()) {
                        for (mTileItem in mosaicDetails) {
                            ids.add((mTileItem as MosaicTileModel).getTileId())
                        }
                    }
                }
            }
        }
        return ids
    }

    override fun showWalkthrough(viewsList: ArrayList<View>, messagesList: ArrayList<String>) {
    }

    fun collectMosaicIds(tiles: ArrayList<TilesRespModel?>?): ArrayList<Int?> {
        val ids =
            ArrayList<Int?>()
        if (tiles != null && !tiles.isEmpty()) {
            for (tile in tiles) {
                if (tile!!.getTangleFlag() == 1) {
                    ids.add(tile.getTileId())
                }
            }
        }
        return ids
    }

    /**
     * Scans [tiles] and collects the tile ID of every item whose tangleFlag == 0.
     *
     * These IDs are submitted to the server as `tileId` in [buildHomeUpdatesJson].
     *
     * @param tiles the cached tiles.
     * @return ordered list of tile IDs; may be empty.
     */
    fun collectTileIds(tiles: ArrayList<TilesRespModel?>?): ArrayList<Int?> {
        val ids =
            ArrayList<Int?>()
        if (tiles != null && !tiles.isEmpty()) {
            for (tile in tiles) {
                if (tile!!.getTangleFlag() == 0) {
                    ids.add(tile.getTileId())
                }
            }
        }
        return ids
    }

    /**
     * Inflates the fragment layout and starts the walkthrough if it has not been shown yet.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_zenrovel_home, container, false)

        preferences = SharedPrefDataSupplier(requireActivity())
        if (!preferences!!.getWalkthroughShown()) {
            if (isNetworkAvailable(activity)) {
                preferences!!.setWalkthroughRunning(true)

                activity?.let { WalkthroughHelper.initialize(it) }
                val views_to_display =
                    ArrayList<View?>()
                val messages_to_display =
                    ArrayList<String?>()
                views_to_display.add(hostActivity!!.findViewById(R.id.iv_tool_bah_home_icon))
                messages_to_display.add(resources.getString(R.string.walk_home_home))
                // The same view is added twice so that two walkthrough messages are shown on it in
                // sequence.
                views_to_display.add(view.findViewById(R.id.tv_home_tile_no_data_message))
                messages_to_display.add(resources.getString(R.string.walk_home_drawer))
                views_to_display.add(view.findViewById(R.id.tv_home_tile_no_data_message))
                messages_to_display.add(resources.getString(R.string.walk_home_tile_details))
                activity?.let { WalkthroughHelper.prepare(it) }
                activity?.let {
                    WalkthroughHelper.show(
                        it,
                        views_to_display,
                        messages_to_display,
                        "ZenrovelHomeFragment",
                        this
                    )
                }
            } else {
                // When offline, the walkthrough is not marked running; the host MainActivity, if
                // present, is told it is still pending.
                showErrorDialog(
                    getString(R.string.dialog_app_name_header),
                    getString(R.string.walk_no_network),
                    DialogType.DIALOG_NETWORK_ERROR_WALKTHROUGH
                )
                if (activity is MainActivity) {
                    val pending = activity as MainActivity?
                    pending!!.markWalkthroughPending()
                }
            }
        }
        return view
    }

    /**
     * Handles click on the search icon in the toolbar.
     *
     * Any other view ID is ignored. Opens the host activity's search panel
     * via [HomeHost.openSearch].
     */
    override fun onClick(view: View) {
        if (view.id == R.id.iv_tool_bar_search_icon) {
            AppLog.info(logTag, "Search Icon Clicked:::")
            homeListener!!.openSearch()
        }
    }

    /**
     * Central click handler for all [HomeAdapter] sub-views.
     * Delegates based on the child view's resource ID:
     *
     * | View ID | Action |
     * | `rl_home_tile_appreciate_container` | [onAppreciateClicked] |
     * | `rl_home_tile_comments_container` | [openTileDetails] |
     * | `rl_home_tile_flag_container` | [showFlagDialog], or a dialog if `tangleFlag == 2` |
     * | `tv_home_tile_more_txt` | [selectTile] |
     * | `iv_home_tile_image` | Priority: T3 item → zoom dialog (large image) → [openTileEditor] |
     * | `iv_play` | T3 video item → `onT3ItemDetailRequested` |
     * | `view` | [openTileEditor] |
     * | `iv_home_user_profile_image` | `showArtistDetailModel` (tangleFlag ≠ 1) |
     *
     * Any unhandled view ID is silently ignored.
     */
    override fun onItemClick(view: View?, position: Int) {
        try {
            val viewId = if (view != null) view.id else null
            if (viewId != null && viewId == R.id.rl_home_tile_appreciate_container) {
                onAppreciateClicked(position)
            } else if (viewId != null && viewId == R.id.rl_home_tile_comments_container) {
                openTileDetails(position)
            } else if (viewId != null && viewId == R.id.rl_home_tile_flag_container) {
                // Flagging is not offered for tangleFlag 2 entries; a dialog is shown instead of
                // the report dialog.
                if (tiles.get(position)!!.getTangleFlag() == 2) {
                    showErrorDialog(
                        getString(R.string.dialog_validation_error_header),
                        getString(R.string.dialog_not_imlemented_message),
                        DialogType.DIALOG_VALIDATION_ERROR
                    )
                } else {
                    showFlagDialog(position)
                }
            } else if (viewId != null && viewId == R.id.tv_home_tile_more_txt) {
                selectTile(position)
            } else if (viewId != null && viewId == R.id.iv_home_tile_image) {
                // A non-empty video thumb takes priority: it opens the T3 item even for tiles that
                // would otherwise zoom or open.
                if (tiles.get(position)!!.videoThumb != null && !tiles.get(
                        position
                    )!!.videoThumb!!.equals("", ignoreCase = true)
                ) {
                    val videoItem = T3ItemModel()
                    videoItem.videoThumb = tiles.get(position)!!.videoThumb
                    videoItem.title = tiles.get(position)!!.tileName
                    homeListener!!.onT3ItemDetailRequested(videoItem)
                } else if (tiles.get(position)!!.tangleFlag == 1 && tiles.get(
                        position
                    )!!.largeImagePath != null && tiles.get(position)!!.largeImagePath!!.length > 0
                ) {
                    openZoomDialog(position)
                } else {
                    openTileEditor(position)
                }
            } else if (viewId != null && viewId == R.id.iv_play) {
                if (tiles.get(position)!!.videoThumb != null && !tiles.get(
                        position
                    )!!.videoThumb!!.equals("", ignoreCase = true)
                ) {
                    val videoItem = T3ItemModel()
                    videoItem.videoThumb = tiles.get(position)!!.videoThumb
                    videoItem.title = tiles.get(position)!!.tileName
                    homeListener!!.onT3ItemDetailRequested(videoItem)
                }
            } else if (viewId != null && viewId == R.id.view) {
                openTileEditor(position)
            } else if (viewId != null && viewId == R.id.iv_home_user_profile_image) {
                // Profile taps on tangleFlag 1 entries are ignored.
                if (tiles.get(position)!!.tangleFlag != 1) {
                    val artistInfo = ApprArtistModel()
                    artistInfo.id = tiles.get(position)!!.userId
                    homeListener!!.showArtistDetailModel(artistInfo)
                }
            }
        } catch (e: Exception) {
            AppLog.logException(logTag, e)
        }
    }

    /**
     * Unregisters [localReceiver] from [LocalBroadcastManager] and clears
     * [hostActivity] and [homeListener].
     */
    override fun onDetach() {
        super.onDetach()
        val broadcastManager = LocalBroadcastManager.getInstance(hostActivity!!)
        // This must run before hostActivity is cleared below, because the manager instance is
        // obtained from it.
        broadcastManager.unregisterReceiver(localReceiver)
        hostActivity = null
        homeListener = null
    }

    /**
     * Opens the first tile with `tangleFlag == 0` that does not belong to the
     * logged-in user.
     *
     * If that fails, the walkthrough is marked as no longer running and as shown.
     */
    override fun onBackPressed() {
        try {
            val size = tiles.size
            // The range includes size, so a list without a match (or an empty one) ends in the catch block.
            for (i in 0..size) {
                if (tiles.get(i)!!.tangleFlag == 0) {
                    // The logged-in user's own tiles are skipped, so only another artist's
                    // free-hand tile is opened.
                    if (tiles.get(i)!!.userId != preferences!!.getLoginUserId()) {
                        openTileEditor(i)
                        break
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception in the loop, including running past the end, ends the walkthrough and
            // marks it as shown.
            preferences!!.setWalkthroughRunning(false)
            preferences!!.setWalkthroughShown(true)
            AppLog.logException(logTag, e)
        }
    }

    /**
     * Handles Volley errors: dismisses the progress spinner, shows the empty state
     * and a validation dialog.
     */
    override fun onError(volleyError: VolleyError?) {
        AppLog.info(logTag, "ERROR Response " + volleyError)
        dismissProgressDialog()
        // showEmptyState only acts when the list is empty, so a failed page request keeps the
        // current feed and shows just the dialog.
        showEmptyState()
        releasePage()
        showErrorDialog(
            getString(R.string.dialog_validation_error_header),
            getString(R.string.dialog_server_error),
            DialogType.DIALOG_VALIDATION_ERROR
        )
    }

    override fun onPause() {
        super.onPause()
    }

    // A page that was asked for and did not come lets the next scroll to the end ask again.
    private fun releasePage() {
        if (tiles.isNotEmpty()) _canLoadMore = false
    }
}
