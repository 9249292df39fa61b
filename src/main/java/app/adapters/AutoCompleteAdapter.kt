package app.adapters

import com.zenrovel.mosaic.ZenrovelApp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import callbacks.ResponseCallback
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.AutoSuggestResponse
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.HashLinkUtils
import com.zenrovel.mosaic.utilities.HashTagTokenizer
import java.util.ArrayList

/**
 * Adapter that manages a collection of suggestions
 */
class AutoCompleteAdapter(mContext: Context) : BaseAdapter(), Filterable, ResponseCallback {

    private var itemHeight = 0
    private val context: Context
    /**
     * Replaced wholesale in publishResults. It starts empty, so getCount is 0 until the first
     * non-empty result arrives.
     */
    private var suggestions: List<String> = ArrayList()
    private var searchEnabled = true
    private var mentionEnabled = true

    val apiClient: VolleyHandler
    val sessionManager: SharedPrefDataSupplier
    /**
     * Must be set before filtering runs. performFiltering dereferences it with !! on every path,
     * so a null here throws on the filter thread.
     */
    private var searchState: HashTagTokenizer.TokenizerListener? = null

    init {
        // The handler is built with null arguments and gets its context afterwards.
        apiClient = VolleyHandler(null, null).also { it.setContext(mContext) }
        sessionManager = SharedPrefDataSupplier(mContext)
        context = mContext
    }


    fun setSearchEnabled(mSearchEnabled: Boolean) {
        searchEnabled = mSearchEnabled
    }

    fun setMentionEnabled(mMentionEnabled: Boolean) {
        mentionEnabled = mMentionEnabled
    }

    override fun getItem(position: Int): String {
        return suggestions[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return suggestions.size
    }

    /**
     * Get a View that displays the data at the specified position in the data
     * set. You can either create a View manually or inflate it from an XML
     * layout file. When the View is inflated, the parent View (GridView,
     * ListView...) will apply layout parameters using the layout parameters
     * provided by this adapter.
     *
     * @param position
     * The position of the item within the adapter's data set of
     * the item whose view we want.
     * @param convertView
     * The old view to reuse, if possible. Note: You should check
     * that this view is non-null and of an appropriate type
     * before using. If it is not possible to convert this view
     * to display the correct data, this method can create a new
     * view.
     * @param parent
     * The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
    */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertViews = convertView
        // Inflate only when there is no recycled row to reuse.
        if (convertViews == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertViews = inflater.inflate(R.layout.autosuggesttext, parent, false)
            itemHeight = convertViews.height
        }
        try {
            // Clearing first means a recycled row shows blank, not its old suggestion, if getItem
            // throws for an out-of-range position.
            convertViews!!.findViewById<TextView>(R.id.text1).text = ""
            convertViews.findViewById<TextView>(R.id.text1).text = getItem(position)
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }

        return convertViews
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Filter runs this on a worker thread, which is why the blocking getSync call below is
             * allowed here.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                AppLog.debug(TAG, "performFiltering")
                val filterResults = FilterResults()
                // A null or empty constraint or disabled search dismisses the tokenizer and returns
                // results with count 0.
                if (!constraint.isNullOrEmpty() && searchEnabled) {
                    AppLog.debug(TAG, "performFiltering constraint != null")

                    val term = constraint.toString()

                    // A space ends the token, so "ab c" dismisses rather than searching.
                    if (term.contains(" ")) {
                        searchState!!.onDismiss()
                        return filterResults
                    }

                    val argument: String
                    val drawableSource: Int

                    // '#' selects type 2 with a '#' prefix. Any other trigger is treated as a
                    // mention (type 1, '@' prefix), and only while mentions are enabled. Example:
                    // "art" after '#' sends "#art", URL-encoded, with the path ending in "/2".
                    if (searchState!!.triggerChar == '#') {
                        drawableSource = 2
                        argument = "#" + constraint
                    } else {
                        if (!mentionEnabled) {
                            searchState!!.onDismiss()
                            return filterResults
                        } else {
                            drawableSource = 1
                            argument = "@" + constraint
                        }
                    }

                    val link = ZenrovelApp.getApiUrl() + "user/autosuggest/" + HashLinkUtils.encodeUrlParam(argument) + "/" + drawableSource
                    // Synchronous request carrying the stored session key. A null reply leaves
                    // response null and the results empty.
                    val json = apiClient.getSync(link, null, sessionManager.loginUserSessionKey)
                    val gson = GsonBuilder().create()
                    val response = json?.toString()?.let { gson.fromJson(it, AutoSuggestResponse::class.java) }

                    // Assign the data to the FilterResults
                    if (response != null && response.suggestions != null) {

                        // An empty suggestion list leaves count at 0, so publishResults
                        // invalidates instead of showing an empty dropdown.
                        if (response.suggestions!!.isNotEmpty()) {
                            filterResults.values = response.suggestions
                            filterResults.count = response.suggestions!!.size
                        }
                    }

                } else {
                    searchState!!.onDismiss()
                }
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                AppLog.debug(TAG, "publishResults")
                if (filterResults != null && filterResults.count > 0) {
                    AppLog.debug(TAG, "publishResults  results != null")
                    // values holds response.suggestions whenever count is above 0.
                    suggestions = filterResults.values as List<String>
                    notifyDataSetChanged()
                } else {
                    // The previous suggestions stay in the list, but observers are told the data
                    // set is no longer valid.
                    notifyDataSetInvalidated()
                }
            }
        }
    }

    override fun onSuccess(response: Any?) {
    }

    override fun onError(error: VolleyError?) {
    }

    override fun onResponse(name: Any?, status: Enum<*>?) {
    }

    fun getSearchState(): HashTagTokenizer.TokenizerListener? {
        return searchState
    }

    fun setSearchState(state: HashTagTokenizer.TokenizerListener?) {
        this.searchState = state
    }

    companion object {
        private val TAG = "AutoCompleteAdapter"
    }
}
