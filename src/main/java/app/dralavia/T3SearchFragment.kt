/*
 * Shows a vertically scrolling list of tiles that comes either from a plain paged feed or from an
 * advanced search, chosen in onResume by whether the fragment arguments hold a "search_object".
 * Both paths build a GET URL, record the kind of call in requestType and send it through a
 * VolleyHandler that reports back to onSuccess or onError. There the JSON is parsed into T3Model,
 * and new tiles, minus any whose id is already listed, are appended to tileList. A scroll listener
 * asks for the next page as the user nears the end, passing the last response's nextCall as the
 * page to request. Toolbar views are looked up from the host activity on each resume, and the host
 * must implement TileCommentsAdapter and, for searching, SearchListener.
 */
package app.dralavia

import com.zenrovel.mosaic.ZenrovelApp

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
import android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
import android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.OnClickListener
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.AutoCompleteAdapter
import app.adapters.T3Adapter
import app.base.ParentFragment
import app.codes.DialogType
import app.codes.TileApi
import app.listeners.ClickListener
import app.listeners.CommentActionListener
import app.callbacks.Refreshable
import app.listeners.SearchListener
import app.listeners.TileCommentsAdapter
import app.search.AdvancedSearchModel
import app.requests.TileFlagRequest
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.walkthrough.WalkthroughHelper
import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.activities.MainActivity
import com.zenrovel.mosaic.models.T3ItemModel
import com.zenrovel.mosaic.models.T3Model
import com.zenrovel.mosaic.models.TilesRespModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.HashTagTokenizer
import com.zenrovel.mosaic.widget.DelayAutoCompleteTextView
import java.net.URLEncoder

/**
 * Acts as its own click, item click, comment action and tokenizer listener, so the adapters and
 * the tokenizer created in onResume call back into the methods below.
 */
class T3SearchFragment : ParentFragment(), OnClickListener, ClickListener, CommentActionListener, HashTagTokenizer.TokenizerListener {
    private var apiRequester: VolleyHandler? = null
    /**
     * Read by the flag report in onActivityResult for the tile and user ids it sends.
     */
    private var tilesResponse:TilesRespModel? = null
    private var flagReport: TileFlagRequest? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Compared by identity in onSuccess; a flag report leaves it on T3_API_FLAG, which onSuccess
     * does not parse.
     */
    private var requestType: TileApi? = null
    private var searchParams: AdvancedSearchModel? = null
    /**
     * True while the list shows advanced search results; the scroll listener uses it to choose
     * requestSearchPage over requestTileData.
     */
    private var searchActive = false
    private var emptyMessageView: TextView? = null
    /**
     * Item count recorded when the last page arrived; the list growing past it is how the scroll
     * listener knows a requested page has landed.
     */
    private var previousTotal = 0
    /**
     * True while the scroll listener waits for the list to grow past previousTotal, false once a
     * page has arrived, which arms the next request. It starts true so the first page's arrival
     * records previousTotal.
     */
    private var canLoadMore = true
    /**
     * Number of rows left beyond the visible ones at which the next page is requested.
     */
    private val prefetchThreshold = 2
    private var firstVisibleItem = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    /**
     * Holds nextCall from the last successful response and is sent as the page index or restart
     * segment of the next scroll request.
     */
    private var totalPages = 0
    private var pageOffset = 0
    /**
     * Set when the scroll listener starts a further page and reset only in onResume; while set,
     * requests skip the blocking progress dialog and releasePage may re-arm paging.
     */
    private var isLoading = false
    private var searchInput: DelayAutoCompleteTextView? = null
    private var searchButton: Button? = null
    private var noStepOutsView: TextView? = null
    /**
     * Last trigger character reported by the tokenizer, starting as the zero character.
     */
    private var searchChar = 0.toChar()
    private var hostActivity: Activity? = null
    private var listener: TileCommentsAdapter? = null
    private var tilesRecyclerView: RecyclerView? = null
    private var tileAdapter: T3Adapter? = null
    private var userSession: SharedPrefDataSupplier? = null
    /**
     * Backing list shared with T3Adapter; pages are appended in place, and showNoResults may
     * replace it together with a new adapter.
     */
    private var tileList: MutableList<T3ItemModel>? = ArrayList()
    private var logTag = "ZenrovelHomeFragment"

    /**
     * Merges a feed response by taking res.data, dropping entries whose id is already listed,
     * appending the rest and refreshing the adapter. A null response shows the empty state and an
     * error dialog; a non-null response whose success is not 1 changes nothing; a successful
     * response with no data shows the empty state. For example, with ids 1 to 25 listed and a page
     * holding 24 to 30, only 26 to 30 are added. Any exception is logged, not rethrown.
     */
    private fun applyTileResults(res: T3Model?) {
        try {
            if (res == null || res.success != 1) {
                if (res == null) {
                    showNoResults()
                    super.showErrorDialog(
                        getString(R.string.dialog_validation_error_header),
                        getString(R.string.tv_tile_no_data_message_search),
                        DialogType.DIALOG_VALIDATION_ERROR
                    )
                }
            } else if (res.data != null && res.data!!.isNotEmpty()) {
                emptyMessageView!!.visibility = GONE
                val incomingTiles: MutableList<T3ItemModel> = ArrayList()
                val list = res.data as List<T3ItemModel>?
                if (list != null && !list.isEmpty()) {
                    val size = list.size
                    for (j in 0 until size) {
                        // Only tileList is checked, not incomingTiles, so each page entry costs a
                        // full scan of the listed tiles, and two entries sharing an id within one
                        // page are both added.
                        if (!containsTile(tileList, list[j].id)) {
                            incomingTiles.add(list[j])
                        }
                    }
                    tileList!!.addAll(incomingTiles)
                    // notifyDataSetChanged rebinds every row, since the appended range is not
                    // reported as an insertion.
                    tileAdapter!!.notifyDataSetChanged()
                }
            } else {
                showNoResults()
            }
        } catch (ex: java.lang.Exception) {
            AppLog.logException(logTag, ex)
        }
    }

    /**
     * Same merge as applyTileResults, but search responses carry their tiles in res.tangle instead
     * of res.data.
     */
    private fun applySearchResults(res: T3Model?) {
        try {
            if (res == null || res.success != 1) {
                if (res == null) {
                    showNoResults()
                    super.showErrorDialog(
                        getString(R.string.dialog_validation_error_header),
                        getString(R.string.tv_tile_no_data_message_search),
                        DialogType.DIALOG_VALIDATION_ERROR
                    )
                }
            } else if (res.tangle != null && res.tangle!!.isNotEmpty()) {
                emptyMessageView!!.visibility = GONE
                val incomingTiles: MutableList<T3ItemModel> = ArrayList()
                val list = res.tangle as List<T3ItemModel>?
                if (list != null && !list.isEmpty()) {
                    val size = list.size
                    for (j in 0 until size) {
                        if (!containsTile(tileList, list[j].id)) {
                            incomingTiles.add(list[j])
                        }
                    }
                    tileList!!.addAll(incomingTiles)
                    tileAdapter!!.notifyDataSetChanged()
                }
            } else {
                showNoResults()
            }
        } catch (ex: java.lang.Exception) {
            AppLog.logException(logTag, ex)
        }
    }

    /**
     * Builds the advanced search GET URL from searchParams and sends it. Offline, it re-arms
     * paging through releasePage, shows the network dialog and returns without sending anything.
     */
    private fun requestSearchPage(restart: Int, lastCursor: String?) {
        val cleanWhen: String?
        val cleanTangle: String?
        val cleanZentangler: String?
        val cleanTrends: String?
        val cleanColor: String?
        val cleanTexture: String?
        val cleanSubject: String?
        val cleanPalette: String?
        val cleanKeywords: String?
        val cleanOnly: String?
        val cleanLocation: String?
        val cleanVisualfx: String?
        val cleanSort: String?
        val url = StringBuilder()
        try {
            if (!super.isNetworkAvailable(hostActivity)) {
                releasePage()
                super.showErrorDialog(
                    "",
                    getString(R.string.dialog_network_error),
                    DialogType.DIALOG_NETWORK_ERROR
                )
                return
            }
            // Only the first request of a resume shows the blocking progress dialog;
            // scroll-triggered pages set isLoading first and load without it.
            if (!isLoading) {
                super.showProgressDialog(hostActivity, getString(R.string.progress_dialog_loading_message))
            }
            val rawWhen = searchParams!!.period
            // Only tangle is URL-encoded with UTF-8, as it holds the text typed in onClick; the
            // other fields are appended as they are.
            val rawTangle = URLEncoder.encode(searchParams!!.tangle, "UTF-8")
            val rawZentangler = searchParams!!.zentangler
            val rawTrends = searchParams!!.trends
            val rawColor = searchParams!!.color
            val rawTexture = searchParams!!.texture
            val rawSubject = searchParams!!.subject
            val rawPalette = searchParams!!.palette
            val rawKeywords = searchParams!!.keywords
            val rawOnly = searchParams!!.only
            val rawLocation = searchParams!!.location
            val rawVisualfx = searchParams!!.visualFx
            val rawSort = searchParams!!.sort
            cleanWhen = rawWhen
            cleanTangle = rawTangle
            cleanZentangler = rawZentangler
            cleanTrends = rawTrends
            cleanColor = rawColor
            cleanTexture = rawTexture
            cleanSubject = rawSubject
            cleanPalette = rawPalette
            cleanKeywords = rawKeywords
            cleanOnly = rawOnly
            cleanLocation = rawLocation
            cleanVisualfx = rawVisualfx
            cleanSort = rawSort
        } catch (ex: java.lang.Exception) {
            // A null searchParams makes the !! above throw, so the error is logged and no request
            // goes out.
            AppLog.logException(logTag, ex)
            return
        }
        try {
            // Each field becomes one path segment in a fixed order, followed by restart and a
            // literal null. StringBuilder appends a null field as the text null, so a first page
            // with only tangle "red sky" and sort set reads
            // .../advancedsearchv2/null/red+sky/null/.../null/<sort>/0/null.
            url
                .append(ZenrovelApp.getApiUrl() + "search/advancedsearchv2/")
                .append(cleanWhen).append("/")
                .append(cleanTangle).append("/")
                .append(cleanZentangler).append("/")
                .append(cleanTrends).append("/")
                .append(cleanColor).append("/")
                .append(cleanTexture).append("/")
                .append(cleanSubject).append("/")
                .append(cleanPalette).append("/")
                .append(cleanKeywords).append("/")
                .append(cleanOnly).append("/")
                .append(cleanLocation).append("/")
                .append(cleanVisualfx).append("/")
                .append(cleanSort).append("/")
                .append(restart)
                .append("/null")
            // requestType must be set before the request, because onSuccess uses it to choose
            // which model and merge to apply. Only the most recent request type is kept.
            requestType = TileApi.T3_API_TILE_DATA_SEARCH
            apiRequester!!.get(url.toString(), null, userSession!!.loginUserSessionKey)
        } catch (ex: java.lang.Exception) {
            AppLog.logException(logTag, ex)
        }
    }

    /**
     * Hands the tile at position to the host activity through listener; an out-of-range position
     * throws IndexOutOfBoundsException, which onItemClick and onBackPressed catch.
     */
    private fun openTileDetails(position: Int) {
        val detail = tileList!![position]
        listener!!.showTileDetails(detail)
    }

    /**
     * Switches the shared toolbar between search layout (back arrow and search container shown;
     * logo, search and menu icons hidden; home-as-up off) and feed layout (the reverse). It
     * depends on onResume having bound these views: the ?. calls skip any toolbar view that was
     * not found, but searchInput and the support action bar are dereferenced with !!.
     */
    private fun setSearchMode(searching: Boolean) {
        super.toolbar?.visibility = VISIBLE
        if (searching) {
            (hostActivity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            super.logoIcon?.visibility = GONE
            super.searchIcon?.visibility = GONE
            super.menuIcon?.visibility = GONE
            super.backIcon?.visibility = VISIBLE
            super.subtitleText?.visibility = GONE
            super.containerLayout?.visibility = VISIBLE
            super.titleText?.setPadding(0, 0, 0, 0)
            if (searchParams != null) {
                // Refills the search box with the query being shown, so the box matches the listed
                // results.
                searchInput!!.setText(searchParams!!.tangle)
            }
        } else {
            (hostActivity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            super.logoIcon?.visibility = VISIBLE
            super.searchIcon?.visibility = VISIBLE
            super.menuIcon?.visibility = VISIBLE
            super.backIcon?.visibility = GONE
            super.subtitleText?.visibility = GONE
            super.containerLayout?.visibility = GONE
            super.titleText?.setPadding(0, 0, 0, 0)
            searchInput!!.text.clear()
        }
    }

    /**
     * Shows the no-results message and resets to a fresh empty list and adapter, but only when
     * tileList is null or empty. When tiles are already listed it does nothing, so a failed or
     * empty later page keeps what the user already sees. Both searchActive branches set the same
     * text.
     */
    private fun showNoResults() {
        if (tileList == null) {
            if (searchActive) {
                emptyMessageView!!.text = getString(R.string.no_results)
                emptyMessageView!!.visibility = VISIBLE
            } else {
                emptyMessageView!!.text = getString(R.string.no_results)
                emptyMessageView!!.visibility = VISIBLE
            }
            tileList = ArrayList()
            // This adapter gets null as its third argument, unlike the one built in onResume;
            // setListener still routes its item clicks to this fragment, and the layout manager is
            // reattached.
            tileAdapter = T3Adapter(hostActivity!!, tileList as ArrayList<T3ItemModel>, null)
            tileAdapter!!.setListener(this)
            tilesRecyclerView!!.adapter = tileAdapter
            tilesRecyclerView!!.layoutManager = layoutManager
        } else if (tileList!!.isEmpty()) {
            if (searchActive) {
                emptyMessageView!!.text = getString(R.string.no_results)
                emptyMessageView!!.visibility = VISIBLE
            } else {
                emptyMessageView!!.text = getString(R.string.no_results)
                emptyMessageView!!.visibility = VISIBLE
            }
            tileList = ArrayList()
            tileAdapter = T3Adapter(hostActivity!!, tileList as ArrayList<T3ItemModel>, null)
            tileAdapter!!.setListener(this)
            tilesRecyclerView!!.adapter = tileAdapter
            tilesRecyclerView!!.layoutManager = layoutManager
        }
    }


    /**
     * Linear search by id; the list must not be null, since list!! throws on null.
     */
    fun containsTile(list: List<T3ItemModel>?, id: Int): Boolean {
        for (m in list!!) if (m.id == id) return true
        return false
    }

    /**
     * Requests one feed page from tangle/gettangle/ followed by pageIndex, so pageIndex 2 gives
     * .../tangle/gettangle/2. requestType is set before sending so onSuccess parses the reply as
     * feed data. Offline it re-arms paging and shows the network dialog instead.
     */
    private fun requestTileData(pageIndex: Int,
                                activityType: String?,
                                createdAt: String?,
                                userId: Int,
                                search: String?,
                                viewMode: String?) {
        try {
            if (super.isNetworkAvailable(hostActivity)) {
                requestType = TileApi.T3_API_TILE_DATA
                if (!isLoading) {
                    super.showProgressDialog(
                        hostActivity,
                        getString(R.string.progress_dialog_loading_message))
                }

                val endpoint = ZenrovelApp.getApiUrl() + "tangle/gettangle/" + pageIndex

                apiRequester!!.get(endpoint, null, userSession!!.loginUserSessionKey)
            } else {
                releasePage()
                super.showErrorDialog(
                    "",
                    getString(R.string.dialog_network_error),
                    DialogType.DIALOG_NETWORK_ERROR
                )
            }
        } catch (ex: java.lang.Exception) {
            AppLog.logException(logTag, ex)
        }
    }

    /**
     * Opens CommonDialogFragment in pinch-zoom mode for the tile at position, passing its image,
     * its id and an empty header and message through the argument bundle. Both img_url and
     * large_img_url receive the same image.toString() value. The fragment is added with no
     * container view and an empty tag, then committed at once.
     */
    private fun showZoomDialog(position: Int) {
        val bundle = Bundle()
        bundle.putSerializable("current_dialog_enum", DialogType.DIALOG_PINCH_ZOOM)
        bundle.putString("current_dialog_message", "")
        bundle.putString("current_dialog_header", "")
        val detail = tileList!![position]
        val imageUrl = detail.image.toString()
        val description: String = detail.image.toString()
        val tileId = detail.id
        bundle.putString("img_url", imageUrl)
        bundle.putString("large_img_url", description)
        bundle.putInt("tile_id", tileId)
        val fragment : Fragment = CommonDialogFragment()
        fragment.arguments = bundle
        val transaction = parentFragmentManager.beginTransaction()
        transaction.add(fragment, "")
        transaction.commit()
    }

    /**
     * Rebinds every toolbar and list view from the host activity and creates a fresh VolleyHandler
     * that reports to this fragment. It then picks search or feed mode from the "search_object"
     * argument and sends the first request with page 0. The adapter and scroll listener are
     * attached over the existing tileList, which is not cleared, so tiles from an earlier resume
     * stay and the dedupe in the merge methods stops a refetched first page from doubling them. An
     * exception logs and skips the rest of the try.
     */
    override fun onResume() {
        super.onResume()
        try {
            super.toolbar = hostActivity!!.findViewById<View>(R.id.tb_tool_bar) as Toolbar
            super.titleText = hostActivity!!.findViewById<View>(R.id.tv_tool_bar_header_name) as TextView
            super.logoIcon = hostActivity!!.findViewById<View>(R.id.iv_tool_bah_home_icon) as ImageView
            super.searchIcon = hostActivity!!.findViewById<View>(R.id.iv_tool_bar_search_icon) as ImageView
            super.menuIcon = hostActivity!!.findViewById<View>(R.id.iv_tool_bar_camera_icon) as ImageView
            super.subtitleText = hostActivity!!.findViewById<View>(R.id.tv_tool_bar_save) as TextView
            super.backIcon = hostActivity!!.findViewById<View>(R.id.iv_tool_bah_back_icon) as ImageView
            super.containerLayout = hostActivity!!.findViewById<View>(R.id.ll_tool_bar_back_container) as LinearLayout
            searchInput = hostActivity!!.findViewById<View>(R.id.et_search_text) as DelayAutoCompleteTextView
            searchInput!!.invalidate()
            searchButton = hostActivity!!.findViewById<View>(R.id.btn_t3_search) as Button
            searchButton!!.setOnClickListener(this)
            noStepOutsView = hostActivity!!.findViewById<View>(R.id.tv_no_step_outs) as TextView
            tilesRecyclerView = hostActivity!!.findViewById<View>(R.id.rv_t3_tile_view) as RecyclerView
            layoutManager = LinearLayoutManager(hostActivity)
            layoutManager!!.orientation = LinearLayout.VERTICAL
            emptyMessageView = hostActivity!!.findViewById<View>(R.id.tv_t3_tile_no_data_message) as TextView
            apiRequester = VolleyHandler(hostActivity, this)
            flagReport = TileFlagRequest()
            if (searchIcon != null) searchIcon!!.setOnClickListener(this)
            tilesRecyclerView!!.layoutManager = layoutManager

            val ssrchArgs = arguments
            // Reset so the first request of this resume shows the progress dialog.
            isLoading = false
            if (ssrchArgs != null && ssrchArgs.containsKey("search_object")) {
                // A present key with a null value falls through to feed mode, the same as a
                // missing key.
                searchParams = ssrchArgs.getSerializable("search_object") as AdvancedSearchModel?
                if (searchParams != null) {
                    setSearchMode(true)
                    if (titleText != null) titleText!!.text =
                        getString(R.string.drawer_txt_zenrovel_t3)
                    searchInput!!.setText(searchParams!!.tangle)
                    searchActive = true
                    requestSearchPage(0, defaultDateTime())
                } else {
                    setSearchMode(false)
                    if (titleText != null) titleText!!.text =
                        getString(R.string.drawer_txt_zenrovel_t3)
                    searchInput!!.text.clear()
                    searchActive = false
                    val currentDate = defaultDateTime()
                    requestTileData(0,"list_tiles", currentDate, userSession!!.loginUserId, "NULL", "NULL")
                }
            } else {
                searchParams = null
                setSearchMode(false)
                if (titleText != null) titleText!!.text =
                    getString(R.string.drawer_txt_zenrovel_t3)
                searchInput!!.text.clear()
                searchActive = false
                val currentDate = defaultDateTime()
                requestTileData(0,"list_tiles", currentDate, userSession!!.loginUserId, "NULL", "NULL")
            }

            // Registers this fragment as the adapter's listener, so row taps arrive in
            // onItemClick.
            tileAdapter = T3Adapter(hostActivity!!, tileList!!, this)
            tilesRecyclerView!!.adapter = tileAdapter
            tileAdapter!!.setListener(this)

            // setOnScrollListener replaces any listener set earlier, so each resume leaves one
            // listener on the list.
            tilesRecyclerView!!.setOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    visibleItemCount = recyclerView.childCount
                    totalItemCount = layoutManager!!.itemCount
                    firstVisibleItem = layoutManager!!.findFirstVisibleItemPosition()

                    // Once the list has grown past previousTotal, the pending page has arrived:
                    // record the new count and arm the next request.
                    if (canLoadMore && totalItemCount > previousTotal) {
                        canLoadMore = false
                        previousTotal = totalItemCount
                    }

                    // Request the next page shortly before the end of the list is reached
                    if (!canLoadMore && (totalItemCount - visibleItemCount) <=
                        (firstVisibleItem + prefetchThreshold)) {
                        // With 25 items, 5 on screen and the first visible at 18, 25 - 5 = 20 is
                        // at most 18 + 2, so a request fires. canLoadMore goes back to true, so no
                        // second request fires until the list grows again.
                        canLoadMore = true
                        pageOffset += 25
                        isLoading = true
                        if (searchActive) {
                            // The last tile's createdAt is the paging cursor. The search path
                            // stores its encoded form on searchParams.cursor, passes the raw value
                            // and sends nothing when createdAt is null.
                            val lastCreatedAt = tileList!![tileList!!.size - 1].createdAt
                            searchParams!!.cursor =
                                if (lastCreatedAt != null) encodeDate(lastCreatedAt) else null
                            if (lastCreatedAt != null) {
                                // totalPages, taken from the last response's nextCall, becomes the
                                // restart segment of the search URL.
                                requestSearchPage(totalPages, lastCreatedAt)
                            }
                        } else {
                            // The feed path sends the encoded createdAt and sends nothing when
                            // either it or its encoding is null; canLoadMore then stays true and
                            // paging waits for the list to grow.
                            val lastCreatedAt = tileList!![tileList!!.size - 1].createdAt
                            if (lastCreatedAt != null) {
                                val encodedCreatedAt = encodeDate(lastCreatedAt)
                                if (encodedCreatedAt != null) {
                                    requestTileData(totalPages, "list_tiles", encodedCreatedAt,
                                        userSession!!.loginUserId, "NULL", "NULL")
                                }
                            }
                        }
                    }
                }
            })

            // Autocomplete uses an adapter whose search state is this fragment, and a
            // HashTagTokenizer that reports trigger characters through onTriggerChar and reads
            // them back through getTriggerChar.
            val autoAdapter = AutoCompleteAdapter(requireActivity())
            searchInput!!.setAdapter(autoAdapter)
            searchInput!!.setTokenizer(HashTagTokenizer(this))
            autoAdapter.setSearchState(this)
            searchInput!!.setLoadingIndicator(hostActivity!!.findViewById<View>(R.id.pb_loading_indicator) as ProgressBar)
            searchInput!!.setThreshold(1) // start searching as soon as one character is typed
            // setRawInputType changes the keyboard type without changing the view's
            // transformation; the flags allow several lines, sentence capitals and autocorrect.
            searchInput!!.setRawInputType(TYPE_CLASS_TEXT or TYPE_TEXT_FLAG_CAP_SENTENCES or TYPE_TEXT_FLAG_AUTO_CORRECT or TYPE_TEXT_FLAG_MULTI_LINE)
            autoAdapter.setMentionEnabled(false)
        } catch (ex: java.lang.Exception) {
            AppLog.logException(logTag, ex)
        }
        // Runs even when the setup above threw, so the search box matches searchParams: blank in
        // feed mode, the tangle in search mode.
        if (searchParams == null) {
            AppLog.debug(logTag, "Setting search text to empty")
            searchInput!!.text.clear()
        } else searchInput!!.setText(searchParams!!.tangle)
    }

    /**
     * Sends the host back to its home state when it is a MainActivity; any other host is ignored.
     */
    override fun refreshMainActivity() {
        if (activity is MainActivity) {
            (activity as MainActivity).resetToHome()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
    }

    override fun showWalkthrough(viewsList: ArrayList<View>, messagesList: ArrayList<String>) {
    }

    /**
     * Handles request code 1000, whose extras carry a flag reason under "flag" and free text under
     * "comment". It fills flagReport with tilesResponse's tile and user ids and type "T",
     * serialises it with Gson and posts it to tiles/reportFlagTile. requestType becomes
     * T3_API_FLAG, which onSuccess has no branch for, so the reply only dismisses the progress
     * dialog. Offline it shows the network dialog; a missing extras bundle is logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                try {
                    if (super.isNetworkAvailable(hostActivity)) {
                        val bundle = data!!.extras
                        if (bundle != null) {
                            super.showProgressDialog(
                                hostActivity,
                                getString(R.string.progress_dialog_loading_message)
                            )
                            val reason = bundle.getString("flag")
                            val description = bundle.getString("comment")
                            flagReport!!.tileId = tilesResponse!!.tileId
                            flagReport!!.userId = tilesResponse!!.userId
                            flagReport!!.flag = reason
                            flagReport!!.comment = description
                            flagReport!!.type = "T"
                            val requestMessage: String = GsonBuilder().create()
                                .toJson(flagReport, TileFlagRequest::class.java)
                            requestType = TileApi.T3_API_FLAG
                            apiRequester!!.post(
                                ZenrovelApp.getApiUrl() + "tiles/reportFlagTile",
                                requestMessage,
                                userSession!!.loginUserSessionKey
                            )
                        } else {
                            AppLog.info(logTag, "Bundle key onActivity")
                        }
                    } else {
                        super.showErrorDialog(
                            "",
                            getString(R.string.dialog_network_error),
                            DialogType.DIALOG_NETWORK_ERROR
                        )
                    }
                } catch (ex: Exception) {
                    AppLog.logException(logTag, ex)
                }
            }
        }
    }

    /**
     * Receiver registered for the local "send" action in onAttach; its onReceive does nothing with
     * the broadcast.
     */
    class SendReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Must run before hostActivity is cleared, because the unregister call needs the activity
        // as context.
        LocalBroadcastManager.getInstance(hostActivity!!).unregisterReceiver(sendReceiver)
        hostActivity = null
        listener = null
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Kept for view lookups, requests and dialogs until onDetach.
        hostActivity = activity
        // A host that does not implement TileCommentsAdapter fails here with ClassCastException.
        listener = activity as TileCommentsAdapter
        // sendReceiver is a property initialised at construction, so it already exists here
        // although it is declared lower in the class.
        LocalBroadcastManager.getInstance(activity).registerReceiver(sendReceiver, IntentFilter("send"))
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Inflates fragment_t3 and, while walkthroughShown is false, starts the walkthrough:
     * walkthroughRunning is set and WalkthroughHelper is initialised, prepared and shown with
     * three views and their messages. Without a network it shows a walkthrough error dialog and,
     * for a MainActivity host, marks the walkthrough as pending. It relies on hostActivity from
     * onAttach, which runs before onCreateView.
     */
    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup? , savedInstanceState : Bundle?) : View {
        val view = inflater.inflate(R.layout.fragment_t3, container, false)
        userSession = SharedPrefDataSupplier(requireActivity())
        if (!userSession!!.walkthroughShown) {
            if (isNetworkAvailable(activity)) {
                userSession!!.walkthroughRunning = true
                if (activity != null) WalkthroughHelper.initialize(activity!!)
                val views = ArrayList<View?>()
                val message = ArrayList<String?>()
                // views and message are filled in step, one message for each view.
                views.add(hostActivity!!.findViewById<View?>(R.id.iv_tool_bah_home_icon))
                message.add(resources.getString(R.string.walk_home_home))
                views.add(view.findViewById<View?>(R.id.tv_home_tile_no_data_message))
                message.add(resources.getString(R.string.walk_home_drawer))
                views.add(view.findViewById<View?>(R.id.tv_home_tile_no_data_message))
                message.add(resources.getString(R.string.walk_home_tile_details))
                if (activity != null) WalkthroughHelper.prepare(activity!!)
                if (activity != null) WalkthroughHelper.show(
                    activity!!,
                    views,
                    message,
                    "ZenrovelHomeFragment",
                    this
                )
            } else {
                showErrorDialog(
                    getString(R.string.dialog_app_name_header),
                    getString(R.string.walk_no_network),
                    DialogType.DIALOG_NETWORK_ERROR_WALKTHROUGH
                )
                if (activity is MainActivity) {
                    (activity as MainActivity).markWalkthroughPending()
                }
            }
        }
        return view
    }

    /**
     * The search button builds a fresh AdvancedSearchModel of type "tangle" from the typed text
     * and hands it to the host through SearchListener; the host must implement that interface or
     * the cast fails. The toolbar search icon opens the host's search instead.
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.btn_t3_search) {
            // trim with it <= ' ' strips every leading and trailing character at or below the
            // space, control characters included, so a box holding only newlines counts as empty
            // and is ignored.
            if (searchInput!!.text.toString().trim { it <= ' ' }.length == 0) return

            // A Refreshable host is refreshed before the new search is handed over.
            if (activity is Refreshable) {
                (activity as Refreshable).refresh()
            }

            searchParams = AdvancedSearchModel()
            searchParams!!.searchType = "tangle"
            searchParams!!.tangle = searchInput!!.text.toString().trim { it <= ' ' }
            (activity as SearchListener?)!!.onSearch(searchParams)
        } else if (id == R.id.iv_tool_bar_search_icon) {
            AppLog.info(logTag, "Search Icon Clicked:::")
            listener!!.openSearch()
        }
    }

    /**
     * Routes a row tap by the id of the tapped view: the tile image opens the zoom dialog; the row
     * root, image containers, first-row container and play icon open the details; any other id or
     * a null view is ignored. Index errors from a stale position are logged.
     */
    override fun onItemClick(view: View?, position: Int) {
        try {
            val vId: Int? = view?.id
            if ((vId != null) && (vId == R.id.rl_t3_adapter_root)) {
                openTileDetails(position)
            } else if ((vId != null) && (vId == R.id.iv_t3_tile_image)) {
                showZoomDialog(position)
            } else if ((vId != null) && (vId == R.id.rl_image_container)) {
                openTileDetails(position)
            } else if ((vId != null) && (vId == R.id.ll_t3_tile_first_raw_container)) {
                openTileDetails(position)
            } else if ((vId != null) && (vId == R.id.ll_t3_tile_image_container)) {
                openTileDetails(position)
            } else if ((vId != null) && (vId == R.id.iv_play)) {
                openTileDetails(position)
            }
        } catch (ex: java.lang.Exception) {
            AppLog.logException(logTag, ex)
        }
    }

    /**
     * Back opens the details of the first tile when any tiles are listed. If that throws, the
     * walkthrough is marked as not running and as shown before logging, so onCreateView will not
     * start it again.
     */
    override fun onBackPressed() {
        try {
            if (tileList != null && tileList!!.size != 0 && tileList!!.size >= 0) {
                openTileDetails(0)
            }
        } catch (ex: Exception) {
            userSession!!.walkthroughRunning = false
            userSession!!.walkthroughShown = true
            AppLog.logException(logTag, ex)
        }
    }

    /**
     * Parses the reply as T3Model for both list request kinds and branches on requestType, so the
     * field must still describe the request this reply answers. On success 1, nextCall goes into
     * totalPages before merging, which sets the page for the next scroll request; otherwise the
     * empty state is shown only if nothing is listed yet.
     */
    override fun onSuccess(response: Any?) {
        AppLog.info(logTag, "Success Response $response")
        super.dismissProgressDialog()
        if (requestType === TileApi.T3_API_TILE_DATA) {
            val res: T3Model? = GsonBuilder().create().fromJson(response.toString(), T3Model::class.java)
            if (res != null && res.success == 1) {
                totalPages = res.nextCall
                applyTileResults(res)
            } else {
                showNoResults()
            }
        } else if (requestType === TileApi.T3_API_TILE_DATA_SEARCH) {
            val res: T3Model? = GsonBuilder().create().fromJson(response.toString(), T3Model::class.java)
            if (res != null && res.success == 1) {
                totalPages = res.nextCall
                applySearchResults(res)
            } else {
                showNoResults()
            }
        }
    }

    /**
     * One receiver instance for the fragment's life, so onDetach unregisters the same object
     * onAttach registered.
     */
    private val sendReceiver: BroadcastReceiver = SendReceiver()


    /**
     * On any network error the progress dialog is dismissed, the empty state is shown if nothing
     * is listed, paging is re-armed so the next scroll near the end retries, and a server error
     * dialog is shown.
     */
    override fun onError(error: VolleyError?) {
        AppLog.info(logTag, "ERROR Response $error")
        super.dismissProgressDialog()
        showNoResults()
        releasePage()
        super.showErrorDialog(
            getString(R.string.dialog_validation_error_header),
            getString(R.string.dialog_server_error),
            DialogType.DIALOG_VALIDATION_ERROR
        )
    }

    // A page that was asked for and did not come lets the next scroll to the end ask again.
    private fun releasePage() {
        // Only a scroll-triggered load on a non-empty list is re-armed; a failed first request of
        // a resume has isLoading false and is sent again only by the next onResume.
        if (isLoading && !tileList.isNullOrEmpty()) canLoadMore = false
    }

    override fun onTriggerChar(character: Char) {
        // Remembers the character the tokenizer reported so getTriggerChar can return it later.
        searchChar = character
    }

    override fun onDismiss() {
        // Hides the loading indicator that setLoadingIndicator attached in onResume.
        searchInput!!.hideLoadingIndicator()
    }


    override fun getTriggerChar(): Char {
        return searchChar
    }

    override fun onHashTagClick(tag: String?) {
        // Forwards to the host activity, which runs the tag search; this throws if called after
        // onDetach cleared listener.
        listener!!.searchByTag(tag)
    }

    override fun onMentionClick(query: String?) {
        // Forwards the query to the host activity in the same way, with the same dependence on
        // listener still being set.
        listener!!.searchByQuery(query)
    }

    companion object
}
