/*
 * Keeps every choice of the search form in the preferences and turns those saved choices into one
 * search model. onViewCreated has to run first, because it creates the preferences, picks the
 * group list and restores the stored state into the views. Each button press writes the views back
 * through save, and only after that does Submit read the preferences in buildSearch. Choice values
 * are stored in English and shown localized, and only their positions link the two.
 */
package app.dralavia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.base.ParentFragment
import app.callbacks.Refreshable
import app.listeners.SearchListener
import app.network.SharedPrefDataSupplier
import app.search.AdvancedSearchModel
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.utilities.AppUtils
import com.zenrovel.mosaic.utilities.HashLinkUtils

/**
 * The search form. Its choices are kept in the search preferences; Search builds the
 * AdvancedSearchModel that the chosen group's result screen reads and hands it to the host.
 */
class SearchFragment : ParentFragment(), View.OnClickListener {
    /**
     * Set in onViewCreated; every later use asserts non-null, so clicks depend on that call having
     * run first.
     */
    private var prefs: SharedPrefDataSupplier? = null
    /**
     * Replaced in onViewCreated; showChoices and chosen must both use it so that a stored group
     * maps back to the same row.
     */
    private var groupArray = R.array.Search_groupArray
    private val countries by lazy { AppUtils.getCountryMap() }
    private val spinners = intArrayOf(R.id.sp_search_group, R.id.sp_search_type, R.id.sp_search_surface, R.id.sp_search_color,
        R.id.sp_search_ink, R.id.sp_search_privacy, R.id.sp_search_country)
    /**
     * Order matters: the restore list in onViewCreated and the v indices in save both assume this
     * order.
     */
    private val texts = intArrayOf(R.id.et_search_hashtag, R.id.et_search_city, R.id.et_search_age, R.id.et_search_artist_name,
        R.id.et_search_message_sender, R.id.et_search_posted_date, R.id.et_search_message_date)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        prefs = SharedPrefDataSupplier(requireActivity())
        // Without a subscription only all tiles and artists may be searched.
        groupArray = if (prefs!!.inAppSubscriptionStatus != 1 && !prefs!!.walkthroughRunning)
            R.array.Search_groupArray_subscription else R.array.Search_groupArray
        view.findViewById<View>(R.id.btn_search_submit).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_search_clear_all).setOnClickListener(this)
        val p = prefs!!
        showChoices(R.id.sp_search_group, groupArray, p.searchGroup, false)
        showChoices(R.id.sp_search_type, R.array.tile_type_array, p.searchType)
        showChoices(R.id.sp_search_surface, R.array.surface_array, p.searchSurface)
        showChoices(R.id.sp_search_color, R.array.color_array, p.searchColor)
        showChoices(R.id.sp_search_ink, R.array.inkcolor_array, p.searchInk)
        showChoices(R.id.sp_search_privacy, R.array.privacy_array, p.searchPrivacy)
        val countryNames = listOf("") + countries.values
        spinner(R.id.sp_search_country).adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, countryNames)
        // A saved key with no matching local name gives index -1, which is raised to 0, the empty
        // any entry.
        spinner(R.id.sp_search_country).setSelection(countryNames.indexOf(AppUtils.getLocalCountryName(countries, p.searchCountry ?: "")).coerceAtLeast(0))
        val saved = listOf(p.searchHashTagInput, p.searchCity, p.searchAge, p.searchArtistName, p.searchMessageSender, p.searchPostedDate, p.searchMessageDate)
        for (i in texts.indices) text(texts[i]).setText(saved[i])
    }

    override fun onResume() {
        super.onResume()
        val host = requireActivity()
        (host as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        host.findViewById<TextView>(R.id.tv_tool_bar_header_name).text = getString(R.string.drawer_txt_zenrovel_search)
        host.findViewById<View>(R.id.iv_tool_bah_home_icon).visibility = View.VISIBLE
        for (id in intArrayOf(R.id.iv_tool_bar_search_icon, R.id.iv_tool_bar_camera_icon, R.id.tv_tool_bar_save, R.id.ll_tool_bar_back_container))
            host.findViewById<View>(id).visibility = View.GONE
    }

    override fun onClick(view: View) {
        // Clear all sets each spinner to row 0. That is the empty any entry everywhere except the
        // group, which falls to its first group.
        val cleared = view.id == R.id.btn_search_clear_all
        if (cleared) {
            for (id in spinners) spinner(id).setSelection(0)
            for (id in texts) text(id).text.clear()
        }
        // Both buttons save, so a cleared form is stored as well, and the clear-all flag records
        // which button ran.
        save(cleared)
        if (view.id == R.id.btn_search_submit) {
            // The host must implement SearchListener. Refreshable is optional, and a host that has
            // it is refreshed before buildSearch reads the preferences just saved.
            if (activity is Refreshable) (activity as Refreshable).refresh()
            (activity as SearchListener).onSearch(buildSearch())
        }
    }

    private fun spinner(id: Int) = requireView().findViewById<Spinner>(id)

    private fun text(id: Int) = requireView().findViewById<EditText>(id)

    /** A choice list shown localized (an empty first entry stands for any), its saved English value selected. */
    private fun showChoices(id: Int, arrayId: Int, saved: String?, any: Boolean = true) {
        // The localized array and AppUtils.getChoiceArray must hold the same entries in the same
        // order, since only positions link them.
        val shown = (if (any) listOf("") else listOf()) + resources.getStringArray(arrayId)
        spinner(id).adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, shown)
        // Example: a saved value at English index 2 selects row 3, behind the empty entry. A
        // missing value gives -1 + 1, which is row 0, and for the group -1 is raised to 0.
        spinner(id).setSelection((AppUtils.getChoiceArray(arrayId)!!.indexOf(saved) + (if (any) 1 else 0)).coerceAtLeast(0))
    }

    /** The English value of the chosen entry, "" for any. */
    private fun chosen(id: Int, arrayId: Int, any: Boolean = true): String =
        AppUtils.getChoiceArray(arrayId)!!.getOrElse(spinner(id).selectedItemPosition - (if (any) 1 else 0)) { "" }

    private fun save(cleared: Boolean) {
        val p = prefs!!
        p.setSearchGroup(chosen(R.id.sp_search_group, groupArray, false))
        // chosen turns row 0 of an any list into index -1, which getOrElse maps to "", and turns
        // row 3 into English entry 2.
        p.setSearchType(chosen(R.id.sp_search_type, R.array.tile_type_array))
        p.setSearchSurface(chosen(R.id.sp_search_surface, R.array.surface_array))
        p.setSearchColor(chosen(R.id.sp_search_color, R.array.color_array))
        p.setSearchInk(chosen(R.id.sp_search_ink, R.array.inkcolor_array))
        p.setSearchPrivacy(chosen(R.id.sp_search_privacy, R.array.privacy_array))
        p.setSearchCountry(AppUtils.getCountryKeyByLocalName(countries, spinner(R.id.sp_search_country).selectedItem as String))
        val v = texts.map { text(it).text.toString().trim() }
        p.setSearchHashTagInput(v[0]); p.setSearchCity(v[1]); p.setSearchAge(v[2]); p.setSearchArtistName(v[3])
        p.setSearchMessageSender(v[4]); p.setSearchPostedDate(v[5]); p.setSearchMessageDate(v[6])
        p.setSearchClearAll(cleared.toString())
    }

    /**
     * The members the chosen group's result screen puts into its search path, URL-encoded (an empty
     * one is left null). searchGroup names the group for the host.
     */
    private fun buildSearch(): AdvancedSearchModel {
        val p = prefs!!
        // A missing group becomes "", which e() then leaves as a null searchGroup.
        val group = p.searchGroup ?: ""
        // Null or empty inputs stay null instead of becoming an empty encoded value, so unset
        // filters remain unset.
        fun e(value: String?) = if (value.isNullOrEmpty()) null else HashLinkUtils.encodeUrlParam(value)
        // The thirteen segments in the order the screens put them: type, ink, country, group, age, privacy,
        // hashtag, colour, city, surface, artist name, message sender, date.
        val s = listOf(p.searchType, p.searchInk, p.searchCountry, group, p.searchAge, p.searchPrivacy, p.searchHashTagInput,
            p.searchColor, p.searchCity, p.searchSurface, p.searchArtistName, p.searchMessageSender, p.searchPostedDate).map { e(it) }
        val m = AdvancedSearchModel()
        m.searchGroup = s[3]
        // The index is looked up by English value in the full group array, so it is the same
        // whichever list the spinner showed; an unknown group gives -1.
        when (val index = AppUtils.getChoiceArray(R.array.Search_groupArray)!!.indexOf(group)) {
            // The one age entry fills both ageFrom and ageTo, and searchType takes the group,
            // s[3].
            4 -> m.apply { searchType = s[3]; ageFrom = s[4]; ageTo = s[4]; country = s[2]; city = s[8]; hashTag = s[6]; artistName = s[10] }
            5 -> m.apply {
                firstFilter = s[0]; secondFilter = s[1]; thirdFilter = s[2]; fourthFilter = s[3]; fifthFilter = s[4]; sixthFilter = s[5]
                seventhFilter = s[6]; eighthFilter = s[7]; ninthFilter = s[8]; tenthFilter = s[9]; eleventhFilter = s[10]
                // Only this group uses the message date, in place of the posted date s[12], and it
                // always sends a fixed paging date.
                twelfthFilter = s[11]; thirteenthFilter = e(p.searchMessageDate); pagingDate = "1999-01-01"
            }
            6 -> m.apply {
                firstSegment = s[0]; secondSegment = s[1]; thirdSegment = s[2]; fourthSegment = s[3]; fifthSegment = s[4]; sixthSegment = s[5]
                seventhSegment = s[6]; eighthSegment = s[7]; ninthSegment = s[8]; tenthSegment = s[9]; eleventhSegment = s[10]
                twelfthSegment = s[11]; thirteenthSegment = s[12]
            }
            7 -> m.apply {
                // The group, s[3], is skipped here since searchGroup already carries it, and the
                // posted date goes to searchFilter.
                searchType = s[0]; searchInk = s[1]; searchCountry = s[2]; searchAge = s[4]; searchPrivacy = s[5]; searchHashTag = s[6]
                searchColor = s[7]; searchCity = s[8]; searchSurface = s[9]; searchArtistName = s[10]; searchMessageSender = s[11]; searchFilter = s[12]
            }
            // All tiles, my tiles, others' tiles I uploaded, tiles I appreciated (My tiles screen): the group, then
            // type, ink, age, privacy, hashtag, colour, surface, artist name, then country and city.
            else -> m.apply {
                // Example: index 0 gives a null serviceType and index 2 gives
                // "othertilesuploaded"; -1, or an index above 7, also gives null through
                // getOrNull. Message sender s[11] and posted date s[12] go unused here.
                serviceType = listOf(null, "mytiles", "othertilesuploaded", "tilesappreciated").getOrNull(index); courseRating = s[0]
                foodRating = s[1]; foodClass = s[4]; handicapRating = s[5]; golfClubId = s[6]; lowerPriceRange = s[7]
                upperPriceRange = s[9]; state = s[10]; country = s[2]; city = s[8]
            }
        }
        return m
    }
}
