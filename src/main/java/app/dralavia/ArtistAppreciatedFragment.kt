/*
 * Shows a two-column grid of artists that is loaded page by page from the server, either as the
 * user's appreciated artists or as an advanced-search result when a serializable search model is
 * passed as an argument. onStart wires up the toolbar, views, adapter and scroll listener in that
 * order, and then setSearchMode picks the mode and sends the first request if the list is empty.
 * The fragment passes itself to VolleyHandler, and results come back through onSuccess and
 * onError. onSuccess parses the JSON with Gson into the model for the current mode and appends the
 * artists to the shared list, and updateHeader then refreshes the adapter. Scrolling near the end
 * moves loadMoreOffset forward and requests the next page, and rollbackLoadMore undoes that step
 * when the request fails or cannot be sent.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ArtistAdapter
import app.base.ParentFragment
import app.codes.DialogType
import app.listeners.ArtistActionListener2
import app.listeners.ItemClickListener
import app.search.AdvancedSearchModel
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.ApprArtistModel
import com.zenrovel.mosaic.models.ApprArtistParentModel
import com.zenrovel.mosaic.models.SearchArtistModel
import com.zenrovel.mosaic.utilities.AppLog

class ArtistAppreciatedFragment :
    ParentFragment(),
    View.OnClickListener,
    ItemClickListener {

    companion object {}

    /**
     * Set in onAttach and cleared in onDetach. setToolbar and initUi dereference it with !!, so
     * onStart must run while the fragment is attached.
     */
    private var activity: Activity? = null
    private var apiClient: VolleyHandler? = null
    /**
     * The hosting activity, cast in onAttach. Item taps and the toolbar search tap are forwarded
     * to it.
     */
    private var callbacks: ArtistActionListener2? = null
    private var sessionManager: SharedPrefDataSupplier? = null

    /**
     * The scroll listener reads itemCount from this manager to decide when to page.
     */
    private var artistLayoutManager: GridLayoutManager? = null

    private var recyclerView: RecyclerView? = null
    private var emptyStateView: TextView? = null
    private var headerView: TextView? = null
    private var noDataView: TextView? = null

    /**
     * The same list object is handed to ArtistAdapter and is only ever appended to here. Because
     * it is a field, it outlives repeated onStart calls, so setSearchMode requests a first page
     * only while it is empty.
     */
    private val artists: MutableList<ApprArtistModel> = ArrayList()
    private var artistAdapter: ArtistAdapter? = null

    /**
     * Despite starting true, this works as a latch. It is true while a page is awaited and flips
     * to false once itemCount grows past previousTotal, which re-arms the end-of-list check.
     * rollbackLoadMore also sets it to false so that a failed page can be retried.
     */
    private var hasMore = true

    private var visibleTileCount = 0
    private var visibleTileCountTotal = 0
    /**
     * The item count recorded the last time the latch was re-armed. A new page must push itemCount
     * above it.
     */
    private var previousTotal = 0
    private var firstVisiblePosition = 0
    /**
     * Example with 25 items and 10 attached children: 25 - 10 <= first + 2 holds once the first
     * visible position reaches 13.
     */
    private val preloadThreshold = 2

    /**
     * Becomes true when scroll paging starts and is cleared only before first-page requests. It
     * suppresses the empty state for an empty later page, and it gates rollbackLoadMore.
     */
    private var isLoadingMore = false
    /**
     * Sent as the offset path segment. It steps by 100 in search mode and by 25 otherwise, and
     * rollbackLoadMore subtracts the same step.
     */
    private var loadMoreOffset = 0
    private var lastPage = 0

    /**
     * Selects the endpoint, the response model, the header visibility and the paging step.
     */
    private var isSearchMode = false
    private var searchParams: AdvancedSearchModel? = null

    /**
     * The views inside this layout are later looked up through the activity, not through the
     * returned view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_artist_appreciated_pragment, container, false)
    }

    /**
     * The order matters: initUi creates the recycler and layout manager that initAdapter and
     * initLoadMore use, and setSearchMode runs last because it may send the first request. The
     * first exception stops the remaining steps and is only logged. All steps run again on every
     * start, while the artists list is kept.
     */
    override fun onStart() {
        super.onStart()
        try {
            setToolbar()
            initUi()
            initListeners()
            initAdapter()
            initLoadMore()
            setSearchMode()
        } catch (e: Exception) {
            AppLog.logException("ArtistAppreciatedFragment", e)
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
        // Throws ClassCastException if the host does not implement ArtistActionListener2.
        callbacks = activity as ArtistActionListener2
    }

    override fun onItemClick(view: View?, position: Int) {
        // Ignores positions at or beyond the list size. The model is marked enabled before it is
        // handed to the host.
        if (position < artists.size)
        {
            val artistModel = artists[position]
            artistModel.setEnabled(true)
            callbacks!!.onArtistClicked(artistModel)
        }
    }

    /**
     * The progress dialog is closed first, whatever the outcome. A reply counts only when it
     * parses and has success == 1. A failed or empty reply shows the empty state on a first page,
     * but on a later page it leaves the items already shown. Parse errors are only logged.
     */
    override fun onSuccess(response: Any?) {

        AppLog.info("ArtistAppreciatedFragment", "Success Response ::: $response")

        dismissProgressDialog()

        try {

            val gson = GsonBuilder().create()

            if (isSearchMode) {

                val searchModel = gson.fromJson(response.toString(), SearchArtistModel::class.java)

                if (searchModel != null && searchModel.success == 1)

                {
                    // Stores nextCall from the latest successful search reply.
                    lastPage = searchModel.nextCall
                    showSearchArtists(searchModel)

                } else {

                    // A failed later page keeps the existing items instead of blanking the screen.
                    if (!isLoadingMore)
                    {
                        showEmptyState()
                        updateHeader()
                    }
                }

            } else {

                val apprArtistModel = gson.fromJson(response.toString(), ApprArtistParentModel::class.java)

                if (apprArtistModel != null && apprArtistModel.success == 1)

                {
                    // Stores nextCall from the latest successful appreciated-list reply.
                    lastPage = apprArtistModel.nextCall
                    showAppreciatedArtists(apprArtistModel)

                } else {

                    if (!isLoadingMore)
                    {
                        showEmptyState()
                        updateHeader()
                    }
                }
            }

        } catch (e: Exception) {
            AppLog.logException("ArtistAppreciatedFragment", e)
        }
    }

    override fun onError(error: VolleyError?) {

        dismissProgressDialog()
        // Undoes the offset step, so the next scroll near the end asks for the same page again.
        rollbackLoadMore()

        AppLog.info("ArtistAppreciatedFragment", "Error Message$error")

        showErrorDialog(getString(R.string.dialog_validation_error_header),
                getString(R.string.dialog_error_volley_error_message), DialogType.DIALOG_VALIDATION_ERROR)

    }

    /**
     * callbacks is nulled here, so the !! uses in onItemClick and onClick throw if they run after
     * detach.
     */
    override fun onDetach() {
        super.onDetach()
        activity = null
        callbacks = null
    }

    /**
     * initListeners attaches this listener to backIcon, which setToolbar reads from
     * iv_tool_bar_search_icon, so taps on that view land in this branch.
     */
    override fun onClick(view: View) {
        when (view.id)
        {
            R.id.iv_tool_bar_search_icon -> {
                AppLog.info("ArtistAppreciatedFragment", "Search Icon Clicked:::")
                callbacks!!.onSearchClicked()
            }
        }
    }

    /**
     * Appends the users, shows the list and the header, and updates the count. An empty page shows
     * the empty state only while no scroll paging is in progress.
     */
    private fun showAppreciatedArtists(apprArtistModel: ApprArtistParentModel) {
        try {

            if (apprArtistModel.users != null && apprArtistModel.users!!.isNotEmpty()) {
                noDataView!!.visibility = View.GONE
                emptyStateView!!.visibility = View.GONE
                recyclerView!!.visibility = View.VISIBLE
                headerView!!.visibility = View.VISIBLE
                artists.addAll(apprArtistModel.users!! as List<ApprArtistModel>)
                updateHeader()
            } else {
                if (!isLoadingMore) {
                    showEmptyState()
                    updateHeader()
                }
            }

        } catch (e: Exception) {
            AppLog.logException("ArtistAppreciatedFragment", e)
        }
    }

    /**
     * Same flow as showAppreciatedArtists, but the header stays hidden in search mode.
     */
    private fun showSearchArtists(response: SearchArtistModel) {
        try {

            if (response.userDetails != null && response.userDetails!!.isNotEmpty()) {
                noDataView!!.visibility = View.GONE
                emptyStateView!!.visibility = View.GONE
                recyclerView!!.visibility = View.VISIBLE
                headerView!!.visibility = View.GONE
                artists.addAll(response.userDetails!!)
                updateHeader()
            } else {
                if (!isLoadingMore) {
                    showEmptyState()
                    updateHeader()
                }
            }
        } catch (e: Exception) {
            AppLog.logException("ArtistAppreciatedFragment", e)
        }
    }

    private fun showEmptyState() {
        if (isSearchMode) {
            emptyStateView!!.text = getString(R.string.tv_artist_appreciated_noartist)
        } else {
            emptyStateView!!.text = getString(R.string.tv_artist_appreciated_noartist)
        }
        emptyStateView!!.visibility = View.VISIBLE
        // INVISIBLE keeps the list's layout space, whereas the success paths use GONE for these
        // views.
        recyclerView!!.visibility = View.INVISIBLE
        headerView!!.visibility = View.INVISIBLE
    }

    /**
     * Fills toolbar fields inherited from ParentFragment from the activity's layout. backIcon is
     * read from the search icon id and searchIcon from the back icon id, and setToolbarMode and
     * initListeners act on these field names.
     */
    private fun setToolbar() {
        toolbar = activity!!.findViewById<View>(R.id.tb_tool_bar) as Toolbar
        titleText = activity!!.findViewById<View>(R.id.tv_tool_bar_header_name) as TextView
        logoIcon = activity!!.findViewById<View>(R.id.iv_tool_bah_home_icon) as ImageView
        backIcon = activity!!.findViewById<View>(R.id.iv_tool_bar_search_icon) as ImageView
        menuIcon = activity!!.findViewById<View>(R.id.iv_tool_bar_camera_icon) as ImageView
        subtitleText = activity!!.findViewById<View>(R.id.tv_tool_bar_save) as TextView

        searchIcon = activity!!.findViewById<View>(R.id.iv_tool_bah_back_icon) as ImageView
        containerLayout = activity!!.findViewById<View>(R.id.ll_tool_bar_back_container) as LinearLayout

        titleText?.text = getString(R.string.tv_tool_bar_zenrovel_artist_i_appreciated)
    }

    /**
     * Views come from the activity, so the fragment layout must already be in the activity's
     * hierarchy by onStart.
     */
    private fun initUi() {
        noDataView = activity!!.findViewById<View>(R.id.tv_artist_no_data_message) as TextView
        headerView = activity!!.findViewById<View>(R.id.tv_artist_appreciated_header) as TextView
        recyclerView = activity!!.findViewById<View>(R.id.rv_artist_appreciated_list) as RecyclerView
        emptyStateView = activity!!.findViewById<View>(R.id.ctv_artist_appreciated_Nodata) as TextView

        artistLayoutManager = GridLayoutManager(activity, 2)
        recyclerView!!.layoutManager = artistLayoutManager

        sessionManager = SharedPrefDataSupplier(activity!!)
        // The fragment is registered as the handler's callback target for both request kinds.
        apiClient = VolleyHandler(activity, this)
    }

    private fun initListeners() {
        backIcon?.setOnClickListener(this)
    }

    private fun initAdapter() {
        artistAdapter = ArtistAdapter(activity!!, artists)
        artistAdapter!!.setItemClickListener(this)
        recyclerView!!.adapter = artistAdapter
    }

    /**
     * The listener replaces any previous scroll listener, so repeated onStart calls do not stack
     * listeners.
     */
    private fun initLoadMore() {
        recyclerView!!.setOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                visibleTileCount = recyclerView.childCount
                visibleTileCountTotal = artistLayoutManager!!.itemCount

                // The cast works because GridLayoutManager is a subclass of LinearLayoutManager.
                val layoutManager: LinearLayoutManager? =
                    this@ArtistAppreciatedFragment.recyclerView!!.layoutManager as GridLayoutManager?
                val firstVisibleItemPosition = layoutManager!!.findFirstVisibleItemPosition()
                firstVisiblePosition = firstVisibleItemPosition

                // A new page has arrived: the latch closes on the new total, which re-enables the
                // near-end check below.
                if (hasMore && visibleTileCountTotal > previousTotal) {
                    hasMore = false
                    previousTotal = visibleTileCountTotal
                }

                // Request the next page once the end of the list comes near
                if (!hasMore &&
                    visibleTileCountTotal - visibleTileCount <= firstVisiblePosition + preloadThreshold
                ) {
                    // Blocks further requests until the item count rises past previousTotal again.
                    hasMore = true
                    if (isSearchMode) {
                        isLoadingMore = true
                        loadMoreOffset += 100
                        // The createdDate of the last loaded artist is the cursor path segment.
                        // The request is sent only when it is non-null.
                        val lastArtist = artists[artists.size - 1]
                        val lastDateTime = lastArtist.createdDate
                        if (lastDateTime != null) {
                            loadSearchArtists(loadMoreOffset, lastDateTime)
                        }
                    } else {
                        isLoadingMore = true
                        loadMoreOffset += 25
                        val lastArtist = artists[artists.size - 1]
                        val lastDateTime = lastArtist.createdDate
                        if (lastDateTime != null) {
                            loadAppreciatedArtists(loadMoreOffset, lastDateTime)
                        }
                    }
                }
            }

        })
    }

    /**
     * There are three paths. A search_object argument holding a model selects search mode; a null
     * value under that key, or no key at all, selects the appreciated list. Each path requests the
     * first page with offset 0 and defaultDateTime() only while the list is empty, and otherwise
     * just refreshes the header for the items it kept.
     */
    private fun setSearchMode() {
        val args = arguments
        if (args != null && args.containsKey("search_object")) {
            searchParams = args.getSerializable("search_object") as AdvancedSearchModel?
            if (searchParams != null) {
                isSearchMode = true
                setToolbarMode(true)
                if (artists.isEmpty()) {
                    isLoadingMore = false
                    val dateTime = defaultDateTime()
                    loadSearchArtists(0, dateTime)
                } else {
                    updateHeader()
                }
                titleText?.text = getString(R.string.tv_tool_bar_search_artist_i_appreciated)
                // Set after the request is sent, so the header stays hidden in search mode even
                // before the first reply.
                headerView!!.visibility = View.GONE
            } else {
                headerView!!.visibility = View.VISIBLE
                headerView!!.text = getString(R.string.tv_artist_appreciated_noartist)
                titleText?.text = getString(R.string.tv_tool_bar_zenrovel_artist_i_appreciated)
                isSearchMode = false
                setToolbarMode(false)
                if (artists.isEmpty()) {
                    isLoadingMore = false
                    val dateTime = defaultDateTime()
                    loadAppreciatedArtists(0, dateTime)
                } else {
                    updateHeader()
                }
            }
        } else {
            setToolbarMode(false)
            headerView!!.visibility = View.VISIBLE
            headerView!!.text = getString(R.string.tv_artist_appreciated_noartist)
            titleText?.text = getString(R.string.tv_tool_bar_zenrovel_artist_i_appreciated)
            isSearchMode = false
            if (artists.isEmpty()) {
                isLoadingMore = false
                val dateTime = defaultDateTime()
                loadAppreciatedArtists(0, dateTime)
            } else {
                updateHeader()
            }
        }
    }

    /**
     * Search mode hides the logo, backIcon and menu icons and the home-as-up arrow, and shows
     * searchIcon and its container. The other mode does the reverse. The action bar is
     * dereferenced with !!, so the host must be an AppCompatActivity with a support action bar.
     */
    private fun setToolbarMode(isSearch: Boolean) {
        toolbar?.visibility = View.VISIBLE
        if (isSearch) {
            val actionBar = (activity as AppCompatActivity).supportActionBar
            actionBar!!.setDisplayHomeAsUpEnabled(false)

            logoIcon?.visibility = View.GONE
            backIcon?.visibility = View.GONE
            menuIcon?.visibility = View.GONE
            searchIcon?.visibility = View.VISIBLE
            containerLayout?.visibility = View.VISIBLE
            titleText?.setPadding(0, 0, 0, 0)
        } else {
            val actionBar = (activity as AppCompatActivity).supportActionBar
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            logoIcon?.visibility = View.VISIBLE
            backIcon?.visibility = View.VISIBLE
            menuIcon?.visibility = View.VISIBLE
            searchIcon?.visibility = View.GONE
            containerLayout?.visibility = View.GONE
            titleText?.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Builds a path of thirteen search fields, followed by offset and cursor, in the fixed order
     * the endpoint expects. Each field is appended as its string form, so a null field becomes the
     * text "null" in the path.
     */
    private fun loadSearchArtists(offset: Int, lastCreatedDateTime: String) {
        try {
            if (this.isNetworkAvailable(activity)) {

                showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))

                val model = searchParams
                val searchType = model!!.searchType
                val fromAge = model.ageFrom
                val toAge = model.ageTo
                val city = model.city
                val country = model.country
                val state = model.state
                val zipCode = model.zip
                val hashTag = model.hashTag
                val color = model.color
                val gender = model.gender
                val status = model.status
                val language = model.language
                val userName = model.artistName

                val API_APPRECIATED_ARTIST_URL = StringBuilder()
                try {

                    API_APPRECIATED_ARTIST_URL.apply {
                        append(ZenrovelApp.getApiUrl() + "search/advancedsearchv2/").append(searchType)
                                .append("/").append(fromAge)
                                .append("/").append(toAge)
                                .append("/").append(city)
                                .append("/").append(country)
                                .append("/").append(state)
                                .append("/").append(zipCode)
                                .append("/").append(hashTag)
                                .append("/").append(color)
                                .append("/").append(gender)
                                .append("/").append(status)
                                .append("/").append(language)
                                .append("/").append(userName)
                                .append("/").append(offset)
                                .append("/").append(lastCreatedDateTime)
                    }

                } catch (e: Exception) {
                    AppLog.logException("ArtistAppreciatedFragment", e)
                    return
                }

                // Any exception here, including a missing session key, is caught by the outer
                // catch and only logged.
                apiClient!!.get(API_APPRECIATED_ARTIST_URL.toString(), null, sessionManager!!.loginUserSessionKey!!)

            } else {
                // When offline, the paging step is undone so that a later scroll can retry.
                rollbackLoadMore()
                showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
            }
        } catch (e: Exception) {
            AppLog.logException("ArtistAppreciatedFragment", e)
        }
    }

    /**
     * The header reads the label plus the current count, for example 25 after the first page and
     * 50 after the second. This is the only place the adapter is notified, so every append must be
     * followed by a call here.
     */
    private fun updateHeader() {
        try {
            val countedArtists = artists.size
            headerView!!.text = getString(R.string.tv_arttist_appreciated_header) + " " + countedArtists
            artistAdapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
            AppLog.logException("ArtistAppreciatedFragment", e)
        }
    }

    /**
     * Unlike the search loader, this has no try, so exceptions reach the caller: onStart's catch,
     * or the scroll listener, which has none.
     */
    private fun loadAppreciatedArtists(offset: Int, lastCreatedDateTime: String) {

        if (isNetworkAvailable(activity)) {

            showProgressDialog(activity, resources.getString(R.string.progress_dialog_loading_message))

            // Example: the second page requests user/useriappreciated/25/<cursor>.
            val API_APPRECIATED_ARTIST_URL = ZenrovelApp.getApiUrl() + "user/useriappreciated/$offset/$lastCreatedDateTime"

            apiClient!!.get(API_APPRECIATED_ARTIST_URL, null, sessionManager!!.loginUserSessionKey!!)
        } else {
            rollbackLoadMore()
            showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Acts only while paging is in progress. Example: the offset goes from 25 to 50, the request
     * fails, and the offset returns to 25. The cleared latch lets the next near-end scroll add 25
     * and ask for 50 again.
     */
    private fun rollbackLoadMore() {
        if (isLoadingMore) {
            loadMoreOffset -= if (isSearchMode) 100 else 25
            hasMore = false
        }
    }
}
