/*
 * Shows a paged list of step-outs in a RecyclerView: either the general feed, or the results of an
 * advanced search passed in as the "search_object" argument. onResume binds views from the host
 * activity, builds the network helper and the adapter, and sends the first request. The scroll
 * listener then asks for further pages when the user nears the end of the list. Every reply
 * arrives in onResponse, which uses the request's enum to decide whether the parsed rows replace
 * stepOuts or are appended to it through addStepOuts. The fields loading, loadingMore,
 * previousTotal and lastStepOutId are shared by the scroll listener, the request methods and the
 * reply handlers, and onAttach must run before onResume because views are found through the stored
 * activity.
 */
package app.dralavia

import com.zenrovel.mosaic.ZenrovelApp

import app.adapters.TangleStepOutAdapter
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ParentFragment
import app.codes.DialogType
import app.codes.TangleStepoutApi
import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.TangleStepOutListResponse
import com.zenrovel.mosaic.models.TangleStepOutModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.HashLinkUtils
import listeners.ApiResponseListener
import listeners.HashtagClickListener
import app.callbacks.Refreshable
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.search.AdvancedSearchModel

/**
 * Implements ApiResponseListener so that VolleyHandler and the adapter report back into this
 * fragment, and View.OnClickListener for the search button and the toolbar icon.
 */
class StepOutsFragment : ParentFragment(), View.OnClickListener, ApiResponseListener {

    private var recyclerView: RecyclerView? = null
    private var adapter: TangleStepOutAdapter? = null

    /**
     * Backing list for the rows. It is kept across onResume when it is not empty, so returning to
     * the fragment continues from the rows already loaded instead of starting over.
     */
    private var stepOuts: MutableList<TangleStepOutModel>? = null
    private var apiRequestHelper: VolleyHandler? = null
    private var sessionStore: SharedPrefDataSupplier? = null
    private var activity: Activity? = null

    private var searchEditText: EditText? = null
    private var searchButton: Button? = null
    private var noStepOutsText: TextView? = null


    /**
     * These three fields are refreshed on every scroll event from the layout manager and are read
     * only by the near-end test.
     */
    private var firstVisibleItem: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Item count recorded when the last requested page arrived; a page counts as arrived once
     * itemCount grows past this value.
     */
    private var previousTotal = 0
    /**
     * Stays true from the moment a page is requested until the item count grows. It starts true,
     * so the first scroll event with rows only records the count and requests nothing.
     */
    private var loading = true
    /**
     * Tells releasePage that a failure came from a paged request rather than from a first load.
     */
    private var loadingMore: Boolean = false
    private val visibleThreshold = 2
    /**
     * Set from each feed reply's nextCall and appended to the getStepout URL to fetch the next
     * feed page; 0 is used for the first page.
     */
    private var lastStepOutId: Int = 0


    /**
     * Null means feed mode and non-null means search mode, both in onResume and in the scroll
     * listener.
     */
    private var searchObject: AdvancedSearchModel? = null


    /**
     * A reply counts as success only if it is non-null and its success field, read as an Int,
     * equals 1; a missing success field counts as 0. isLoadingMore is passed on so that
     * addStepOuts appends instead of replacing.
     */
    private fun handleStepOutsResponse(tangleStepOutListResponse: TangleStepOutListResponse?, isLoadingMore: Boolean) {
        if (tangleStepOutListResponse != null && (tangleStepOutListResponse.success?.toInt() ?: 0) == 1) {
            addStepOuts(isLoadingMore, tangleStepOutListResponse.stepOut)
        } else {
            super.showErrorDialog(
                resources.getString(R.string.dialog_validation_error_header),
                getString(R.string.dialog_error_common_error_message),
                DialogType.DIALOG_VALIDATION_ERROR
            )
        }
    }

    /**
     * Applies the same success test as handleStepOutsResponse; it is the entry point used for the
     * two search enums.
     */
    private fun handleSearchResponse(tangleStepOutListResponse: TangleStepOutListResponse?, isLoadingMore: Boolean) {
        if (tangleStepOutListResponse != null && (tangleStepOutListResponse.success?.toInt() ?: 0) == 1) {
            addStepOuts(isLoadingMore, tangleStepOutListResponse.stepOut)
        } else {
            super.showErrorDialog(
                resources.getString(R.string.dialog_validation_error_header),
                getString(R.string.dialog_error_common_error_message),
                DialogType.DIALOG_VALIDATION_ERROR
            )
        }
    }

    /**
     * Builds the advanced-search URL from searchObject's fields in a fixed path order, followed by
     * pageSize and date. searchObject must be non-null when this is called.
     */
    private fun requestSearch(pageSize: Int, date: String) {
        try {
            if (!super.isNetworkAvailable(activity)) {
                // Lets the next scroll to the end ask for the same page again, because no request
                // went out.
                releasePage()
                super.showErrorDialog("", getString(R.string.dialog_network_error), DialogType.DIALOG_NETWORK_ERROR)

            } else {
                // The progress dialog appears only for non-paged requests; paged loads run without
                // it.
                if (!loadingMore) {
                    super.showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))
                }

                // Only the search text passes through HashLinkUtils.encodeUrlParam; every other
                // field goes into the path as it is.
                val searchText = HashLinkUtils.encodeUrlParam(searchObject!!.searchText)
                val country = searchObject!!.country
                val city = searchObject!!.city
                val age = searchObject!!.age
                val artistName = searchObject!!.artistName
                val messageSender = searchObject!!.messageSender
                val postedDate = searchObject!!.postedDate
                val hashTag = searchObject!!.hashTag
                val sortBy = searchObject!!.sortBy
                val sortOrder = searchObject!!.sortOrder
                val pageNumber = searchObject!!.pageNumber
                val gender = searchObject!!.gender
                val requestFor = searchObject!!.searchType

                val url = ZenrovelApp.getApiUrl() + "search/advancedsearchv2/" +
                        country + "/" +
                        searchText + "/" +
                        city + "/" +
                        age + "/" +
                        artistName + "/" +
                        messageSender + "/" +
                        postedDate + "/" +
                        hashTag + "/" +
                        sortBy + "/" +
                        sortOrder + "/" +
                        pageNumber + "/" +
                        gender + "/" +
                        requestFor + "/" +
                        pageSize + "/" +
                        date

                // onResume passes this literal date when no rows are loaded. It selects SEARCH,
                // whose reply replaces the list; any other date selects SEARCH_UPDATE, whose reply
                // is appended.
                if (date == "1999-01-01")
                    apiRequestHelper!!.getWithCallback(
                        url,
                        null,
                        sessionStore!!.loginUserSessionKey!!,
                        TangleStepoutApi.TANGLE_STEPOUT_API_SEARCH
                    )
                else
                    apiRequestHelper!!.getWithCallback(
                        url,
                        null,
                        sessionStore!!.loginUserSessionKey!!,
                        TangleStepoutApi.TANGLE_STEPOUT_API_SEARCH_UPDATE
                    )
            }
        } catch (e: Exception) {
            // Any exception, such as a null searchObject or a null session key, is only logged, so
            // no request is sent.
            AppLog.logException(TAG, e)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only inflates the layout; all view binding happens in onResume.
        return inflater.inflate(R.layout.fragment_tangle_step_outs, container, false)
    }

    override fun onResume() {
        super.onResume()

        try {

            // Views are found through the activity saved in onAttach, so this fragment's layout
            // must already be attached to the activity when onResume runs.
            recyclerView = activity!!.findViewById<View>(R.id.rv_step_outs_recycler) as RecyclerView
            searchEditText = activity!!.findViewById<View>(R.id.et_search_text) as EditText
            searchButton = activity!!.findViewById<View>(R.id.btn_search) as Button
            noStepOutsText = activity!!.findViewById<View>(R.id.tv_no_step_outs) as TextView

            // Hands the toolbar views to ParentFragment, which exposes them as toolbar, titleText,
            // backIcon and the related properties used by configureToolbar.
            super.setToolbar(activity!!.findViewById<View>(R.id.tb_tool_bar) as Toolbar)
            super.setTitleText(activity!!.findViewById<View>(R.id.tv_tool_bar_header_name) as TextView)
            super.setLogoIcon(activity!!.findViewById<View>(R.id.iv_tool_bah_home_icon) as ImageView)
            super.setBackIcon(activity!!.findViewById<View>(R.id.iv_tool_bar_search_icon) as ImageView)
            super.setMenuIcon(activity!!.findViewById<View>(R.id.iv_tool_bar_camera_icon) as ImageView)
            super.setSubtitleText(activity!!.findViewById<View>(R.id.tv_tool_bar_save) as TextView)
            super.setSearchIcon(activity!!.findViewById<View>(R.id.iv_tool_bah_back_icon) as ImageView)
            super.setContainerLayout(activity!!.findViewById<View>(R.id.ll_tool_bar_back_container) as LinearLayout)
            titleText?.text = getString(R.string.tangle_step_out)
            searchEditText!!.setPadding(
                resources.getDimension(R.dimen.et_common_left_padding).toInt(),
                0,
                resources.getDimension(R.dimen.et_common_right_padding).toInt(),
                0
            )

            // The view given as the back icon has the id iv_tool_bar_search_icon, so taps on it
            // reach the search-icon branch of onClick.
            backIcon?.setOnClickListener(this)
            configureToolbar()

            // VolleyHandler receives this fragment as its listener, so every reply lands in
            // onResponse or onError.
            apiRequestHelper = VolleyHandler(activity, this)
            sessionStore = SharedPrefDataSupplier(activity!!)
            recyclerView!!.layoutManager = LinearLayoutManager(activity)

            // Reset so that the first request of this resume shows the progress dialog.
            loadingMore = false
            searchButton!!.setOnClickListener(this)

            // A list that already holds rows is kept, and the adapter is rebuilt over those rows.
            if (stepOuts == null || stepOuts!!.size == 0)
                stepOuts = ArrayList()
            searchEditText!!.invalidate()
            setupAdapter()

            val searchObjectArgs = this.arguments

            // The arguments decide the mode on every resume, so they replace whatever searchObject
            // onClick last built.
            if (searchObjectArgs != null && searchObjectArgs.containsKey("search_object"))
                searchObject =
                    searchObjectArgs.getSerializable("search_object") as AdvancedSearchModel?
            else
                searchObject = null

            if (super.isNetworkAvailable(activity)) {
                noStepOutsText!!.visibility = View.GONE
                if (searchObjectArgs != null && searchObjectArgs.containsKey("search_object")) {
                    // A search object whose text is null or empty sends no request at all.
                    if (searchObject != null
                        && searchObject!!.searchText != null
                        && searchObject!!.searchText?.length!! > 0
                    ) {
                        // If rows are already loaded, the search continues after the last row's
                        // createdDate and the reply is appended. If there are no rows, the fixed
                        // date asks for a fresh first page. A last row without a createdDate sends
                        // nothing.
                        if (!stepOuts.isNullOrEmpty()) {
                            val lastItem = stepOuts!![stepOuts!!.size - 1]
                            val lastDate = lastItem.createdDate
                            if (lastDate != null) {
                                requestSearch(
                                    25, lastDate
                                )
                            }
                        } else
                            requestSearch(25, "1999-01-01")

                        AppLog.debug(TAG, "Setting search text" + searchObject!!.searchText)
                    }

                } else {

                    // Feed mode. With rows loaded, lastStepOutId continues from where the list
                    // stopped and the reply is appended; otherwise id 0 asks for the first page
                    // and the reply replaces the list.
                    searchObject = null
                    super.showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))

                    if (!stepOuts.isNullOrEmpty()) {
                        apiRequestHelper!!.getWithCallback(
                            ZenrovelApp.getApiUrl() + "stepout/getStepout/" + lastStepOutId,
                            null,
                            sessionStore!!.loginUserSessionKey!!,
                            TangleStepoutApi.TANGLE_STEPOUT_API_GET_TANGLE_STEPOUT_LIST_UPDATE
                        )
                    } else {
                        apiRequestHelper!!.getWithCallback(
                            ZenrovelApp.getApiUrl() + "stepout/getStepout/0",
                            null,
                            sessionStore!!.loginUserSessionKey!!,
                            TangleStepoutApi.TANGLE_STEPOUT_API_GET_TANGLE_STEPOUT_LIST
                        )
                    }
                }
            } else {
                // When offline at resume, only the network dialog is shown and any existing rows
                // stay on screen.
                super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
            }

        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }

        // Registered again on every resume; setOnScrollListener holds a single listener, so the
        // new one replaces the previous one.
        recyclerView!!.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // childCount counts the row views currently attached, which stands in for the
                // number of visible rows.
                visibleItemCount = recyclerView.childCount
                val layoutManager = this@StepOutsFragment.recyclerView!!.layoutManager as LinearLayoutManager?
                totalItemCount = layoutManager!!.itemCount
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

                // Example: after a page request, loading is true and previousTotal is 20. When the
                // reply raises itemCount to 45, loading becomes false and previousTotal becomes
                // 45.
                if (loading) {
                    AppLog.info(TAG, "Loading true")
                    if (totalItemCount > previousTotal) {
                        loading = false
                        previousTotal = totalItemCount
                        AppLog.info(TAG, "setting Loading false:totalItemCount > previousTotal")
                    }
                }

                // Example: with itemCount 20, 5 attached children and first visible position 13,
                // the test is 20 − 5 = 15 ≤ 13 + 2 = 15, so the next page is requested. With first
                // visible position 12 it waits.
                if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
                    loading = true
                    // Setting this hides the progress dialog in requestSearch for paged requests.
                    // Only onResume sets it back to false.
                    loadingMore = true

                    // Search paging sends pageSize 0 and the last row's createdDate. That date is
                    // not the fixed first-page date, so the request goes out as SEARCH_UPDATE and
                    // its reply is appended.
                    if (searchObject != null) {
                        val lastItem = stepOuts!![stepOuts!!.size - 1]
                        val lastDate = lastItem.createdDate

                        // postedDate must be set before requestSearch copies it into the URL. A
                        // null lastDate clears postedDate and sends nothing.
                        searchObject!!.postedDate = if (lastDate != null) encodeDate(lastDate) else null

                        if (lastDate != null) {
                            requestSearch(
                                0,
                                lastDate
                            )
                        }
                    } else {
                        // Feed paging continues from the lastStepOutId stored by the previous
                        // reply.
                        apiRequestHelper!!.getWithCallback(
                            ZenrovelApp.getApiUrl() + "stepout/getStepout/" + lastStepOutId,
                            null,
                            sessionStore!!.loginUserSessionKey!!,
                            TangleStepoutApi.TANGLE_STEPOUT_API_GET_TANGLE_STEPOUT_LIST_UPDATE
                        )
                        AppLog.info(TAG, stepOuts!![stepOuts!!.size - 1].modifiedDate)
                    }


                }
            }
        })

        // The search box follows the mode: it is empty in feed mode and shows the search text in
        // search mode.
        if (searchObject == null) {
            AppLog.debug(TAG, "Setting search text to empty")
            searchEditText!!.text.clear()
        } else {
            searchEditText!!.setText(searchObject!!.searchText)
        }
    }

    /**
     * Method which is used to configure toolbar
     */
    private fun configureToolbar() {
        try {

            // Each toolbar view set in onResume is checked before use, so a missing one is
            // skipped.
            if (toolbar != null) {
                toolbar!!.visibility = View.VISIBLE
            }

            // This local variable shadows the field. The cast and supportActionBar!! need an
            // AppCompatActivity that has an action bar; otherwise the exception is logged and the
            // remaining views keep their current visibility.
            val activity = activity as AppCompatActivity?
            val actionBar = activity!!.supportActionBar!!
            actionBar.setDisplayHomeAsUpEnabled(true)

            if (backIcon != null) {
                backIcon!!.visibility = View.VISIBLE
            }
            if (menuIcon != null) {
                menuIcon!!.visibility = View.VISIBLE
            }
            subtitleText?.visibility = View.GONE
            searchIcon?.visibility = View.GONE
            containerLayout?.visibility = View.GONE

            if (logoIcon != null) {
                logoIcon!!.visibility = View.VISIBLE
            }
            if (titleText != null) {
                titleText!!.setPadding(0, 0, 0, 0)
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }

    }

    /**
     * Creates a new adapter over stepOuts on each resume and registers this fragment as the
     * adapter's ApiResponseListener.
     */
    private fun setupAdapter() {
        adapter = TangleStepOutAdapter(this.activity!!, stepOuts!!)
        adapter!!.setApiResponseListener(this)
        recyclerView!!.adapter = adapter
        if (stepOuts!!.size > 0) {
            recyclerView!!.adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * With appendData false the list is cleared first, so a first-page reply replaces what was
     * shown. A null or empty page adds nothing. Example: 25 rows plus an appended page of 10 gives
     * 35; the same page without append gives 10.
     */
    fun addStepOuts(appendData: Boolean, newStepOut: ArrayList<TangleStepOutModel>?) {
        if (!appendData) {
            stepOuts!!.clear()
        }

        if (newStepOut != null && newStepOut.size > 0) {
            stepOuts!!.addAll(newStepOut)
        }

        // Notified even when nothing was added, so a cleared list also disappears from the screen;
        // the empty text shows whenever the list ends up with no rows.
        recyclerView!!.adapter!!.notifyDataSetChanged()
        if (stepOuts != null && stepOuts!!.size > 0) {
            noStepOutsText!!.visibility = View.GONE
        } else {
            noStepOutsText!!.visibility = View.VISIBLE

        }
    }

    /**
     * Replies are expected through onResponse, which carries an api enum; this variant only logs
     * an error.
     */
    override fun onSuccess(response: Any?) {
        try {
            AppLog.error(
                TAG,
                "Un supported version of webservice call back method::" + "public void onSuccessData(Object response)"
            )
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }

    }

    /**
     * Stores the host used for view lookups, dialogs, VolleyHandler and the session store;
     * onDetach clears it.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
    }

    /**
     * Each reply closes the progress dialog first. LIST and SEARCH replace the list, while the two
     * UPDATE variants append to it, and only the feed variants store nextCall in lastStepOutId.
     * Enums not listed here and non-TangleStepoutApi values are ignored, and a JSON parse failure
     * is only logged.
     */
    override fun onResponse(response: Any?, api: Enum<*>?) {

        try {
            super.dismissProgressDialog()

            AppLog.info(TAG, "Success Response $response")

            val gson = GsonBuilder().create()
            val tangleStepOutListResponse: TangleStepOutListResponse
            if (api is TangleStepoutApi) {
                val apiEnum = api as TangleStepoutApi?

                when (apiEnum) {
                    TangleStepoutApi.TANGLE_STEPOUT_API_GET_TANGLE_STEPOUT_LIST -> {
                        tangleStepOutListResponse = gson.fromJson(
                            response.toString(),
                            TangleStepOutListResponse::class.java
                        )
                        lastStepOutId = tangleStepOutListResponse.nextCall
                        handleStepOutsResponse(tangleStepOutListResponse, false)
                    }
                    TangleStepoutApi.TANGLE_STEPOUT_API_SEARCH -> {
                        tangleStepOutListResponse = gson.fromJson(
                            response.toString(),
                            TangleStepOutListResponse::class.java
                        )
                        handleSearchResponse(tangleStepOutListResponse, false)
                    }
                    TangleStepoutApi.TANGLE_STEPOUT_API_GET_TANGLE_STEPOUT_LIST_UPDATE -> {
                        tangleStepOutListResponse = gson.fromJson(
                            response.toString(),
                            TangleStepOutListResponse::class.java
                        )
                        lastStepOutId = tangleStepOutListResponse.nextCall
                        handleStepOutsResponse(tangleStepOutListResponse, true)
                    }
                    TangleStepoutApi.TANGLE_STEPOUT_API_SEARCH_UPDATE -> {
                        tangleStepOutListResponse = gson.fromJson(
                            response.toString(),
                            TangleStepOutListResponse::class.java
                        )
                        handleSearchResponse(tangleStepOutListResponse, true)
                    }
                    else -> {}
                }
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }

    }

    /**
     * Both branches cast the host to HashtagClickListener, so the host activity must implement it.
     */
    override fun onClick(view: View) {

        val id = view.id
        if (id == R.id.btn_search) {
            // Trimming every character up to the space character removes spaces and control
            // characters; empty or blank input is ignored.
            val searchText = searchEditText!!.text.toString().trim { it <= ' ' }
            if (searchText.isEmpty())
                return

            // A host that implements Refreshable is refreshed before the search is handed over.
            if (getActivity() is Refreshable) {
                (getActivity() as Refreshable?)!!.refresh()
            }

            // The new model gets only a search type and the search text; every other field keeps
            // its AdvancedSearchModel default, and the host's onSearch decides how the search is
            // run.
            searchObject = AdvancedSearchModel()
            searchObject!!.searchType = "stepout"
            searchObject!!.searchText = searchEditText!!.text.toString().trim { it <= ' ' }

            (getActivity() as HashtagClickListener?)!!.onSearch(searchObject)
        } else if (id == R.id.iv_tool_bar_search_icon) {
            AppLog.info(TAG, "Search Icon Clicked:::")
            (getActivity() as HashtagClickListener?)!!.openSearch()
        }
    }

    /**
     * After this point, any activity!! call in this fragment throws until the next onAttach.
     */
    override fun onDetach() {
        super.onDetach()
        activity = null
    }


    /**
     * position indexes stepOuts directly, so it must be a current position in the list.
     */
    override fun onStepClick(position: Int) {
        (getActivity() as HashtagClickListener?)!!.onStepOutClick(stepOuts!![position])
    }

    override fun onError(error: VolleyError?) {
        // The progress dialog is closed and the page is released before the error dialog appears,
        // so a failed page can be requested again on the next scroll to the end.
        super.dismissProgressDialog()
        AppLog.error(TAG, "ERROR Response $error")
        releasePage()
        super.showErrorDialog(
            getString(R.string.dialog_validation_error_header),
            getString(R.string.dialog_error_volley_error_message),
            DialogType.DIALOG_VALIDATION_ERROR
        )
    }

    // A page that was asked for and did not come lets the next scroll to the end ask again.
    private fun releasePage() {
        // Example: with loadingMore true and 20 rows, loading becomes false. With no rows, or
        // during a first-page load, loading stays as it is.
        if (loadingMore && !stepOuts.isNullOrEmpty()) loading = false
    }

    companion object {
        private const val TAG = "Tangle_StepOuts_Fragment"
    }
}
