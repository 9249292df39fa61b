/*
 * Builds a navigation drawer and reports what the user picks in it to the host activity. It fills
 * a RecyclerView, through DrawerAdapter, with a fixed list of fifteen rows. It shows the logged-in
 * user's name, picture and country from SharedPrefDataSupplier. Row taps and taps on the picture
 * go to the activity through NavigationDrawerCallbacks. The lifecycle runs in this order: onAttach
 * stores the callbacks, onCreate reads the learned flag and any saved position, and onCreateView
 * builds the header and the list. After that, the host calls setupDrawer, which stores
 * drawerLayout and drawerView, wires an ActionBarDrawerToggle and may open the drawer on a first
 * launch.
 */
package com.zenrovel.mosaic.fragments

import app.adapters.DrawerAdapter
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.ApprArtistModel
import com.zenrovel.mosaic.models.DrawerModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.AppUtils
import com.zenrovel.mosaic.utilities.RoundedCornersTransformation
import com.zenrovel.mosaic.utilities.ToastUtils
import java.util.ArrayList
import java.util.Locale
import app.listeners.ItemClickListener
import app.network.SharedPrefDataSupplier

/**
 * The host activity must implement NavigationDrawerCallbacks, checked in onAttach, and must call
 * setupDrawer before the drawer methods do anything.
 */
class NavigationDrawerFragment : androidx.fragment.app.Fragment(), ItemClickListener,
    View.OnClickListener {
    /**
     * Requires callbacks to be set; onDetach clears it, and the !! then throws.
     */
    override fun onItemClick(v: View?, position: Int) {

        // The position is passed on unchanged, so its meaning comes from the row order in
        // buildDrawerItems: position 0 is the waterfall row and position 14 is the logout row.
        callbacks!!.onDrawerItemSelected(v, position)
    }

    /**
     * onAttach casts the host activity to this interface, so the activity must implement it.
     */
    interface NavigationDrawerCallbacks {

        /**
         * onClick builds the model passed here, setting only its id, taken from the stored login
         * user id.
         */
        fun onUserProfileSelected(model: ApprArtistModel)

        /**
         * Called when an item in the navigation drawer is selected.
         */
        fun onDrawerItemSelected(v: View?, position: Int)
        /**
         * onResume calls this each time the fragment resumes, not just the first time.
         */
        fun onFragmentResumed()
    }

    /**
     * onAttach sets this and onDetach clears it; every call site dereferences it with !!.
     */
    private var callbacks: NavigationDrawerCallbacks? = null
    /**
     * This is null until setupDrawer runs, so onOptionsItemSelected and onConfigurationChanged
     * need setupDrawer to have been called first.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null

    /**
     * This stays null until setupDrawer runs; selectPosition, isDrawerOpen, closeDrawer,
     * closeDrawerAndSavePref and unlockDrawer all check it and do nothing while it is null.
     */
    private var drawerLayout: DrawerLayout? = null
    private var recyclerView: RecyclerView? = null
    /**
     * This is the fragment's own view, found in the activity by the id given to setupDrawer; every
     * open and close call on drawerLayout targets it.
     */
    private var drawerView: View? = null
    private var userImage: ImageView? = null
    private var userName: TextView? = null
    private var userCountry: TextView? = null
    /**
     * This is an index into the drawer rows, written to the bundle in onSaveInstanceState and read
     * back in onCreate.
     */
    private var selectedPosition = 0
    /**
     * This is true only when onCreate received saved state; setupDrawer then skips the automatic
     * first-launch opening, for example after a rotation.
     */
    private var hasSavedState: Boolean = false
    /**
     * This flag persists in the default shared preferences under PREF_NAME_DRAWER_LEARNED; it
     * starts false and turns true the first time the drawer opens while the fragment is added.
     */
    private var userLearnedDrawer: Boolean = false
    private var adapter: DrawerAdapter? = null
    /**
     * This holds the list from buildDrawerItems and is handed to the adapter as is.
     */
    private var drawerItems: MutableList<DrawerModel>? = null

    /**
     * This casts the activity to AppCompatActivity, and the !! throws while the fragment is
     * detached.
     */
    private val actionBarCompat: ActionBar?
        get() = (activity as AppCompatActivity?)!!.supportActionBar


    /**
     * Each row stores a drawable id through setCount and a title string; the order of the adds
     * fixes the positions the host receives, so inserting or reordering a row shifts every later
     * position.
     */
    private fun buildDrawerItems(): MutableList<DrawerModel> {
        val models = ArrayList<DrawerModel>()

        val waterFallModel = DrawerModel()
        waterFallModel.setCount(R.drawable.zenrovel_waterfall_icon)
        waterFallModel.setTitle(getString(R.string.drawer_txt_zenrovel_waterfall))
        models.add(waterFallModel)
        val zenrovelHomeModel = DrawerModel()
        zenrovelHomeModel.setCount(R.drawable.home_ico)
        zenrovelHomeModel.setTitle(getString(R.string.drawer_txt_zenrovel_home))
        models.add(zenrovelHomeModel)
        val myPicsModel = DrawerModel()
        myPicsModel.setCount(R.drawable.my_tiles_ico)
        myPicsModel.setTitle(getString(R.string.drawer_txt_zenrovel_my_tile))
        models.add(myPicsModel)
        val myMosaicsModel = DrawerModel()
        myMosaicsModel.setCount(R.drawable.mosaics_ico)
        myMosaicsModel.setTitle(getString(R.string.drawer_txt_zenrovel_my_mosaics))
        models.add(myMosaicsModel)
        val artistIApprectiatedModel = DrawerModel()
        artistIApprectiatedModel.setCount(R.drawable.artist_i_appericated)
        artistIApprectiatedModel.setTitle(getString(R.string.drawer_txt_zenrovel_artist_i_appreciated))
        models.add(artistIApprectiatedModel)
        val searchModel = DrawerModel()
        searchModel.setCount(R.drawable.search)
        searchModel.setTitle(getString(R.string.drawer_txt_zenrovel_search))
        models.add(searchModel)
        val uploadPicModel = DrawerModel()
        uploadPicModel.setCount(R.drawable.icn_camera)
        uploadPicModel.setTitle(getString(R.string.drawer_txt_zenrovel_upload_tile))
        models.add(uploadPicModel)
        val tangleStepOutModel = DrawerModel()
        tangleStepOutModel.setCount(R.drawable.tangle_stepout)
        tangleStepOutModel.setTitle(getString(R.string.tangle_step_out))
        models.add(tangleStepOutModel)
        val t3Model = DrawerModel()
        t3Model.setCount(R.drawable.t3)
        t3Model.setTitle(getString(R.string.drawer_txt_zenrovel_t3))
        models.add(t3Model)
        val settingsModel = DrawerModel()
        settingsModel.setCount(R.drawable.settings)
        settingsModel.setTitle(getString(R.string.drawer_txt_zenrovel_settings))
        models.add(settingsModel)
        val messageModel = DrawerModel()
        messageModel.setCount(R.drawable.messages)
        messageModel.setTitle(getString(R.string.drawer_txt_zenrovel_messages))
        models.add(messageModel)
        val notificationsModel = DrawerModel()
        notificationsModel.setCount(R.drawable.notification)
        notificationsModel.setTitle(getString(R.string.drawer_txt_zenrovel_notifications))
        models.add(notificationsModel)
        val abtZenrovelModel = DrawerModel()
        abtZenrovelModel.setCount(R.drawable.about)
        abtZenrovelModel.setTitle(getString(R.string.drawer_txt_zenrovel_abt_zenrovel))
        models.add(abtZenrovelModel)
        val supportModel = DrawerModel()
        supportModel.setCount(R.drawable.support)
        supportModel.setTitle(getString(R.string.drawer_txt_zenrovel_support))
        models.add(supportModel)
        val logoutModel = DrawerModel()
        logoutModel.setCount(R.drawable.logout)
        logoutModel.setTitle(getString(R.string.drawer_txt_zenrovel_logout))
        models.add(logoutModel)
        return models
    }


    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in the flag indicating whether or not the user has learned about the drawer
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
            PREF_NAME_DRAWER_LEARNED, false
        )

        // A null bundle means a fresh start, so selectedPosition keeps its default of 0 and
        // hasSavedState stays false.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION)
            hasSavedState = true
        }

        // Select the current position
        selectPosition(selectedPosition)
    }

    @Override
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false)

        userImage = view.findViewById<View>(R.id.iv_drawer_user_image) as ImageView
        userName = view.findViewById<View>(R.id.tv_drawer_user_name) as TextView
        userCountry = view.findViewById<View>(R.id.tv_drawer_user_country) as TextView
        // This must come after the three findViewById calls, because updateUserInfo writes into
        // userName, userImage and userCountry with !!.
        updateUserInfo()

        recyclerView = view.findViewById<View>(R.id.rv_navigation_recycler) as RecyclerView
        recyclerView?.setLayoutManager(LinearLayoutManager(activity))
        // The rows are rebuilt every time the view is created, so the titles follow the current
        // string resources.
        drawerItems = buildDrawerItems()
        adapter = DrawerAdapter(requireActivity(), drawerItems!!)
        adapter!!.setListener(this)
        recyclerView?.setAdapter(adapter)
        // Only the picture is registered with onClick; the other header views do not react to
        // taps.
        userImage?.setOnClickListener(this)
        return view
    }


    @Override
    override fun onAttach(context: Activity) {
        super.onAttach(context)
        try {
            // A failed cast is rethrown with a message naming the interface the activity lacks.
            callbacks = context as NavigationDrawerCallbacks
        } catch (e: ClassCastException) {
            throw ClassCastException("Activity must implement NavigationDrawerCallbacks.")
        }

    }

    @Override
    override fun onResume() {
        super.onResume()
        // Indicate that this fragment would like to influence the set of actions in the action bar
        setHasOptionsMenu(true)
        // callbacks is set in onAttach; this throws if it has already been cleared by onDetach.
        callbacks!!.onFragmentResumed()
    }

    @Override
    override fun onDetach() {
        super.onDetach()
        // After this point, onItemClick, onResume and onClick would throw on callbacks!!.
        callbacks = null
    }

    @Override
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same key that onCreate reads back.
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition)
    }

    /**
     * This always records the position, but it closes the drawer only after setupDrawer has run;
     * when onCreate calls it, drawerLayout is still null, so the position is just stored.
     */
    private fun selectPosition(position: Int) {
        selectedPosition = position
        if (null != drawerLayout) {
            drawerLayout!!.closeDrawer(drawerView!!)
        }
    }

    /**
     * Reads the stored login data fresh on every call, so calling it again, as
     * closeDrawerAndSavePref does, refreshes the header.
     */
    private fun updateUserInfo() {
        val context: Context = requireActivity()
        val dataSupplier = SharedPrefDataSupplier(context)
        val userMosaicName: String? = dataSupplier.getLoginUserMosaicName()
        val userProfileUrl: String? = dataSupplier.getLoginUserProfileImg()
        val appUtils: AppUtils = AppUtils

        // If the locale is not supported, the stored country value is used as is; otherwise it is
        // treated as an abbreviation and looked up in the country map, and localName stays null if
        // the map or the stored value is missing.
        var localName: String? = null
        if (!appUtils.isLocaleSupported()) {
            localName = dataSupplier.getLoginUserCountryName()
        } else {
            val countryMap = appUtils.getCountryMap()
            if (countryMap != null) {
                val abbvName = dataSupplier.getLoginUserCountryName()
                if (abbvName != null) {
                    localName = appUtils.getLocalCountryName(countryMap, abbvName)
                }
            }
        }


        // A null or empty name leaves whatever text the layout already shows.
        if (((userMosaicName != null)) && (userMosaicName.length > 0)) {
            userName!!.setText(userMosaicName)
        }
        // A URL must be longer than one character to load; otherwise the placeholder drawable is
        // set as the background.
        if (userProfileUrl != null && userProfileUrl.length > 1) {
            // Picasso loads the image asynchronously, passes it through
            // RoundedCornersTransformation and then sets it on userImage.
            Picasso.with(activity).load(userProfileUrl)
                .transform(
                    RoundedCornersTransformation(
                        10, 0,
                    )
                )
                .into(userImage)
        } else {
            userImage!!.setBackgroundResource(R.drawable.user_profile_image)
        }
        // Country names of one character or fewer leave the country view unchanged.
        if (localName != null && localName.length > 1) {
            //fix for US
            if (localName.equals("US", ignoreCase = true)) {
                val locUs = Locale(
                    "",
                    "US"
                )
                userCountry!!.setText(locUs.getDisplayCountry(Locale.ENGLISH))
            } else {
                userCountry!!.setText(localName)
            }
        }
    }


    @Override
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // If the drawer is open, show the global app actions in the actionbar. See also
        // setupActionBar, which controls the top-left area of the action bar.
        if (drawerLayout != null && isDrawerOpen) {
            // The drawer callbacks in setupDrawer invalidate the options menu on every open and
            // close, which reruns this method, so the global actions appear only while the drawer
            // is open.
            inflater.inflate(R.menu.global, menu)
            setupActionBar()
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Gives the action bar a plain title while the drawer is open.
     */
    private fun setupActionBar() {
        val actionBar: ActionBar = actionBarCompat!!
        actionBar.setDisplayShowTitleEnabled(true)
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD)
        actionBar.setTitle(R.string.dialog_app_name_header)
    }


    @Override
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle handles taps on the home button, which open or close the drawer; those taps
        // return false here.
        if (drawerToggle!!.onOptionsItemSelected(item)) {
            return false
        }

        // Handle action buttons
        when (item.itemId) {
            // This shows a toast only while the fragment has an activity; the item is then
            // reported as unhandled.
            R.id.action_settings -> {
                val context: Activity? = activity
                if (context != null) {
                    ToastUtils.showToast(context, "Example action.", false)
                }

                return false
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * This is false before setupDrawer has run, because drawerLayout is still null.
     */
    val isDrawerOpen: Boolean
        get() {
            return if (drawerLayout != null && drawerLayout!!.isDrawerOpen(drawerView!!)) {
                true
            } else false
        }

    /**
     * onDrawerOpened calls this so the rows bind their data again whenever the drawer opens.
     */
    fun notifyAdapterChanged() {
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */


    fun setupDrawer(fragmentId: Int, drawerLayout: DrawerLayout?) {

        // fragmentId must be the id of this fragment's view in the activity layout, because every
        // open and close call targets the view found here.
        drawerView = requireActivity().findViewById(fragmentId)
        this.drawerLayout = drawerLayout

        // The shadow is drawn on the START edge, so the drawer is expected on the start side.
        drawerLayout!!.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START)

        // Turns on the home button that the toggle uses as the drawer indicator.
        val actionBar: ActionBar = actionBarCompat!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)

        // The toggle ties the home button and its icon to the drawer state; its two overrides also
        // refresh the options menu on each open and close.
        drawerToggle = object : ActionBarDrawerToggle(
            activity,  /* host Activity */
            drawerLayout,  /* DrawerLayout object */
            R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
            R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                if (!isAdded) {
                    return
                }
                // The learned flag is written once, the first time this override passes the isAdded
                // check, so later launches skip the automatic opening in setupDrawer.
                if (!userLearnedDrawer) {
                    userLearnedDrawer = true
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putBoolean(PREF_NAME_DRAWER_LEARNED, true).apply()
                }
                activity!!.supportInvalidateOptionsMenu()
                notifyAdapterChanged() // the rows show the notification count as it is now
            }

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                if (!isAdded) {
                    return
                }
                // Only this override catches and logs exceptions from supportInvalidateOptionsMenu(); the other one lets
                // them propagate.
                try {
                    activity!!.supportInvalidateOptionsMenu()
                } catch (ex: Exception) {
                    AppLog.logException("Zenrovel", ex)
                }

            }
        }

        // If the user hasn't 'learned' about the drawer, if they have never open it before

        if (!userLearnedDrawer && !hasSavedState) {
            // This opens the drawer only on a first launch with no saved state.
            drawerLayout.openDrawer(drawerView!!)
        }

        // Defer code dependent on restoration of previous instance state.
        drawerLayout.post { syncDrawerToggle(this) }

        // Registering the toggle as the drawer listener is what makes its onDrawerOpened and
        // onDrawerClosed overrides run.
        drawerLayout.setDrawerListener(drawerToggle)
    }

    companion object {
        /**
         * A pref file key and a boolean flag for devices that have learned about the Navigation
         * Drawer.
         */
        private val PREF_NAME_DRAWER_LEARNED: String = "navigation_drawer_learned"
        /**
         * A key for storing the selected position in the navigation drawer.
         */
        private val STATE_SELECTED_POSITION: String = "selected_navigation_drawer_position"

        /**
         * syncState sets the indicator to the drawer's current open or closed state; setupDrawer
         * assigns drawerToggle before posting this call.
         */
        private fun syncDrawerToggle(fragment: NavigationDrawerFragment) {
            (fragment.drawerToggle as ActionBarDrawerToggle).syncState()
        }
    }

    /**
     * Does nothing before setupDrawer, and nothing when the drawer is already closed.
     */
    fun closeDrawer() {
        if (drawerLayout != null) {
            if (drawerLayout!!.isDrawerOpen(drawerView!!)) {
                drawerLayout!!.closeDrawer(drawerView!!)
            }
        }
    }

    /**
     * Acts only while the drawer is open: it reloads the header from the stored login data and
     * then sets the sync-pending flag to false.
     */
    fun closeDrawerAndSavePref() {
        if (drawerLayout != null) {
            if (drawerLayout!!.isDrawerOpen(drawerView!!)) {
                updateUserInfo()
                val dataSupplier = SharedPrefDataSupplier(requireActivity())
                dataSupplier.setSyncPending(false)
            }
        }
    }

    /**
     * The user picture is the only view registered with this listener; any other id falls through
     * to the empty branch.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_drawer_user_image -> {
                val model = ApprArtistModel()
                val ctx = requireActivity()
                val prefSupplier = SharedPrefDataSupplier(ctx)
                model.setId(prefSupplier.getLoginUserId())
                callbacks!!.onUserProfileSelected(model)
            }
            else -> {}
        }

    }

    /**
     * Does nothing until setupDrawer has supplied drawerLayout.
     */
    fun unlockDrawer() {
        if (drawerLayout != null) {
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        }
    }

    @Override
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes the new configuration to the toggle so it can update itself; this needs
        // setupDrawer to have run first.
        drawerToggle!!.onConfigurationChanged(newConfig)
    }
}
