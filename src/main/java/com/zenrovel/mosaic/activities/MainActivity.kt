/*
 * Hosts every screen of the app in one container and turns the screens' listener calls into
 * fragment transactions. Top-level moves (drawer rows, My mosaics, home) go through showTopScreen,
 * which empties the back stack. Moves from one screen to the next go through showScreen and are
 * stacked, so back returns to the previous one. Little state is kept between calls: searchMosaic
 * and searchDragData hold the mosaic whose editor opened the search form until results return,
 * walkthroughPending works with the walkthrough flags in preferences, and products holds the
 * subscription list. Logout is the only network request; its reply comes back through the
 * ResponseCallback methods.
 */
package com.zenrovel.mosaic.activities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.database.DatabaseManager
import app.database.MosaicDao
import app.dralavia.AboutZenrovelFragment
import app.dralavia.ArtistAppreciatedFragment
import app.dralavia.CommentsFragment
import app.dralavia.HomeFeedFragment
import app.dralavia.MessageFragment
import app.dralavia.MosaicCommentsFragment
import app.dralavia.NotificationFragment
import app.dralavia.SearchFragment
import app.dralavia.StepOutsFragment
import app.dralavia.SupportFragment
import app.dralavia.T3SearchFragment
import app.dralavia.TileDetailsPagerFragment
import app.dralavia.UploadTileFragment
import app.dralavia.YoutubeFragment
import app.mosaic.edit.MyMosaicsFragment
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.settings.SettingsFragment
import app.walkthrough.WalkthroughHelper
import app.waterfall.NewWaterfallFragment
import callbacks.ResponseCallback
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.zenrovel.mosaic.ZenrovelApp
import com.zenrovel.mosaic.models.LogoutResponse
import com.zenrovel.mosaic.models.MosaicTileModel
import java.io.Serializable
import mytile.MyTileFragment
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import app.base.BaseActivity
import app.callback.ActivityCallbacks
import app.callbacks.CreateMosaicListener
import app.callbacks.FragmentHost
import app.callbacks.MyMosaicsCallback
import app.callbacks.Refreshable
import app.callbacks.SignUpHost
import app.codes.DialogType
import app.database.UploadTileDao
import app.dralavia.CommonDialogFragment
import app.dralavia.IAgreeTosFragment
import app.dralavia.SignUpProfileFragment
import app.listeners.AboutListener
import app.listeners.ActivityHost
import app.listeners.ApiCallback
import app.listeners.ArtistActionListener
import app.listeners.ArtistActionListener2
import app.listeners.ErrorListener
import app.listeners.FragmentCallbacks
import app.listeners.HomeHost
import app.listeners.MainNavigator
import app.listeners.NavigationListener
import app.listeners.Navigator
import app.listeners.NotificationNavigator
import app.listeners.OnFragmentInteractionListener
import app.listeners.ProfileListener
import app.listeners.SearchListener
import app.listeners.SettingsHost
import app.listeners.SettingsListener
import app.listeners.SubscriptionListener
import app.listeners.TagListener
import app.listeners.TileCommentsAdapter
import app.listeners.WaterfallNavigator
import app.mosaic.edit.CreateMosaicFragment
import app.mosaic.edit.MosaicEditFragment
import app.requests.SignUpDetails
import app.search.AdvancedSearchModel
import app.settings.SettingsDispPrefFragment
import app.settings.SettingsNotificationFragment
import app.settings.SettingsSubscriptionFragment
import billing.BillingStandIn
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.fragments.NavigationDrawerFragment
import com.zenrovel.mosaic.inappbilling.IabResult
import com.zenrovel.mosaic.models.ApprArtistModel
import com.zenrovel.mosaic.models.ArtistTileModel
import com.zenrovel.mosaic.models.IabSkuDetailModel
import com.zenrovel.mosaic.models.MessageModel
import com.zenrovel.mosaic.models.MosaicModel
import com.zenrovel.mosaic.models.MosaicScrollTileResponse
import com.zenrovel.mosaic.models.T3ItemModel
import com.zenrovel.mosaic.models.TangleStepOutModel
import com.zenrovel.mosaic.models.TilesRespModel
import com.zenrovel.mosaic.models.UploadTileModel
import com.zenrovel.mosaic.models.WaterFlowRespModel
import com.zenrovel.mosaic.models.WaterFlowResponse
import com.zenrovel.mosaic.service.UploadImageService
import com.zenrovel.mosaic.utilities.AppUtils
import com.zenrovel.mosaic.utilities.ToastUtils
import kotlin.math.hypot
import kotlin.math.max
import listeners.HashtagClickListener
import listeners.MessageActionListener
import listeners.MyTileHost
import navigation.MosaicNavigator
import w5.UploadTileListener

/**
 * The main screen: the toolbar, the navigation drawer and the container that shows every screen.
 * It is the host the screens call back into (the listener interfaces below).
 */
class MainActivity : BaseActivity(), NavigationDrawerFragment.NavigationDrawerCallbacks, ApiCallback,
    HomeHost, WaterfallNavigator, ErrorListener, Navigator, ArtistActionListener, ArtistActionListener2,
    TagListener, ActivityHost, OnFragmentInteractionListener, Refreshable, UploadTileListener, FragmentCallbacks,
    MyTileHost, MyMosaicsCallback, CreateMosaicListener, MosaicNavigator, MainNavigator, NotificationNavigator,
    MessageActionListener, SearchListener, TileCommentsAdapter, HashtagClickListener, AboutListener,
    NavigationListener, ProfileListener, FragmentHost, SettingsHost, SettingsListener, SubscriptionListener,
    ActivityCallbacks, SignUpHost, ResponseCallback {
    /**
     * Null when the layout holds no drawer fragment; every use goes through ?. so the drawer calls
     * are then skipped.
     */
    private var drawerFragment: NavigationDrawerFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Set before setSupportActionBar; onImageSelected and setSyncPending later hide and show
        // it.
        toolbar = findViewById(R.id.tb_tool_bar)
        setSupportActionBar(toolbar)
        drawerFragment = supportFragmentManager.findFragmentById(R.id.navigation_drawer) as NavigationDrawerFragment?
        drawerFragment?.setupDrawer(R.id.navigation_drawer, findViewById<DrawerLayout>(R.id.drawer_layout))
        // The database is opened and its DAOs set up before the first screen is shown, since
        // openDrawerRow below may already run.
        DatabaseManager.INSTANCE.openDatabase(this)
        DatabaseManager.INSTANCE.initDao()
        // Registered here and unregistered on destroy, so the receiver lives exactly as long as
        // the activity.
        listenForUploads()
        // Only on a fresh start: after recreation the fragment manager restores the shown screen,
        // and opening a row would replace it. When the activity is opened from the notification
        // bar, row 11 (notifications) comes first; otherwise it is row 0, the waterfall.
        if (savedInstanceState == null) openDrawerRow(if (isFromNotificationBar(intent)) 11 else 0)
    }

    /** Shows a screen in the container; a screen opened from another one goes on the back stack. */
    private fun showScreen(fragment: Fragment, args: Bundle?, addToBackStack: Boolean) {
        fragment.arguments = args
        // replace, not add, because the container holds one screen at a time.
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        // commit runs later on the main thread, so findFragmentById does not yet find the new
        // screen right after this returns.
        transaction.commit()
    }

    /** Shows a screen as the top one: the back stack is cleared and the outgoing screen leaves first, since
     *  screens look up their views on the activity. */
    private fun showTopScreen(fragment: Fragment, args: Bundle?) {
        // A top-level move drops any mosaic the search form was picking tiles for. Otherwise a
        // later plain tile search in onSearch would still be turned into a pick for that mosaic.
        searchMosaic = null
        searchDragData = null
        // With a null name and INCLUSIVE, every back stack entry is popped, at once rather than
        // later.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.findFragmentById(R.id.container)?.let { supportFragmentManager.beginTransaction().remove(it).commitNow() }
        showScreen(fragment, args, false)
    }

    // ---- drawer, logout, walkthrough, home feed, waterfall (Main screen) ----

    private val userPrefs by lazy { SharedPrefDataSupplier(this) }
    /** The walkthrough could not run (no network): leaving it then does not mark it shown. */
    private var walkthroughPending = false

    /**
     * v is not used; the drawer closes before the row's screen is shown.
     */
    override fun onDrawerItemSelected(v: View?, position: Int) {
        drawerFragment?.closeDrawer()
        openDrawerRow(position)
    }

    /** Opens drawer row 0–14 as the top screen (the back stack is cleared); row 14 asks to log out. */
    private fun openDrawerRow(position: Int) {
        // Rows 0–13 map to one screen each; any other position, 14 included, shows the logout
        // dialog and leaves the current screen as it is.
        val screen: Fragment = when (position) {
            0 -> NewWaterfallFragment()
            1 -> HomeFeedFragment()
            2 -> MyTileFragment()
            3 -> MyMosaicsFragment()
            4 -> ArtistAppreciatedFragment()
            5 -> SearchFragment()
            6 -> UploadTileFragment()
            7 -> StepOutsFragment()
            8 -> T3SearchFragment()
            9 -> SettingsFragment()
            10 -> MessageFragment()
            11 -> NotificationFragment()
            12 -> AboutZenrovelFragment()
            13 -> SupportFragment()
            else -> {
                showCommonDialog(DialogType.DIALOG_LOGOUT_FROM_APP, getString(R.string.drawer_txt_zenrovel_logout))
                return
            }
        }
        // Only row 2, My tiles, gets the flag asking it to retry pending uploads; every other row
        // starts with no arguments.
        showTopScreen(screen, if (position == 2) Bundle().apply { putBoolean("retry_pending_upload", true) } else null)
    }

    private fun showCommonDialog(type: DialogType, message: String?, header: String = getString(R.string.dialog_app_name_header)) {
        val args = Bundle()
        // The dialog gets its type, header and message through its arguments; the enum goes in as
        // a Serializable.
        args.putSerializable("current_dialog_enum", type)
        args.putString("current_dialog_header", header)
        args.putString("current_dialog_message", message)
        val dialog = CommonDialogFragment()
        dialog.arguments = args
        // Added with no container and an empty tag, so it shows as a dialog over the current
        // screen.
        supportFragmentManager.beginTransaction().add(dialog, "").commit()
    }

    /**
     * False for a null intent, an intent without extras, or extras that lack the key named by that
     * string resource.
     */
    private fun isFromNotificationBar(intent: Intent?): Boolean =
        intent?.extras?.containsKey(getString(R.string.is_from_notificationbar)) == true

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls see this intent instead of the one that first
        // started the activity. Only a notification intent changes the screen; any other intent
        // leaves the current one.
        setIntent(intent)
        if (isFromNotificationBar(intent)) openDrawerRow(11)
    }

    /** Back while the walkthrough runs asks whether to leave it (OK comes back as onAction(4)). */
    override fun onBackPressed() {
        // The flag is read from preferences, so while it is true, back never pops a screen here.
        if (userPrefs.getWalkthroughRunning()) {
            showCommonDialog(DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL, getString(R.string.dialog_message_exit_walkthrough))
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The chosen artist is not used: the drawer closes and the user's own profile editor opens.
     */
    override fun onUserProfileSelected(model: ApprArtistModel) {
        drawerFragment?.closeDrawer()
        openProfile()
    }

    /** The drawer shows again: its rows (the notification count) are redrawn. */
    override fun onFragmentResumed() {
        drawerFragment?.notifyAdapterChanged()
    }

    /** Logout confirmed: the server ends the session, then the app goes back to the login. */
    override fun onConfirm() {
        // Without a network, a dialog says so and no request is made.
        if (!isNetworkAvailable(this)) {
            showCommonDialog(DialogType.DIALOG_NETWORK_ERROR, "")
            return
        }
        showProgressDialog(this, getString(R.string.progress_dialog_loading_message))
        // The path carries the logged-in user id, and the session key is passed separately; the
        // handler's results arrive at onSuccess, onResponse or onError below.
        VolleyHandler(this, null).delete(ZenrovelApp.getApiUrl() + "user/logout/" + userPrefs.getLoginUserId() + "/1",
            null, userPrefs.getLoginUserSessionKey())
    }

    override fun onSuccess(response: Any?) {
        dismissDialogs()
        // A null response becomes the text "null", which Gson parses to null, so it goes to
        // onError like any reply whose success is not 1.
        val reply = Gson().fromJson(response.toString(), LogoutResponse::class.java)
        if (reply == null || reply.success != 1) {
            onError(null)
            return
        }
        // Local settings and both mosaic caches are cleared before the splash screen starts, and
        // finish removes this activity, so back cannot return to the logged-out main screen.
        userPrefs.resetSettings()
        MosaicDao.getInstance().clearHomeTiles() // the next account starts with an empty feed cache
        MosaicDao.getInstance().clearMosaicDetails()
        startActivity(Intent(this, SplashActivity::class.java).putExtra("is_form_logout", true))
        finish()
    }

    override fun onResponse(response: Any?, requestType: Enum<*>?) {
        // Tagged and plain replies are handled alike, since logout is the only request this class
        // sends.
        onSuccess(response)
    }

    override fun onError(error: VolleyError?) {
        // Reached both from a failed request and from onSuccess when the reply does not report
        // success.
        dismissDialogs()
        showCommonDialog(DialogType.DIALOG_VALIDATION_ERROR, getString(R.string.dialog_logout_failed_message))
    }

    override fun onAction(action: Int) {
        // Any other action code is ignored.
        when (action) {
            3 -> openSubscription()
            4 -> {
                // Leaving the walkthrough from its exit dialog removes any overlay still showing,
                // sets both walkthrough flags to shown so it does not run again, clears the
                // running flag and opens the home feed. resetToHome's own bookkeeping then finds
                // pending already false and only marks it shown again.
                WalkthroughHelper.prepare(this)
                userPrefs.setMytileWalkthroughShown(true)
                userPrefs.setWalkthroughShown(true)
                userPrefs.setWalkthroughRunning(false)
                walkthroughPending = false
                resetToHome()
            }
        }
    }

    override fun onTileCommentsRequested(tile: TilesRespModel?) {
        // tangleFlag 2 marks a mosaic, as in onTileOpened. A null tile has no flag, so it goes to
        // CommentsFragment with null data.
        if (tile?.tangleFlag == 2) {
            showScreen(MosaicCommentsFragment(), Bundle().apply { putSerializable("comment_mosaic_data", tile) }, true)
        } else {
            showScreen(CommentsFragment(), Bundle().apply { putSerializable("comment_tile_data", tile) }, true)
        }
    }

    /** A mosaic of the feed opens the pager over its tiles (no mosaic screen exists); a tile opens alone. */
    override fun onTileOpened(tile: TilesRespModel?) {
        val mosaicTiles = tile?.mosaicDetails
        // The first entry, as a MosaicTileModel, is the page shown first, and the whole list is
        // the pager's set. A mosaic with null or empty details falls back to the single-tile
        // pager.
        if (tile?.tangleFlag == 2 && !mosaicTiles.isNullOrEmpty()) {
            showTilePager(19, mosaicTiles[0] as MosaicTileModel, mosaicTiles)
        } else {
            showTilePager(16, tile, null)
        }
    }

    /** The tile details pager: source 16 home, 17 waterfall, 19 mosaic. */
    private fun showTilePager(source: Int, tile: Serializable?, tiles: ArrayList<*>?) {
        val args = Bundle()
        args.putInt("home_tile_current_item_id", source)
        args.putSerializable("home_tile_current_item_home", tile)
        args.putSerializable("tile_list_from_main", tiles)
        showScreen(TileDetailsPagerFragment(), args, true)
    }

    override fun searchMosaicsByName(query: String?) {
        searchByTag(query)
    }

    override fun handleLinkText(text: String?) {
        searchByQuery(text)
    }

    /** A T3 item with a video plays it; any other opens its tile details. */
    override fun onT3ItemDetailRequested(item: T3ItemModel) {
        if (!item.videoThumb.isNullOrEmpty()) {
            showScreen(YoutubeFragment(), Bundle().apply { putSerializable("t3_object", item) }, true)
        } else {
            // Only the id is copied into a fresh TilesRespModel; the pager gets nothing else about
            // the item.
            showTilePager(16, TilesRespModel().apply { tileId = item.id }, null)
        }
    }

    override fun showArtistDetailModel(artist: ApprArtistModel) {
        showArtistFromDetail(artist)
    }

    override fun openTile(tile: WaterFlowRespModel, tiles: ArrayList<WaterFlowRespModel>) {
        showTilePager(17, tile, tiles)
    }

    /** Leaves the walkthrough (backed out, or no network) and shows the home feed. */
    fun resetToHome() {
        resumeAfterWalkthrough()
        // Opens the feed only when a screen is stacked or the container shows something else; on a
        // bare home feed, nothing reloads. For example, a home feed with one detail screen stacked
        // has count 1, so the feed opens again as the top screen.
        if (supportFragmentManager.backStackEntryCount > 0
            || supportFragmentManager.findFragmentById(R.id.container) !is HomeFeedFragment) {
            openDrawerRow(1)
        }
    }

    fun markWalkthroughPending() {
        // Unlike resumeAfterWalkthrough, this leaves the shown flag alone, so the walkthrough
        // stays owed.
        walkthroughPending = true
        userPrefs.setWalkthroughRunning(false)
    }

    /** The walkthrough of my tile's details has run. */
    fun onWalkthroughCompleted() {
        // Only the My tiles flag is set; the general shown flag is not touched.
        userPrefs.setMytileWalkthroughShown(true)
        userPrefs.setWalkthroughRunning(false)
    }

    /** The walkthrough was left: the screen goes on, the walkthrough counts as shown unless it is still owed. */
    fun resumeAfterWalkthrough() {
        userPrefs.setWalkthroughRunning(false)
        // Worked case: after markWalkthroughPending, the first call here leaves shown false and
        // clears pending, so a second call would mark it shown.
        if (!walkthroughPending) userPrefs.setWalkthroughShown(true)
        walkthroughPending = false
    }

    fun showMyTilesOrFeeds(showMyTiles: Boolean) {
        openDrawerRow(if (showMyTiles) 2 else 1)
    }

    /** The last walkthrough step is done: it counts as shown and the home feed opens. */
    fun showHomeWithoutLogin() {
        userPrefs.setWalkthroughRunning(false)
        userPrefs.setWalkthroughShown(true)
        walkthroughPending = false
        // Unlike resetToHome, this opens the feed even when it is already shown.
        openDrawerRow(1)
    }

    // ---- tile details ----

    override fun showNotice(msg: String?) {
        ToastUtils.showToast(this, msg, false)
    }

    override fun showError(msg: String?) {
        ToastUtils.showToast(this, msg, true)
    }

    /** A confirmed action (tile deleted or flagged) leaves the details; the screen below reloads its list. */
    override fun onMosaicTileAction() {
        // popBackStack is asynchronous, so the details screen goes away after this returns.
        supportFragmentManager.popBackStack()
    }

    override fun onTileRequestAction() {
        supportFragmentManager.popBackStack()
    }

    override fun onHomeTileAction() {
        supportFragmentManager.popBackStack()
    }

    override fun onDefaultTileAction() {
        supportFragmentManager.popBackStack()
    }

    override fun onLoadFailed() {
        // The error toast comes first, then the failed screen is left.
        showError(getString(R.string.dialog_error_common_error_message))
        supportFragmentManager.popBackStack()
    }

    /** The in-app purchase alert; its OK comes back as onAction(3). */
    override fun showSubscriptionAlert() {
        showCommonDialog(DialogType.DIALOG_IN_APP_PURCHASE_ALERT, getString(R.string.tv_settings_subscription))
    }

    override fun openUploadTile(tile: WaterFlowRespModel?) {
        // A null tile is put into the arguments as is.
        showScreen(app.dralavia.UploadTileFragment(), Bundle().apply { putSerializable("edit_tile", tile) }, true)
    }

    override fun onMentionQuery(userName: String?) {
        searchByQuery(userName)
    }

    override fun onHashTagClicked(hashTag: String?) {
        searchByTag(hashTag)
    }

    /** Before a screen acts on typed text (send, search): hide the keyboard. */
    override fun refresh() {
        // With no focused view there is no window token to hide the keyboard with, so nothing is
        // done.
        val focus = currentFocus ?: return
        (getSystemService(INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
            .hideSoftInputFromWindow(focus.windowToken, 0)
    }

    fun showArtistFromDetail(artist: ApprArtistModel) {
        showScreen(app.dralavia.ArtistDetailFragment(), Bundle().apply { putSerializable("selected_artist_model_object", artist) }, true)
    }

    // ---- upload and image editing ----

    /** A tile's image reached the server: My tiles, when it is the screen shown, reloads (its warning icon goes). */
    private val uploadReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(context: android.content.Context, intent: Intent) {
            val shown = supportFragmentManager.findFragmentById(R.id.container)
            // All four conditions must hold: the upload succeeded, My tiles is shown, it is not
            // showing search results (no "search_object"), and nothing is stacked under it. My
            // tiles opened from a search therefore keeps its results.
            if (intent.getBooleanExtra("zenrovel.android.service.action.UPLOAD_SUCCESS", false) && shown is MyTileFragment
                && shown.arguments?.containsKey("search_object") != true && supportFragmentManager.backStackEntryCount == 0) {
                // A fresh MyTileFragment with no arguments replaces the shown one, without a back
                // stack entry.
                showScreen(MyTileFragment(), null, false)
            }
        }
    }

    /** Takes UploadImageService's UPLOAD_COMPLETE broadcast while this screen lives. */
    private fun listenForUploads() {
        // The local broadcast manager only delivers broadcasts sent inside this process.
        val broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
        // The filter also carries the default category, so a broadcast that lists it still
        // matches, as does one with no category.
        broadcasts.registerReceiver(uploadReceiver, android.content.IntentFilter("zenrovel.android.service.action.UPLOAD_COMPLETE")
            .apply { addCategory(Intent.CATEGORY_DEFAULT) })
        lifecycle.addObserver(object : androidx.lifecycle.DefaultLifecycleObserver {
            // Paired with the registration in onCreate; without it, the receiver would outlive the
            // activity.
            override fun onDestroy(owner: androidx.lifecycle.LifecycleOwner) = broadcasts.unregisterReceiver(uploadReceiver)
        })
    }

    /** The image editor takes the whole screen while it shows, as the sign-up host does for its camera. */
    override fun onImageSelected(selected: Boolean) {
        // Hidden while the editor shows and visible again when it closes.
        toolbar?.visibility = if (selected) View.GONE else View.VISIBLE
    }

    /** The new tile is saved as filesDir/z<tileId>.jpg: queue it and hand it to UploadImageService. */
    override fun onTileUpdated(tile: TilesRespModel?) {
        // A null tile queues nothing, but the screen is still left.
        if (tile != null) {
            val upload = UploadTileModel()
            upload.setTileId(tile.tileId)
            upload.setLabel(AppUtils.getImageFileName(this, tile.tileId))
            // The user id goes into the type field, the same id that retryPendingUpload passes to
            // loadPendingUploads.
            upload.setType(SharedPrefDataSupplier(this).loginUserId)
            // Saved before the service starts, so retryPendingUpload can start the upload again
            // from the database.
            UploadTileDao(this).insertUpload(upload)
            UploadImageService.startUpload(this, tile.tileId, upload)
        }
        leaveUploadScreen()
    }

    override fun onBackPressed(isEditMode: Boolean) {
        leaveUploadScreen()
    }

    /** Back to the screen that opened the upload form, or to My tiles when the form was the first screen. */
    private fun leaveUploadScreen() {
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack()
        else showScreen(MyTileFragment(), null, false)
    }

    /**
     * The corners of the tile in the picture as x1..x4, y1..y4. No corner-finding library is
     * served here: this stand-in gives the picture's own corners, which the user then drags.
     */
    fun getPoints(bitmap: Bitmap): FloatArray? {
        val w = bitmap.width.toFloat()
        val h = bitmap.height.toFloat()
        // x1..x4 come first, then y1..y4. For an 800x600 picture this gives (0,0) top-left,
        // (800,0) top-right, (0,600) bottom-left and (800,600) bottom-right, the same corner order
        // that getScannedBitmap takes. The result is never null.
        return floatArrayOf(0f, w, 0f, w, 0f, 0f, h, h)
    }

    /** Straightens the quadrilateral top-left, top-right, bottom-left, bottom-right into a rectangle. */
    fun getScannedBitmap(bitmap: Bitmap, x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float, x4: Float, y4: Float): Bitmap {
        // The output size is the longer of each pair of opposite edges. Corners (10,20), (110,20),
        // (0,220) and (120,220) give width max(100, 120) = 120, and height max(200.2, 200.2),
        // truncated to 200. coerceAtLeast(1) keeps createBitmap from getting a zero size when
        // corners coincide.
        val width = max(hypot(x2 - x1, y2 - y1), hypot(x4 - x3, y4 - y3)).toInt().coerceAtLeast(1)
        val height = max(hypot(x3 - x1, y3 - y1), hypot(x4 - x2, y4 - y2)).toInt().coerceAtLeast(1)
        val matrix = Matrix()
        // Four point pairs give a perspective mapping that sends each corner to the matching
        // rectangle corner, in the same order.
        matrix.setPolyToPoly(floatArrayOf(x1, y1, x2, y2, x3, y3, x4, y4), 0,
            floatArrayOf(0f, 0f, width.toFloat(), 0f, 0f, height.toFloat(), width.toFloat(), height.toFloat()), 0, 4)
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Bitmap filtering smooths the resampling; the source bitmap is only read, and a new one
        // is returned.
        Canvas(result).drawBitmap(bitmap, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        return result
    }

    // ---- my tiles and mosaics ----

    /** The mosaic being edited, and its drag list, while the search form picks tiles for it. */
    private var searchMosaic: MosaicModel? = null
    /**
     * Set only by openSearch(mosaic, dragData) and read by onSearch and addSearchTilesToMosaic;
     * both fields are cleared there and by every top-level move.
     */
    private var searchDragData: MosaicScrollTileResponse? = null

    override fun setSelectionMode(selectionMode: Boolean) {
        // Locked closed during selection, so a swipe cannot open the drawer; any other mode
        // unlocks it.
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(
            if (selectionMode) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /** Starts UploadImageService again for every tile of this user whose image is not uploaded yet. */
    override fun retryPendingUpload() {
        // A null result starts nothing, and entries that are not UploadTileModel are skipped.
        UploadTileDao(this).loadPendingUploads(SharedPrefDataSupplier(this).loginUserId)
            ?.filterIsInstance<UploadTileModel>()?.forEach { UploadImageService.startUpload(this, it.tileId, it) }
    }

    /** My tiles are WaterFlowRespModels: the tile pager's id for them is 17. */
    override fun openDralaVia(tile: WaterFlowRespModel?, tiles: MutableList<WaterFlowRespModel>) {
        // Copied into an ArrayList because a MutableList is not guaranteed to be Serializable, and
        // putSerializable needs one.
        showTilePager(17, tile, ArrayList(tiles))
    }

    /** Search results picked for the mosaic that opened the search form (openSearch(mosaic, dragData)). */
    override fun addSearchTilesToMosaic(response: WaterFlowResponse?, searchParams: AdvancedSearchModel?) {
        val args = Bundle()
        args.putSerializable("selected_mosaic_from_search_result", response)
        args.putSerializable("selected_mosaic_object", searchMosaic)
        args.putSerializable("selected_drag_data", searchDragData)
        // 0 when no mosaic opened the search.
        args.putInt("selected_mosaic_id", searchMosaic?.mosaicId ?: 0)
        // Cleared once copied into the arguments, so the next search is not tied to this mosaic.
        searchMosaic = null
        searchDragData = null
        showScreen(MosaicEditFragment(), args, true)
    }

    /** Search results added to one of my mosaics, chosen by id. */
    override fun addTilesToMosaic(mosaicId: Int, response: WaterFlowResponse?) {
        val args = Bundle()
        args.putSerializable("selected_mosaic_from_search_result", response)
        args.putInt("selected_mosaic_id", mosaicId)
        // Only the id and the results go along; no mosaic object or drag list is passed here.
        showScreen(MosaicEditFragment(), args, true)
    }

    override fun showHomeScreen() {
        resetToHome()
    }

    /**
     * The three shared rows (my tiles, others' tiles I uploaded, tiles I appreciated) are not mosaics of
     * their own and are only viewed. A mosaic of mine opens in the edit form (isFeatured = already saved).
     */
    override fun showMosaicEditor(mosaic: MosaicModel) {
        if (mosaic.isShared) {
            showMosaicTiles(mosaic)
            return
        }
        // Sets the flag on the caller's own model object before it goes into the arguments.
        mosaic.isFeatured = true
        val args = Bundle()
        args.putSerializable("selected_mosaic_model_object", mosaic)
        showScreen(CreateMosaicFragment(), args, true)
    }

    override fun createNewMosaic() {
        val args = Bundle()
        // A fresh model whose isFeatured is not set here, unlike showMosaicEditor.
        args.putSerializable("selected_mosaic_model_object", MosaicModel())
        showScreen(CreateMosaicFragment(), args, true)
    }

    override fun onMosaicReady(mosaic: MosaicModel?) {
        val args = Bundle()
        args.putSerializable("selected_mosaic_model_object", mosaic)
        showScreen(MosaicEditFragment(), args, true)
    }

    override fun onMosaicEdited() {
        showMyMosaicsAndClear()
    }

    override fun navigateToHome() {
        showMyMosaicsAndClear()
    }

    override fun navigateBack() {
        supportFragmentManager.popBackStack()
    }

    override fun openSearch(mosaic: MosaicModel?, dragData: MosaicScrollTileResponse?) {
        // Stored before the form opens, so onSearch and addSearchTilesToMosaic can find the mosaic
        // when results come back.
        searchMosaic = mosaic
        searchDragData = dragData
        openSearch()
    }

    override fun openMosaic(mosaic: MosaicModel, artist: ApprArtistModel?) {
        // The artist is not used.
        showMosaicTiles(mosaic)
    }

    override fun openMosaicDetails(mosaic: MosaicModel) {
        showMosaicTiles(mosaic)
    }

    /** No mosaic-detail screen exists: a mosaic is shown as the tile pager over its tiles (id 19). */
    private fun showMosaicTiles(mosaic: MosaicModel) {
        val tiles = mosaic.tiles
        // With null or no tiles, a toast shows and the current screen stays.
        if (tiles.isNullOrEmpty()) {
            ToastUtils.showToast(this, getString(R.string.dialog_message_mosaic_notilesfound_error), false)
            return
        }
        // The first tile is the page shown first.
        showTilePager(19, tiles[0], tiles)
    }

    /** My mosaics as the only screen (the back stack cleared). */
    fun showMyMosaicsAndClear() {
        searchMosaic = null
        searchDragData = null
        showTopScreen(MyMosaicsFragment(), null)
    }

    // ---- messages and notifications ----

    override fun openMessageDetail(message: MessageModel) {
        showScreen(app.dralavia.MessageDetailFragment(), Bundle().apply { putSerializable("selected_message_model_object", message) }, true)
    }

    /** The thread opened from a notification has no messages left: back to where it was opened. */
    override fun onMessageHistoryEmpty() {
        supportFragmentManager.popBackStack()
    }

    override fun onMessage(message: MessageModel) {
        showScreen(app.dralavia.MessageComposeFragment(), Bundle().apply { putSerializable("message_object", message) }, true)
    }

    /** The artist page calls this when an action needs a subscription. */
    override fun showMessage() {
        showSubscriptionAlert()
    }

    override fun openTileDetails(tile: TilesRespModel?) {
        showTilePager(16, tile, null)
    }

    override fun openPublishedTangle() {
        showScreen(T3SearchFragment(), null, true)
    }

    // ---- search, artists, T3, step-outs, About ----

    override fun openSearch() {
        // The form goes on the back stack, so back returns to the screen that opened it.
        showScreen(SearchFragment(), null, true)
    }

    /**
     * Opens the result screen of a search: step-outs and tangles by their type, the form's searches by
     * group (searchGroup). Tiles searched from a mosaic's editor are picked for that mosaic.
     */
    override fun onSearch(searchParams: AdvancedSearchModel?) {
        // The group array is URL-encoded entry by entry because searchGroup arrives encoded (see
        // searchByTag); indexOf then compares like with like and gives -1 for a null or unknown
        // group.
        val groups = AppUtils.getChoiceArray(R.array.Search_groupArray)!!.map { com.zenrovel.mosaic.utilities.HashLinkUtils.encodeUrlParam(it) }
        // searchType takes precedence over the group: "stepout" and "tangle" choose their screens
        // whatever the group. Group index 4 opens artists, 5 messages, 6 mosaics and 7 the home
        // feed; any other index, -1 included, opens My tiles. For example, searchByQuery sets
        // group 4 and lands on ArtistAppreciatedFragment.
        val screen: Fragment = when (searchParams?.searchType) {
            "stepout" -> StepOutsFragment()
            "tangle" -> T3SearchFragment()
            else -> when (groups.indexOf(searchParams?.searchGroup)) {
                4 -> ArtistAppreciatedFragment()
                5 -> MessageFragment()
                6 -> MyMosaicsFragment()
                7 -> HomeFeedFragment()
                else -> MyTileFragment()
            }
        }
        // Only a My tiles result is turned into a pick for the mosaic; other screens ignore
        // searchMosaic. A serviceType the form already set is kept.
        if (screen is MyTileFragment && searchMosaic != null && searchParams != null) {
            searchParams.navSection = app.codes.NavSection.CREATE_EDIT_MOSAIC
            searchParams.isForMosaic = true
            if (searchParams.serviceType == null) searchParams.serviceType = "mosaicscrolltile"
        }
        // The result screen receives the model under "search_object", the same key that
        // uploadReceiver checks so that search results are left in place.
        showScreen(screen, Bundle().apply { putSerializable("search_object", searchParams) }, true)
    }

    override fun onSearchClicked() {
        openSearch()
    }

    /** A hashtag link: all tiles with that hashtag (the home feed's search). */
    override fun searchByTag(tag: String?) {
        val search = AdvancedSearchModel()
        // Uses entry 0 of the group array. Since onSearch would map index 0 to My tiles, the home
        // feed is shown here directly instead; a null tag becomes an encoded empty string.
        search.searchGroup = com.zenrovel.mosaic.utilities.HashLinkUtils.encodeUrlParam(AppUtils.getChoiceArray(R.array.Search_groupArray)!![0])
        search.searchHashTag = com.zenrovel.mosaic.utilities.HashLinkUtils.encodeUrlParam(tag ?: "")
        showScreen(HomeFeedFragment(), Bundle().apply { putSerializable("search_object", search) }, true)
    }

    /** A mention or link text: the artists of that name. */
    override fun searchByQuery(query: String?) {
        val search = AdvancedSearchModel()
        search.searchGroup = com.zenrovel.mosaic.utilities.HashLinkUtils.encodeUrlParam(AppUtils.getChoiceArray(R.array.Search_groupArray)!![4])
        search.searchType = search.searchGroup
        search.artistName = com.zenrovel.mosaic.utilities.HashLinkUtils.encodeUrlParam(query ?: "")
        // Routed through onSearch, where group index 4 opens the artist screen; a null query
        // becomes an encoded empty string.
        onSearch(search)
    }

    override fun showTileDetails(item: T3ItemModel) {
        onT3ItemDetailRequested(item)
    }

    /** A step-out's hashtag: the step-outs found by it. */
    override fun onHashtagClick(hashTag: String) {
        val search = AdvancedSearchModel()
        search.searchType = "stepout"
        // The hashtag goes in as given, not encoded, and searchType "stepout" routes it to
        // StepOutsFragment.
        search.searchText = hashTag
        onSearch(search)
    }

    override fun onStepOutClick(stepOut: TangleStepOutModel) {
        showScreen(app.dralavia.StepOutDetailsFragment(), Bundle().apply { putSerializable("tangle_stepout_model", stepOut) }, true)
    }

    override fun openArtistProfile(artist: ApprArtistModel) {
        showArtistFromDetail(artist)
    }

    override fun onArtistClicked(artist: ApprArtistModel) {
        showArtistFromDetail(artist)
    }

    /** An artist's tile: the tile pager over that artist's tiles (id 28). */
    override fun openTile(tile: ArtistTileModel, tiles: List<ArtistTileModel>?, artist: ApprArtistModel?) {
        // The artist is not used. The list is copied into an ArrayList so it can go into the
        // Bundle, and a null list stays null.
        showTilePager(28, tile, if (tiles == null) null else ArrayList(tiles))
    }

    override fun onUrlSelected(url: String) {
        showScreen(app.dralavia.AboutDetailFragment(), Bundle().apply { putString("selected_about_url", url) }, true)
    }

    // ---- settings, subscription, support ----

    private var products: ArrayList<IabSkuDetailModel>? = null

    override fun openNotificationSettings() {
        showScreen(SettingsNotificationFragment(), null, true)
    }

    override fun openDisplayPreferences() {
        showScreen(SettingsDispPrefFragment(), null, true)
    }

    override fun openSubscription() {
        showScreen(SettingsSubscriptionFragment(), null, true)
    }

    /** No profile editor screen exists: the sign-up profile step edits the same details. */
    override fun openProfile() {
        showScreen(SignUpProfileFragment(), null, true)
    }

    /** The profile step hides the toolbar while its camera shows. */
    override fun setSyncPending(pending: Boolean) {
        toolbar?.visibility = if (pending) View.GONE else View.VISIBLE
    }

    /** The profile step saved the details: back to the screen it was opened from. */
    override fun onDetailsEntered(signUpDetails: SignUpDetails) {
        supportFragmentManager.popBackStack()
    }

    override fun openWebPage(title: String, htmlFileName: String) {
        // The toolbar header is set to the title before the page opens.
        findViewById<TextView>(R.id.tv_tool_bar_header_name).text = title
        val bundle = Bundle()
        bundle.putString("tos_html_page_name", htmlFileName)
        showScreen(IAgreeTosFragment(), bundle, true)
    }

    /** The autorun is the waterfall's animated wall: a waterfall still held stops it as a tap on the wall does. */
    override fun stopAutorun() {
        // Every NewWaterfallFragment the manager still holds is asked, and one with no view is
        // skipped; performClick runs the root's click listener as a real tap would.
        for (waterfall in supportFragmentManager.fragments.filterIsInstance<NewWaterfallFragment>())
            waterfall.view?.findViewById<View>(R.id.rl_waterfall_root)?.performClick()
    }

    override fun onSettingsSaved() {
        supportFragmentManager.popBackStack()
    }

    /** The subscription screen shows its own product dialog; the list names the chosen product. */
    override fun onProductListLoaded(products: ArrayList<IabSkuDetailModel>?) {
        // Kept only to turn a product id back into a title in onProductSelected.
        this.products = products
    }

    /** Hands the product to the billing stand-in; a purchase that did not go through is shown. */
    override fun onProductSelected(productId: String) {
        val response = BillingStandIn.purchase(this, productId)
        // A completed purchase shows nothing here; any other response shows an error dialog.
        if (response != BillingStandIn.RESULT_OK) {
            // The ids in the list are trimmed before comparing; with no list or no match, the
            // product id itself is used as the title.
            val title = products?.firstOrNull { it.productId?.trim() == productId }?.title ?: productId
            // The IabResult carries the response code together with the text, and its message is
            // what the dialog shows.
            val result = IabResult(response, "Purchase of $title was not completed")
            showCommonDialog(DialogType.DIALOG_VALIDATION_ERROR, result.message, getString(R.string.dialog_validation_error_header))
        }
    }
}
