/*
 * Shows one tile's detail page with the tile and its comments in one list, and sends that tile's
 * comment, appreciation, view-mode, flag, delete, share and add-to-mosaic actions. initViews runs
 * 500 ms after the page becomes visible. It reads the tile model from the arguments, sets
 * tileSource and tileType, and requests full details. handleTileDetails then merges them into the
 * model and appends it as list item 0, and refreshDetails requests the comments, whose reply
 * triggers the appreciation check. Every request goes through one VolleyHandler, and replies are
 * routed in onSuccess and onError by apiRequest, which holds only the kind of the last request
 * sent. Dialogs are CommonDialogFragments targeted at this fragment, and their results come back
 * through onActivityResult by request code.
 */
package app.dralavia

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.text.SpannableString
import android.text.TextUtils
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.AutoCompleteAdapter
import app.adapters.TileDetailsAdapter
import app.base.ParentFragment
import app.callbacks.Refreshable
import app.codes.DialogType
import app.codes.LoadedTileDetails
import app.codes.TileDetailsApi
import app.database.MosaicDao
import app.listeners.ApiCallback
import app.listeners.ArtistActionListener
import app.listeners.ClickListener
import app.listeners.CommentActionListener
import app.listeners.ErrorListener
import app.listeners.Navigator
import app.listeners.TagListener
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.requests.AppreciateTileRequest
import app.requests.AppreciationRequest
import app.requests.CommentRequest
import app.requests.TileFlagRequest
import app.requests.TileViewModeRequest
import app.walkthrough.WalkthroughHelper
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.ZenrovelApp
import com.zenrovel.mosaic.activities.MainActivity
import com.zenrovel.mosaic.models.AppreciateTileResponse
import com.zenrovel.mosaic.models.ApprArtistModel
import com.zenrovel.mosaic.models.ArtistTileModel
import com.zenrovel.mosaic.models.CheckUserAppreciationResponse
import com.zenrovel.mosaic.models.CommentAddResponse
import com.zenrovel.mosaic.models.CommentGetResponse
import com.zenrovel.mosaic.models.CommentsTiles
import com.zenrovel.mosaic.models.FlagTileResponse
import com.zenrovel.mosaic.models.MessageModel
import com.zenrovel.mosaic.models.MosaicTileModel
import com.zenrovel.mosaic.models.TileDetailsModel
import com.zenrovel.mosaic.models.TilesRespModel
import com.zenrovel.mosaic.models.UserAppreciateResponse
import com.zenrovel.mosaic.models.UsersMosaicListModel
import com.zenrovel.mosaic.models.UsersMosaicModel
import com.zenrovel.mosaic.models.WaterFlowRespModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.HashTagTokenizer
import com.zenrovel.mosaic.utilities.ImageFileUtils
import com.zenrovel.mosaic.utilities.PermissionHelper
import com.zenrovel.mosaic.utilities.ToastUtils
import com.zenrovel.mosaic.widget.DelayAutoCompleteTextView
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref
import requests.TileAddRequest

/**
 * Tile detail screen: shows one tile loaded from one of four sources, and handles appreciation,
 * view mode, sharing, flagging, messaging and comment removal.
 *
 * Tile detail screen. The tile can come from one of four models, and `tileSource` or `tileType`
 * decides which one is read. Only the model for the current source needs to be non-null.
 *
 * Tile detail screen. It shares the tile image through per-app intents, email or SMS, and posts
 * comments. The tile comes from one of four model sources, chosen by tileSource.
 *
 * Shows one tile's details and comments, and handles the tile's appreciation, flag, delete, share
 * and add-to-mosaic actions, routing each API response by the last request kind set.
 */
class DralaViaFragment : ParentFragment(), View.OnClickListener, ClickListener, ApiCallback,
    CommentActionListener, HashTagTokenizer.TokenizerListener, TileDetailsAdapter.AccountStateListener {
    /* API Client to make API Requests */
    private var apiClient: VolleyHandler? = null
    /* Session Data */
    private var session: SharedPrefDataSupplier? = null
    /**
     * Adapter To Use For Loading Comments
     */
    private var adapter: TileDetailsAdapter? = null
    /**
     * Variables Holding Reference To Different UI Components
     */
    private var actionButton: Button? = null
    /**
     * appreciateTileView is the tile appreciation icon and appreciateButton the artist
     * appreciation icon. refreshDetails and handleAppreciateResponse swap the first one's
     * background, and handleUserAppreciationCheck and updateAppreciateButton swap the second
     * one's.
     */
    private var appreciateTileView: ImageView? = null
    private var appreciateButton: ImageView? = null
    private var addToMosaicIcon: ImageView? = null
    /**
     * deleteImage, editImage, tileImage and myTilesShareIcon sit in the owner's row.
     * refreshDetails enables or disables them together from the waterfall tile's movedStatus.
     */
    private var deleteImage: ImageView? = null
    private var editImage: ImageView? = null
    private var tileImage: ImageView? = null
    private var moreOptionsView: ImageView? = null
    private var moreIcon: ImageView? = null
    private var myTilesShareIcon: ImageView? = null
    private var bottomContainer: LinearLayout? = null
    /**
     * bottomButtonContainer holds the visitor actions and commentContainer holds the owner's.
     * refreshDetails hides the first and shows the second when the tile owner's id equals the
     * logged-in user id.
     */
    private var bottomButtonContainer: LinearLayout? = null
    private var commentContainer: LinearLayout? = null
    private var commentsSendContainer: RelativeLayout? = null
    private var optionContainer: FrameLayout? = null
    /**
     * The comment box autocompletes through AutoCompleteAdapter and HashTagTokenizer. The
     * tokenizer reports the character that opened a token back through onTriggerChar.
     */
    private var commentInput: DelayAutoCompleteTextView? = null
    private var tileCaption: DelayAutoCompleteTextView? = null
    private var iconView: ImageView? = null
    private var button: Button? = null

    /* Home Tile Details Loaded From Home Tab */
    private var homeTile: TilesRespModel? = null
    /* Tile Details Loaded From the Water Flow */
    private var waterFlowModel: WaterFlowRespModel? = null
    /* Mosaic Tile Details Loaded From Mosaic Tab */
    private var mosaicTile: MosaicTileModel? = null
    /* Tile Details Loaded From Artist */
    private var artistTile: ArtistTileModel? = null

    /* Tile Type */
    private var tileType = 0
    /* Source from which the tile details have been loaded */
    private var tileSource: LoadedTileDetails? = null
    /**
     * Whether the server reports that the current user already appreciated the tile's owner.
     * handleUserAppreciationCheck and updateAppreciateButton set it. onClick reads it to choose
     * between the feed dialog, which appreciates, and the confirmation dialog, which withdraws.
     */
    private var userAppreciated = false
    private var dialogType: DialogType? = null

    /* API request currently in progress */
    // Records which request was sent last. It is set just before each call goes out, so a second
    // request overwrites the marker of the first.
    private var apiRequest: TileDetailsApi? = null
    /**
     * Body of the last tile appreciation request, built in requestAppreciation from the login user
     * id and the current tile id, then serialized with Gson.
     */
    private var appreciateRequest: AppreciateTileRequest? = null
    /**
     * Parsed reply of the tile appreciation call, kept after onSuccess passes it to
     * handleAppreciateResponse.
     */
    private var appreciateResponse: AppreciateTileResponse? = null

    /* Position of Comment to be deleted from RecyclerView */
    private var commentPosition = 0
    /**
     * Flag report built in reportTile from the flag dialog's extras plus the current tile and
     * owner ids; its type is the literal "T".
     */
    private var flagRequest: TileFlagRequest? = null
    private var flagResponse: FlagTileResponse? = null
    /**
     * Reused for three different replies that all parse into UserAppreciateResponse: artist
     * appreciation, view mode and tile delete. Only the latest one stays here.
     */
    private var userAppreciateResponse: UserAppreciateResponse? = null
    private var checkAppreciationResponse: CheckUserAppreciationResponse? = null
    /* Comment Request */
    private var commentRequest: CommentRequest? = null
    /**
     * Holds both add-comment and delete-comment replies, since both parse into CommentAddResponse;
     * apiRequest tells them apart in onSuccess. commentRequest above stays set after
     * submitComment, so handleCommentAdded can rebuild the new comment locally from its
     * URL-encoded text, user and tile.
     */
    private var commentResponse: CommentAddResponse? = null
    /**
     * Holds the tile id and view mode that requestViewMode sends with PUT.
     */
    private var shareRequest: TileViewModeRequest? = null
    // Views highlighted by the walkthrough and their messages
    private val selectedItems: ArrayList<View> = ArrayList()
    /**
     * Kept parallel to selectedItems: the message at index i is the tooltip for the view at index
     * i. Both are filled in onCreateView and prepended to in showWalkthrough.
     */
    private val pendingItems: ArrayList<String> = ArrayList()

    /**
     * Set when a save to file starts; handleDialogResponse ignores DIALOG_RESP_SAVE_TO_FILE while
     * it is true.
     */
    private var isRefreshing = false
    //Appreciation
    private var appreciationRequest: AppreciationRequest? = null

    private var appreciationValue: String? = null

    /**
     * View mode sent by the latest requestViewMode call made while online. onAppreciateResponse
     * copies it into the current tile model once the server accepts it.
     */
    private var APPRECIATION_VALUE: String? = null
    private var itemList: List<*>? = null
    /**
     * Set in onAttach and cleared in onDetach. Most methods dereference it with !!, so they only
     * work while the fragment is attached.
     */
    private var activity: Activity? = null
    /* Parent Activity Instance */
    private var parentActivity: Activity? = null
    private var navigator: Navigator? = null
    private var artistActionListener: ArtistActionListener? = null
    private var errorListener: ErrorListener? = null
    /**
     * Host activity cast to ErrorListener. It shows the subscription alert, notices, errors and
     * load failures, and takes the onConfirm follow-up actions.
     */
    private var presenter: ErrorListener? = null
    /**
     * Host activity cast to ArtistActionListener; the in-app message choice hands it the
     * MessageModel.
     */
    private var listener: ArtistActionListener? = null
    /**
     * Host activity cast to Navigator; the edit action uses it to open the upload screen.
     * onCreateView declares a local with the same name, which does not touch this field.
     */
    private var layoutManager: Navigator? = null
    /**
     * Found in onCreateView and given a vertical LinearLayoutManager there; setupRecyclerView
     * replaces both the adapter and the manager each time it runs.
     */
    private var recyclerView: RecyclerView? = null

    /* Comments shown in the list */
    // Holds mixed item types. `handleTileDetails` appends the tile model itself, and `addComments`
    // appends each comment model. Order of insertion is list order.
    private var comments: ArrayList<Any>? = null
    private var currentPosition = 0
    private var isLoadingMore = false

    /**
     * Last share or save choice made in the share dialog. The no-argument handleDialogResponse
     * replays it after a storage permission is granted, and onAction checks it to pick the SMS
     * permission flow.
     */
    private var detailsObserver: DialogType? = null
    /**
     * True while the page is visible, as set by setMenuVisibility; onResume hides the soft
     * keyboard only then.
     */
    private var loadPending = false
    private var isLoadPending: Boolean = false
    /**
     * The user's mosaics from the last mosaic-list reply. showMosaicUserSpinner lists their names,
     * and addTileToMosaic maps the picked name back to a mosaic id.
     */
    private var mosaicList: List<UsersMosaicListModel>? = null
    /**
     * Passed to openPinchZoom when a permission grant replays DIALOG_PINCH_ZOOM_M_PERMISSION; it
     * keeps its initial 0 here.
     */
    private var commentCount = 0
    /**
     * Trigger character last reported by the tokenizer through onTriggerChar and returned by
     * getTriggerChar; it starts as a space.
     */
    private var separator = ' '
    private val LOG_TAG = "DralaViaFragment"
    /**
     * Request code for the flag dialog: showHomeFlagDialog passes the same value 1000 as a
     * literal, and onActivityResult routes it to reportTile.
     */
    private val BUY_LOGIN = 1000

    /* Fragment Layout (inflated inside the Fragment) */
    private var fragmentLayout: View? = null
    /**
     * rootView and fragmentLayout point at the same inflated view, since onCreateView assigns both
     * together.
     */
    private var rootView: View? = null
    /**
     * A new Handler is created each time the page becomes visible. onStop removes delayedRunnable
     * only from the latest one.
     */
    private var handler: Handler? = null
    private var triggerChar = '\u0000'
    /**
     * Runs initViews. setMenuVisibility posts it 500 ms after the page becomes visible, so binding
     * the views and the first tile request wait until the page is shown.
     */
    private val delayedRunnable = Runnable { refreshViews(this) }

    companion object {

        private const val TAG = "DralaViaFragment"

        /**
         * Values of tileType for the home, mosaic and artist sources. Most methods compare
         * tileType with the same values written as literals (16, 19, 28). The waterfall source
         * gets 17 in initViews and falls into the else branches.
         */
        private const val TILE_TYPE_HOME = 16
        private const val TILE_TYPE_MOSAIC = 19
        private const val TILE_TYPE_ARTIST = 28

        /**
         * Request code of the view-mode dialog; onActivityResult matches it as 10012 and passes
         * the "mode" extra to requestViewMode.
         */
        private const val CHOOSE_VIEW_MODE_DIALOG = 10012

        /**
         * Extra keys read from dialog results in onActivityResult: the chosen DialogType under the
         * first, and the feed choice under the second.
         */
        private val KEY_CURRENT_DIALOG_ENUM = "current_dialog_enum"
        private val KEY_SHOW_FEED = "show_feed"

        /**
         * Static helper so delayedRunnable can call initViews without capturing anything but the
         * fragment.
         */
        private fun refreshViews(fragment: DralaViaFragment) {
            fragment.initViews()
        }

        /**
         * Turns the comment send button back on; onClick schedules it 3000 ms after an empty
         * comment disabled the button.
         */
        private fun enableShareButton(fragment: DralaViaFragment) {
            fragment.actionButton!!.isClickable = true
            fragment.actionButton!!.isEnabled = true
        }

        /**
         * Large image path of the home tile; getImagePath uses it as the download URL for home
         * tiles, where the other sources use the medium path.
         */
        private fun getTileText(fragment: DralaViaFragment): String? {
            return fragment.homeTile!!.largeImagePath
        }

        // Shares the tile image to the first installed app matching the type, or opens its store page.
        private fun shareToTarget(fragment: DralaViaFragment, imagePath: Ref.ObjectRef<String?>, imageUri: Ref.ObjectRef<Uri?>,
                                  share: Intent, type: String, found: Ref.BooleanRef) {
            // getImagePath may block on an HTTP download, which is why shareImage calls this on a
            // worker thread.
            imagePath.element = fragment.getImagePath()
            // Lets the receiving app open the content URI produced below.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // A null path, meaning getImagePath failed, leaves the URI null. The check below then
            // skips everything, so no app and no store page is opened.
            val file = if (imagePath.element != null) File(imagePath.element!!) else null
            val imgUri = if(null != file) {
                // getUriForFile needs the authority to match a FileProvider declared for the app
                // and the file to lie under one of its configured paths; otherwise it throws, and
                // that is not caught on this thread.
                FileProvider.getUriForFile(fragment.context!!, "com.zenrovel.mosaic", file)
            }else{ null }
            imageUri.element = imgUri
            
            // The type key is set as the MIME type first. Setting share.type below clears the data
            // URI set here (Intent.setType does that), so the image reaches the target through
            // EXTRA_STREAM.
            share.setDataAndType(imageUri.element, type)
            if (imagePath.element != null) {
                var imgFileName = imagePath.element
                // Takes everything after the last dot in the path, so "/files/tile.png" gives
                // "png" and the type "image/png".
                imgFileName = imgFileName!!.substring((imgFileName.lastIndexOf(".") + 1))
                // A path ending in a dot gives an empty extension, and then the key set above
                // stays as the type.
                if (imgFileName.isNotEmpty()) {
                    share.type = "image/$imgFileName"
                }
                
                val pm = fragment.activity!!.packageManager
                // Lists the activities that accept this send intent for the image type. When the
                // list is empty, nothing is started, not even the store page.
                val resInfo = pm.queryIntentActivities(share, 0)
                if (resInfo.isNotEmpty()) {
                    for (info in resInfo) {
                        
                        // Matching is a substring test of the lowercased package and class names
                        // against the key. For example, key "twi" matches any package containing
                        // "twi". The first match wins, and the break stops the loop.
                        if (info.activityInfo.packageName.lowercase(Locale.getDefault()).contains(type) || info.activityInfo.name.lowercase(Locale.getDefault()).contains(type)) {
                            
                            // Each key puts the share text in a different extra: a description
                            // extra for "pinterest", EXTRA_TEXT for "insta", both subject and text
                            // for "twi", and linkified text for the rest.
                            share.putExtra(Intent.EXTRA_SUBJECT, "Mosaic Gallery")
                            if (type.contains("pinterest"))
                                share.putExtra("com.pinterest.EXTRA_DESCRIPTION", fragment.buildShareText())
                            else if (type.contains("insta"))
                                share.putExtra(Intent.EXTRA_TEXT, fragment.buildShareText())
                            else if (type.contains("twi")) {
                                share.putExtra(Intent.EXTRA_SUBJECT, fragment.buildShareText())
                                share.putExtra(Intent.EXTRA_TEXT, fragment.buildShareText())
                            }
                            else {
                                val spannable = SpannableString(fragment.buildShareText())
                                // Only web URLs are turned into spans here, while the email path
                                // linkifies everything.
                                Linkify.addLinks(spannable,Linkify.WEB_URLS)
                                share.putExtra(Intent.EXTRA_TEXT, spannable)
                            }
                            share.putExtra(Intent.EXTRA_STREAM, imageUri.element)
                            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            // Pinning the package sends the intent straight to the matched app
                            // with no chooser.
                            share.setPackage(info.activityInfo.packageName)
                            // Marks success in the shared Ref so the store-page fallback below is
                            // skipped.
                            found.element = true
                            fragment.startActivity(share)
                            break
                        }
                        
                    }
                    if (!found.element) {
                        if (type.equals("face", ignoreCase = true)) {
                            fragment.activity!!.packageManager.getLaunchIntentForPackage("com.facebook.katana")
                            val i = Intent(Intent.ACTION_VIEW)
                            // NEW_TASK because startActivity is called from a worker thread with
                            // the fragment's context.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            i.data = Uri.parse("market://details?id=com.facebook.katana")
                            fragment.startActivity(i)
                        }else if (type.equals("twi", ignoreCase = true)) {
                            fragment.activity!!.packageManager.getLaunchIntentForPackage("com.twitter.android")
                            val i = Intent(Intent.ACTION_VIEW)
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            i.data = Uri.parse("market://details?id=com.twitter.android")
                            fragment.startActivity(i)
                        }else if (type.equals("flickr", ignoreCase = true)) {
                            fragment.activity!!.packageManager.getLaunchIntentForPackage("com.flickr.android")
                            val i = Intent(Intent.ACTION_VIEW)
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            i.data = Uri.parse("market://details?id=com.flickr.android")
                            fragment.startActivity(i)
                        }else if (type.equals("pinterest", ignoreCase = true)) {
                            fragment.activity!!.packageManager.getLaunchIntentForPackage("com.pinterest")
                            val i = Intent(Intent.ACTION_VIEW)
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            i.data = Uri.parse("market://details?id=com.pinterest")
                            fragment.startActivity(i)
                        }else if (type.equals("insta", ignoreCase = true)) {
                            fragment.activity!!.packageManager.getLaunchIntentForPackage("com.pinterest")
                            val i = Intent(Intent.ACTION_VIEW)
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            i.data = Uri.parse("market://details?id=com.instagram.android")
                            fragment.startActivity(i)
                        }
                    }
                }
                
            }
        }
        
        /**
         * Runs on the worker thread started by sendEmail, because getImagePath may download the
         * file.
         */
        private fun launchEmailChooser(fragment: DralaViaFragment, imageUri: Ref.ObjectRef<Uri?>, emailId: String) {
            val imgPath = fragment.getImagePath()
            
            val candidate = Intent(Intent.ACTION_SEND)
            // The type is generic so that email and other send targets show up in the chooser.
            candidate.type = "application/image"
            candidate.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            
            val file = imgPath?.let { File(it) }
            // With no local file, the URI stays null and no attachment is added, but the chooser
            // still opens with the text.
            imageUri.element = file?.let { FileProvider.getUriForFile(fragment.requireContext(), "com.zenrovel.mosaic", it) }
                
            // EXTRA_EMAIL takes an array; clearSearch passes an empty string, so the address field
            // is left for the user.
            candidate.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailId))
            candidate.putExtra(Intent.EXTRA_SUBJECT, "Mosaic Gallery")
            imageUri.element?.let {
                candidate.putExtra(Intent.EXTRA_STREAM, it)
            }
                
            val spannable = SpannableString(fragment.buildShareText())
            // Linkify.ALL also turns email addresses and phone numbers into links, unlike the
            // other share paths.
            Linkify.addLinks(spannable, Linkify.ALL)
            candidate.putExtra(Intent.EXTRA_TEXT, spannable)
            // The chooser lets the user pick any app that handles the intent rather than a fixed
            // one.
            fragment.startActivity(Intent.createChooser(candidate, "Sending email..."))
        }
    }

    /**
     * The toolbar views are looked up on the host activity, this page's views on rootView (the
     * pager keeps neighbour pages with the same ids). Any failure, such as a null activity, a
     * missing id or a wrong cast, is caught below: fields set before it stay set, and the rest
     * stay null.
     */
    private fun initViews() {
        try {
            // The session is created again on each run, since initViews repeats every time the
            // page becomes visible.
            session = SharedPrefDataSupplier(activity!!)
            super.setToolbar(activity!!.findViewById<View>(R.id.tb_tool_bar) as Toolbar)
            super.setSubtitleText(activity!!.findViewById<View>(R.id.tv_tool_bar_header_name) as TextView)
            super.setLogoIcon(activity!!.findViewById<View>(R.id.iv_tool_bah_home_icon) as ImageView)
            super.setSearchIcon(activity!!.findViewById<View>(R.id.iv_tool_bar_search_icon) as ImageView)
            super.setMenuIcon(activity!!.findViewById<View>(R.id.iv_tool_bar_camera_icon) as ImageView)
            super.setTitleText(activity!!.findViewById<View>(R.id.tv_tool_bar_save) as TextView)
            super.setBackIcon(activity!!.findViewById<View>(R.id.iv_tool_bah_back_icon) as ImageView)
            super.setContainerLayout(activity!!.findViewById<View>(R.id.ll_tool_bar_back_container) as LinearLayout)

            // The shared toolbar's title and icons are set for the detail page on every show, so
            // leaving and returning restores them.
            getTitleText()?.setText(R.string.tv_tool_bar_zenrovel_tile_details)
            showDetailLayout()
            // These views come from rootView, not the activity. A lookup through the activity
            // could return a view with the same id from a neighbouring page.
            bottomContainer = rootView!!.findViewById<View>(R.id.ll_tile_details_bottom_container) as LinearLayout
            bottomButtonContainer = rootView!!.findViewById<View>(R.id.ll_tile_details_bottom_button_container) as LinearLayout
            commentContainer = rootView!!.findViewById<View>(R.id.ll_tile_details_bottom_button_container_mytiles) as LinearLayout
            commentsSendContainer = rootView!!.findViewById<View>(R.id.rl_comments_send_container) as RelativeLayout
            optionContainer = rootView!!.findViewById<View>(R.id.fl_option_container) as FrameLayout
            appreciateTileView = rootView!!.findViewById<View>(R.id.iv_tile_details_tileappreciation) as ImageView
            appreciateButton = rootView!!.findViewById<View>(R.id.iv_tile_details_userappreciation) as ImageView
            addToMosaicIcon = rootView!!.findViewById<View>(R.id.iv_tile_details_add_tile_mosaic) as ImageView
            moreOptionsView = rootView!!.findViewById<View>(R.id.iv_tile_details_share) as ImageView
            moreIcon = rootView!!.findViewById<View>(R.id.iv_tile_details_more) as ImageView
            actionButton = rootView!!.findViewById<View>(R.id.iv_tile_detail_comment_send) as Button
            commentInput = rootView!!.findViewById<View>(R.id.et_tile_detail_comment_message) as DelayAutoCompleteTextView
            tileImage = rootView!!.findViewById<View>(R.id.iv_tile_details_add_tile_mosaic_mytiles) as ImageView
            myTilesShareIcon = rootView!!.findViewById<View>(R.id.iv_tile_details_share_mytiles) as ImageView
            editImage = rootView!!.findViewById<View>(R.id.iv_tile_details_tile_edit_mytiles) as ImageView
            deleteImage = rootView!!.findViewById<View>(R.id.iv_tile_details_delete_mytiles) as ImageView
            // Every request method calls apiClient!!, so none of them can run before this line;
            // replies come back to this fragment's callbacks.
            apiClient = VolleyHandler(activity, this)
            // A fresh list on each run, so handleTileDetails always puts the tile model at index 0
            // and the comments follow it.
            comments = ArrayList()
            appreciateTileView!!.setOnClickListener(this)
            appreciateButton!!.setOnClickListener(this)
            addToMosaicIcon!!.setOnClickListener(this)
            moreOptionsView!!.setOnClickListener(this)
            moreIcon!!.setOnClickListener(this)
            actionButton!!.setOnClickListener(this)
            deleteImage!!.setOnClickListener(this)
            editImage!!.setOnClickListener(this)
            myTilesShareIcon!!.setOnClickListener(this)
            tileImage!!.setOnClickListener(this)
            // Needs both comments and activity to be non-null, which the lines above ensure.
            setupRecyclerView()

            val autoCompleteAdapter = AutoCompleteAdapter(requireActivity())
            commentInput!!.setAdapter(autoCompleteAdapter)
            commentInput!!.setTokenizer(HashTagTokenizer(this@DralaViaFragment))
            autoCompleteAdapter.setSearchState(this@DralaViaFragment)
            commentInput!!.setLoadingIndicator(
                rootView!!.findViewById<View>(R.id.pb_loading_indicator) as ProgressBar
            )
            // Suggestions start after one typed character.
            commentInput!!.threshold = 1
            commentInput!!.setRawInputType(
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                    InputType.TYPE_TEXT_FLAG_AUTO_CORRECT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            )

            // The argument "home_tile_current_item_id" picks the source. For example, 19 selects
            // the mosaic source and reads the same "home_tile_current_item_home" argument as a
            // MosaicTileModel. Each source then requests full details by tile id.
            val bundle = arguments
            if (bundle != null) {
                tileType = bundle.getInt("home_tile_current_item_id")
                if (tileType == 16) {
                    tileSource = LoadedTileDetails.LOADED_TILE_DETAILS_HOME
                    homeTile = bundle.getSerializable("home_tile_current_item_home") as TilesRespModel?
                    if (homeTile != null) {
                        loadTileDetails(homeTile!!.tileId)
                    }
                } else if (tileType == 19) {
                    tileSource = LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC
                    mosaicTile =
                        bundle.getSerializable("home_tile_current_item_home") as MosaicTileModel?
                    if (mosaicTile != null) {
                        loadTileDetails(mosaicTile!!.tileId)
                    }
                } else if (tileType == 28) {
                    tileSource = LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST
                    artistTile =
                        bundle.getSerializable("home_tile_current_item_home") as ArtistTileModel?
                    if (artistTile != null) {
                        loadTileDetails(artistTile!!.tileId)
                    }
                // Unknown screen id: derive the source from the type of the passed tile
                } else if (bundle.getSerializable("home_tile_current_item_home") is WaterFlowRespModel) {
                    tileSource = LoadedTileDetails.LOADED_TILE_DETAILS_WATERFALL
                    // The waterfall source gets tileType 17, so every tileType switch sends it to
                    // its else branch.
                    tileType = 17
                    waterFlowModel =
                        bundle.getSerializable("home_tile_current_item_home") as WaterFlowRespModel?
                    if (waterFlowModel != null) {
                        if (waterFlowModel!!.tileId != null) {
                            loadTileDetails(waterFlowModel!!.tileId!!.toInt())
                        }
                    }
                } else if (bundle.getSerializable("home_tile_current_item_home") is ArtistTileModel) {
                    tileSource = LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST
                    tileType = 28
                    artistTile =
                        bundle.getSerializable("home_tile_current_item_home") as ArtistTileModel?
                    if (artistTile != null) {
                        loadTileDetails(artistTile!!.tileId)
                    }
                } else if (bundle.getSerializable("home_tile_current_item_home") is MosaicTileModel) {
                    tileSource = LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC
                    tileType = 19
                    mosaicTile =
                        bundle.getSerializable("home_tile_current_item_home") as MosaicTileModel?
                    if (mosaicTile != null) {
                        loadTileDetails(mosaicTile!!.tileId)
                    }
                }
            } else {
                // With no arguments, no model is set and no details request is sent, so later
                // methods that dereference waterFlowModel with !! throw.
                tileSource = LoadedTileDetails.LOADED_TILE_DETAILS_WATERFALL
                waterFlowModel = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With false, it shows the owner or visitor controls for the current source and requests the
     * comments. With true, it drops the bottom bar and rebuilds the list. Errors are logged, not
     * shown.
     */
    private fun refreshDetails(triggeredByNetwork: Boolean) {
        try {
            if (!triggeredByNetwork) {
                if (super.isNetworkAvailable(parentActivity)) {
                    showProgressDialog(parentActivity, resources.getString(R.string.progress_dialog_loading_message))
                    if (tileSource == LoadedTileDetails.LOADED_TILE_DETAILS_HOME) {
                        // When the tile belongs to the logged-in user, the visitor row is hidden
                        // but keeps its space (INVISIBLE), and the owner row is shown instead.
                        if (homeTile!!.userId == session!!.loginUserId) {
                            bottomButtonContainer!!.visibility = View.INVISIBLE
                            commentContainer!!.visibility = View.VISIBLE
                        } else {
                            // The appreciation icon is active when the local selected flag is set
                            // or apprId is non-zero. Only apprId 0 with the flag clear shows the
                            // plain icon. The mosaic model uses isEnabled, and the others use
                            // isSelected.
                            if (homeTile!!.isSelected) {
                                appreciateTileView!!.setBackgroundResource(R.drawable.appreciate_tile_active)
                            } else {
                                if (homeTile!!.apprId == 0) {
                                    appreciateTileView!!.setBackgroundResource(R.drawable.appreciate_tile)
                                } else {
                                    appreciateTileView!!.setBackgroundResource(R.drawable.appreciate_tile_active)
                                }
                            }
                            if (!homeTile!!.isAccountActive) {
                                clearPendingState()
                            }
                        }
                        // The comment request's reply is routed by apiRequest to the comment
                        // branch of onSuccess, which then starts the appreciation check.
                        requestTileComments(homeTile)
                    } else if (tileSource == LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC) {
                        if (mosaicTile!!.userId == session!!.loginUserId) {
                            bottomButtonContainer!!.visibility = View.INVISIBLE
                            commentContainer!!.visibility = View.VISIBLE
                        } else {
                            if (mosaicTile!!.isEnabled) {
                                appreciateTileView!!.setBackgroundResource(R.drawable.appreciate_tile_active)
                            } else {
                                if (mosaicTile!!.apprId == 0) {
                                    appreciateTileView!!.setBackgroundResource(R.drawable.appreciate_tile)
                                } else {
                                    appreciateTileView!!.setBackgroundResource(R.drawable.appreciate_tile_active)
                                }
                            }
                            if (!mosaicTile!!.isAccountActive) {
                                clearPendingState()
                            }
                        }
                        requestMosaicComments(mosaicTile)
                    } else if (tileSource == LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST) {
                        if (artistTile!!.userId == session!!.loginUserId) {
                            bottomButtonContainer!!.visibility = View.INVISIBLE
                            commentContainer!!.visibility = View.VISIBLE
                        } else {
                            if (artistTile!!.isSelected) {
                                appreciateTileView!!.setBackgroundResource(R.drawable.appreciate_tile_active)
                            } else {
                                if (artistTile!!.apprId == 0) {
                                    appreciateTileView!!.setBackgroundResource(R.drawable.appreciate_tile)
                                } else {
                                    appreciateTileView!!.setBackgroundResource(R.drawable.appreciate_tile_active)
                                }
                            }
                            if (!artistTile!!.isActive) {
                                clearPendingState()
                            }
                        }
                        requestArtistComments(artistTile)
                    } else {
                        // The waterfall model keeps userId as a string. A null id gives null here,
                        // which never equals the login id, so such a tile is treated as someone
                        // else's.
                        if (waterFlowModel!!.userId?.toInt() == session!!.loginUserId) {
                            bottomButtonContainer!!.visibility = View.INVISIBLE
                            commentContainer!!.visibility = View.VISIBLE
                            // The owner walkthrough runs only for waterfall tiles, and only until
                            // the session records it as shown.
                            if (!session!!.mytileWalkthroughShown) {
                                if (isNetworkAvailable(activity)) {
                                    // While walkthroughRunning is true, onClick and onItemClick
                                    // skip the subscription check, so the highlighted actions can
                                    // be used during the tour.
                                    session!!.walkthroughRunning = true

                                    /**
                                     * Walk through for MyTiles
                                     */
                                    activity?.let { WalkthroughHelper.initialize(it) }

                                    // The three views and tooltips are added in matching order:
                                    // edit, delete, then add to mosaic.
                                    val views = ArrayList<View>()
                                    val toolTipText = ArrayList<String>()
                                    views.add(fragmentLayout!!.findViewById(R.id.iv_tile_details_tile_edit_mytiles))
                                    toolTipText.add(resources.getString(R.string.walk_mytiles_edit))

                                    views.add(fragmentLayout!!.findViewById(R.id.iv_tile_details_delete_mytiles))
                                    toolTipText.add(resources.getString(R.string.walk_mytiles_delete))

                                    views.add(fragmentLayout!!.findViewById(R.id.iv_tile_details_add_tile_mosaic_mytiles))
                                    toolTipText.add(resources.getString(R.string.walk_mytiles_add_mosaic))

                                    activity?.let { WalkthroughHelper.prepare(it) }
                                    activity?.let {
                                        WalkthroughHelper.show(it,
                                                views, toolTipText, "DralaViaFragmentMyTiles",
                                                object : CommentActionListener {
                                                    // Finishing the tour and pressing back both tell
                                                    // MainActivity that the walkthrough is done.
                                                    override fun refreshMainActivity() {
                                                        if (getActivity() is MainActivity) {
                                                            (getActivity() as MainActivity).onWalkthroughCompleted()
                                                        }
                                                    }

                                                    override fun showWalkthrough(viewsList: ArrayList<View>, messagesList: ArrayList<String>) {}
                                                    override fun onBackPressed() {
                                                        if (getActivity() is MainActivity) {
                                                            (getActivity() as MainActivity).onWalkthroughCompleted()
                                                        }
                                                    }
                                                })
                                    }
                                } else {
                                    showErrorDialog(getString(R.string.dialog_app_name_header), getString(R.string.walk_no_network),
                                            DialogType.DIALOG_NETWORK_ERROR_WALKTHROUGH)
                                    // Without network the tour is not shown; MainActivity is told
                                    // it is still pending.
                                    if (getActivity() is MainActivity) {
                                        (getActivity() as MainActivity).markWalkthroughPending()
                                    }
                                }
                            }
                        } else {
                            if (waterFlowModel!!.isSelected) {
                                appreciateTileView!!.setBackgroundResource(R.drawable.appreciate_tile_active)
                            } else {
                                if (waterFlowModel!!.apprId == 0) {
                                    appreciateTileView!!.setBackgroundResource(R.drawable.appreciate_tile)
                                } else {
                                    appreciateTileView!!.setBackgroundResource(R.drawable.appreciate_tile_active)
                                }
                            }
                        }
                        if (!waterFlowModel!!.isAccountActive) {
                            clearPendingState()
                        }
                        // Comments are requested for the waterfall tile whether or not the user
                        // owns it.
                        requestWaterFlowComments(waterFlowModel)

                        /*
                         * Disable the tile actions and dim the comment area
                         * while the moved status is 0
                         * */
                        if (waterFlowModel!!.movedStatus == 0) {
                            actionButton!!.isEnabled = false
                            deleteImage!!.isEnabled = false
                            editImage!!.isEnabled = false
                            myTilesShareIcon!!.isEnabled = false
                            tileImage!!.isEnabled = false
                            commentsSendContainer!!.setBackgroundColor(Color.parseColor("#80014450"))
                            commentsSendContainer!!.bringToFront()
                            // Drawable alpha runs from 0 to 255, so 50 leaves the button faint.
                            actionButton!!.background.alpha = 50
                            commentInput!!.background.alpha = 50
                            optionContainer!!.foreground = ColorDrawable(Color.parseColor("#80014450"))
                            optionContainer!!.bringToFront()
                        } else {
                            actionButton!!.isEnabled = true
                            deleteImage!!.isEnabled = true
                            editImage!!.isEnabled = true
                            myTilesShareIcon!!.isEnabled = true
                            tileImage!!.isEnabled = true
                            actionButton!!.background.alpha = 255
                            commentInput!!.background.alpha = 255
                        }
                    }
                } else {
                    super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
                }
            } else {
                // All four margins get the same dimension value; the bottom container is then
                // removed from layout with GONE.
                val params = bottomContainer!!.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(
                        resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        resources.getDimension(R.dimen.activity_horizontal_margin).toInt())
                // The recycler view takes the same params object that was just edited, and the
                // object stays shared with bottomContainer.
                recyclerView!!.layoutParams = params
                bottomContainer!!.visibility = View.GONE
                setupRecyclerView()
            }
        } catch (e: Exception) {
            AppLog.logException("DralaViaFragment", e)
        }
    }

    /**
     * Function To Show Details
     * for Appreciation of current Tile
     */
    private fun showFeedDialog() {
        // Request code 10011: onActivityResult reads "show_feed" from the result and sends it
        // through sendAppreciation. The dialog receives the current userAppreciated state.
        val args = Bundle()
        args.putSerializable("current_dialog_enum", DialogType.DIALOG_TILE_DETAILS_SHOW_FEED)
        args.putString("current_dialog_message", "")
        args.putString("current_dialog_header", "")
        args.putBoolean("user_appreciated", userAppreciated)
        showDialog(args, 10011)
    }

    /**
     * Function to show Delete Confirmation Dialog
     */
    private fun showDeleteConfirmDialog() {
        // Request code 10020: a confirmed result calls deleteTile. The dialog uses the
        // DIALOG_LOGOUT_FROM_APP layout with the delete message.
        val args = Bundle()
        args.putSerializable("current_dialog_enum", DialogType.DIALOG_LOGOUT_FROM_APP)
        args.putString("current_dialog_message", getString(R.string.dialog_message_tile_delete_tile_confirmation))
        args.putString("current_dialog_header", getString(R.string.dialog_app_name_header))
        showDialog(args, 10020)
    }

    /**
     * Function to show Unappreciate Confirmation Dialog
     */
    private fun showUnapproveDialog() {
        // Request code 10019: onActivityResult reads "show_feed_confirmation" and sends "Y" or "N"
        // through sendAppreciation.
        val args = Bundle()
        args.putSerializable("current_dialog_enum", DialogType.DIALOG_LOGOUT_FROM_APP)
        args.putString("current_dialog_message", getString(R.string.dialog_message_unappr_confirmation))
        args.putString("current_dialog_header", getString(R.string.dialog_app_name_header))
        showDialog(args, 10019)
    }

    /**
     * Function To Show Respective Dialog
     *
     * @param parameters : Parameter Object to be passed to dialog for initialization
     * @param code : Request Code with which the Dialog needs to be passed
     */
    private fun showDialog(parameters: Bundle?, code: Int) {
        // The target fragment and code make the dialog's result come back to this fragment's
        // onActivityResult with that code.
        val frag: Fragment = CommonDialogFragment()
        frag.setTargetFragment(this, code)
        frag.arguments = parameters
        val transaction = parentFragmentManager.beginTransaction()
        // Added with an empty tag and no container, so it is shown as a dialog rather than placed
        // in the layout.
        transaction.add(frag, "")
        transaction.commit()
    }

    /**
     * Function To Delete comment from server
     * and remove it from the list
     *
     * @param deletePosition: Position of the comment from comment list
     */
    private fun deleteComment(deletePosition: Int) {
        // Check Network
        if (super.isNetworkAvailable(parentActivity)) {
            // The position is stored because the delete reply removes that index from the list
            // after the server confirms.
            showProgressDialog(parentActivity, resources.getString(R.string.progress_dialog_loading_message))
            commentPosition = deletePosition
            // The position must point at a comment. Index 0 holds the tile model, and casting it
            // to CommentsTiles would throw.
            val comment = comments!![deletePosition] as CommentsTiles
            // Set before the call, so the reply goes to the delete branch of onSuccess or onError.
            apiRequest = TileDetailsApi.COMMENT_API_DELETE
            apiClient!!.delete(ZenrovelApp.getApiUrl() + "tiles/deleteComments/" + comment.commentId.toString() + "/" + comment.userId, null, session!!.loginUserSessionKey!!)
        } else {
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Function To Handle response
     * of the add comment and load it in the list
     */
    private fun handleCommentAdded(responseObj: CommentAddResponse?) {
        // Builds the new comment locally from the session and the stored request instead of
        // reloading the list; the text is the URL-encoded form that was sent.
        if (responseObj != null && responseObj.success == 1) {
            val model = CommentsTiles()
            model.profileImage = session!!.loginUserProfileImg
            model.commentId = responseObj.commentId
            model.setAuthorName(session!!.loginUserMosaicName)
            model.commentDescription = commentRequest!!.comment
            model.userId = commentRequest!!.userId
            model.setTileId(commentRequest!!.tileId)
            model.setMosaicName(session!!.loginUserMosaicName)
            // The server does not return a creation date here, so the new item has none.
            model.createdDate = null
            comments!!.add(model)

            // Notify Adapter and scroll to bottom
            val handler = Handler()
            // The scroll is posted so it runs after the adapter has been notified of the added
            // row.
            handler.post { recyclerView!!.scrollToPosition(comments!!.size - 1) }
            adapter!!.notifyDataSetChanged()
            // Only home tiles broadcast. The count sent is the list size minus 1, since index 0 is
            // the tile model; for example, a tile with 3 comments gives size 4 and count 3.
            if (tileType == 16) {
                broadcastTileUpdate(comments!!.size - 1, homeTile!!.tileId, false)
            }
            // The input is cleared only on success, so a failed comment stays for another try.
            commentInput!!.setText("")
        } else {
            // Uses the server's message when there is one, otherwise the generic error text.
            var message: String? = resources.getString(R.string.dialog_error_common_error_message)
            if (responseObj?.message != null && responseObj.message.toString().isNotEmpty()) {
                message = responseObj.message.toString()
            }
            super.showErrorDialog(getString(R.string.dialog_validation_error_header), message, DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    /**
     * method showMoreDialog
     * This method is used to show more options available for the image.
     */
    private fun showMoreDialog() { // Prepare the dialog data
        // Request code 10013: the picked DialogType comes back to handleDialogResponse, the same
        // route as the share dialog.
        val args = Bundle()

        // Set the dialog parameters
        args.putSerializable("current_dialog_enum", DialogType.DIALOG_TILE_DETAILS_MORE)
        args.putString("current_dialog_message", "")
        args.putString("current_dialog_header", "")
        // The dialog is told the account is deleted when the share icon is disabled, which
        // setButtonsEnabled sets from the adapter's account-state callback.
        args.putBoolean("dialog_more_account_deleted", !moreOptionsView!!.isEnabled)

        // Show the more options dialog
        showDialog(args, 10013)
    }

    /**
     * method handleAppreciateResponse
     * This method is used to handle appreciate API response.
     *
     * @param response response to handle
     */
    private fun handleAppreciateResponse(response: AppreciateTileResponse?) {
        // A null reply is ignored without a message. A failed reply shows the appreciate error for
        // "appr_error" and the unappreciate error for anything else.
        if (response == null || response.success != 1) {
            if (response != null) {
                val message =
                    if (response.message == "appr_error") getString(R.string.dialog_message_appr_error) else getString(
                        R.string.dialog_message_unappr_error
                    )
                showErrorDialog(
                    getString(R.string.dialog_validation_error_header),
                    message,
                    DialogType.DIALOG_VALIDATION_ERROR
                )
            }
            return
        }

        // Get response details
        val message = response.message

        // Check the response message
        if (message == "appr_Succss") {
            // Updates the model for the current source so refreshDetails and the adapter see the
            // new state. The mosaic model stores it in isEnabled, and the others in isSelected.
            if (tileSource == LoadedTileDetails.LOADED_TILE_DETAILS_HOME) {
                // Update the data
                homeTile!!.apprId = 1
                homeTile!!.isSelected = true
            } else if (tileSource == LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC) {
                // Update the data
                mosaicTile!!.apprId = 1
                mosaicTile!!.isEnabled = true
            } else if (tileSource == LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST) {
                // Update the data
                artistTile!!.apprId = 1
                artistTile!!.isSelected = true
            } else { // Update the data
                waterFlowModel!!.apprId = 1
                waterFlowModel!!.isSelected = true
            } // Show the appreciated icon
            appreciateTileView!!.setBackgroundResource(R.drawable.appreciate_tile_active)
        } else if (message == "unappr_Succss") {
            if (tileSource == LoadedTileDetails.LOADED_TILE_DETAILS_HOME) {
                // Update the data
                homeTile!!.apprId = 0
                homeTile!!.isSelected = false
            } else if (tileSource == LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC) {
                // Update the data
                mosaicTile!!.apprId = 0
                mosaicTile!!.isEnabled = false
            } else if (tileSource == LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST) {
                // Update the data
                artistTile!!.apprId = 0
                artistTile!!.isSelected = false
            } else { // Update the data
                waterFlowModel!!.apprId = 0
                waterFlowModel!!.isSelected = false
            } // Show the unappreciated icon
            appreciateTileView!!.setBackgroundResource(R.drawable.appreciate_tile)
        }
    }

    /**
     * method showMosaicUserSpinner
     * This method used to show the mosaic users spinner items
     */
    private fun showMosaicUserSpinner() {
        // Prepare mosaic users list
        val mosaicList: MutableList<String?> = ArrayList()
        // Mosaics with a null name are left out, so dialog positions can differ from mosaicList
        // indices; addTileToMosaic therefore matches by name.
        for (model in this.mosaicList!!) {
            model.mosaicName?.let { mosaicList.add(it) }
        }

        // Prepare the dialog data
        val args = Bundle()

        // Set the dialog parameters
        args.putSerializable("current_dialog_enum", DialogType.DIALOG_SPINNER_LIST)
        args.putString("current_dialog_message", "")
        args.putString("current_dialog_header", "")
        // Request code 10021: the picked name comes back as "value" and goes to addTileToMosaic.
        args.putStringArrayList("array", mosaicList as ArrayList<String?>)

        // Show the mosaic users spinner dialog
        showDialog(args, 10021)
    }

    /**
     * method handleUserAppreciationCheck
     * This method is used to handle the user appreciation response
     *
     * @param response response to handle
     */
    private fun handleUserAppreciationCheck(response: CheckUserAppreciationResponse?) {
        // Check whether the response is valid or not
        if (response == null || response.success != 1) {
            // Both branches choose the same appreciate error text; a null reply shows nothing.
            if (response != null) {
                val message: String = if (response.message == "appr_error") {
                    getString(R.string.dialog_message_appr_error)
                } else {
                    getString(R.string.dialog_message_appr_error)
                }

                // Validate response message and Show the error
                showErrorDialog(
                    getString(R.string.dialog_validation_error_header),
                    message,
                    DialogType.DIALOG_VALIDATION_ERROR
                )
            }
            return
        }

        // Check the response value
        if (!TextUtils.isEmpty(response.appreciated) && response.appreciated == "Y" && !isFirstItemUnmarked()) {
            // Update the appreciation value
            userAppreciated = true

            // Set the appreciated image
            appreciateButton!!.setBackgroundResource(R.drawable.appreciate_user_active)
        } else {
            // Update the appreciation value
            userAppreciated = false
        }
    }

    /**
     * method showShareDialog
     * This method is used to show the share dialog
     */
    private fun showShareDialog() {
        // Prepare the dialog data
        val args = Bundle()

        // Set the dialog parameters
        args.putSerializable("current_dialog_enum", DialogType.DIALOG_TILE_DETAILS_SHARE)
        // Shares request code 10013 with the more-options dialog; both results go to
        // handleDialogResponse with the chosen DialogType.
        args.putString("current_dialog_message", "")
        args.putString("current_dialog_header", "")

        // Show the share selection dialog
        showDialog(args, 10013)
    }

    /**
     * method handleCommentAddResponse
     * This method is used to update the comment list after the comment response.
     *
     * @param response response to handle
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun handleCommentAddResponse(response: CommentAddResponse?) {
        // Validate the response
        if (response == null || response.success != 1) return

        // Remove the comment from the list
        comments!!.removeAt(commentPosition)

        // Notify to adapter
        adapter!!.notifyDataSetChanged()

        // Check the tile type
        if (tileType == 16) {
            // Handles the delete-comment reply: commentPosition was removed from the list above.
            // For a home tile the remaining comment count is broadcast; for example, a tile with 3
            // comments has size 4, and after a delete the size is 3, so 2 is sent.
            val lastId = comments!!.size - 1
            // Update the comment present details
            broadcastTileUpdate(lastId, homeTile!!.tileId, false)
        }
    }

    /**
     * method handleDialogResponse
     * This method is used to handle the dialog response.
     *
     * @param response response to handle
     */
    private fun handleDialogResponse(response: DialogType?) {
        // Routes a share or more-options choice. Each share choice is stored in detailsObserver
        // first, so the no-argument overload can replay it once storage permission is granted.
        try {
            // Check the response
            when (response) {
                DialogType.DIALOG_RESP_FACEBOOK -> { // Initiate sharing
                    detailsObserver = DialogType.DIALOG_RESP_FACEBOOK

                    // Share the tile to facebook
                    shareToFacebook()
                }

                DialogType.DIALOG_RESP_TWITTER -> { // Initiate sharing
                    detailsObserver = DialogType.DIALOG_RESP_TWITTER

                    // Share the tile via twitter
                    shareViaTwitter()
                }

                DialogType.DIALOG_RESP_PRINTEREST -> { // Initiate sharing
                    detailsObserver = DialogType.DIALOG_RESP_PRINTEREST

                    // Share the tile to pinterest
                    shareToPinterest()
                }

                DialogType.DIALOG_RESP_FLICKER -> { // Initiate sharing
                    detailsObserver = DialogType.DIALOG_RESP_FLICKER

                    // Share the tile to flicker
                    shareToFlickr()
                }

                DialogType.DIALOG_RESP_MESSAGE -> { // Check whether device sim is ready or not
                    // SMS sharing needs an attached activity and a ready SIM; otherwise an error
                    // explains that no SIM is inserted.
                    if (activity != null && isSimReady(activity!!)) { // Share the tile via sms
                        shareViaSms()
                    } else { // Prepare error data
                        val message: String = getString(R.string.dialog_device_has_no_sim_inserted)

                        // Show the error
                        showErrorDialog(
                            getString(R.string.dialog_validation_error_header),
                            message,
                            DialogType.DIALOG_VALIDATION_ERROR
                        )
                        return
                    }
                }

                DialogType.DIALOG_RESP_INSTAGRAM -> { // Initiate sharing
                    detailsObserver = DialogType.DIALOG_RESP_INSTAGRAM

                    // Share the tile via instagram
                    shareToInstagram()
                }

                DialogType.DIALOG_RESP_EMAIL -> { // Initiate sharing
                    detailsObserver = DialogType.DIALOG_RESP_EMAIL
                    // Email sharing opens the chooser with an empty recipient.
                    clearSearch()
                }

                DialogType.DIALOG_RESP_SAVE_TO_FILE -> { // Check whether a save is already in progress
                    // A second save request is ignored while the flag is set.
                    if (!isRefreshing) {
                        // Update refresh state
                        isRefreshing = true

                        // Initiate sharing
                        detailsObserver = DialogType.DIALOG_RESP_SAVE_TO_FILE

                        // Download the tile
                        downloadTile()
                    }
                }

                DialogType.DIALOG_TILE_DETAILS_RESP_FLAG -> {
                    // Validate whether user is associated with in app subscription or not
                    if (session!!.inAppSubscriptionStatus != 1 && !session!!.walkthroughRunning) {
                        // Show the flag restricted data
                        presenter!!.showSubscriptionAlert()
                        return
                    }

                    // Show the flag reason
                    showHomeFlagDialog()
                }

                // Builds a message addressed to the tile owner. The owner's user id goes into
                // messageId, and the name and mosaic name come from the current source's model.
                DialogType.DIALOg_TILE_DETAILS_RESP_IN_APP -> {
                    val fromId: Int
                    val fromName: String
                    var mosaicName: String? = null

                    // Validate tile source
                    if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_HOME) {
                        fromId = homeTile!!.userId
                        // A null name throws on !!. The outer catch logs it, and no message screen
                        // opens.
                        fromName = homeTile!!.mosaicName!!

                        // Get mosaic name
                        mosaicName = homeTile!!.mosaicName
                    } else if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC) {
                        fromId = mosaicTile!!.userId
                        fromName = mosaicTile!!.creatorName!!

                        // Prepare mosaic name
                        mosaicName = mosaicTile!!.mosaicLabel
                    } else if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST) {
                        fromId = artistTile!!.userId
                        fromName = artistTile!!.mosaicName!!

                        // Prepare mosaic name
                        mosaicName = artistTile!!.mosaicName
                    } else {
                        fromName = waterFlowModel!!.mosaicName!!
                        fromId = waterFlowModel!!.userId!!.toInt()

                        // Prepare mosaic name
                        mosaicName = waterFlowModel!!.mosaicName
                    }

                    // Prepare message data
                    val model = MessageModel()

                    // Set message model data
                    model.messageId = fromId
                    model.setFromFirstName(fromName)
                    if (mosaicName != null) {
                        model.fromMosaicName = mosaicName
                    }

                    // Navigate to message section
                    listener!!.onMessage(model)
                }

                else -> {}
            }
        } catch (e: Exception) { // Printing error
            AppLog.logException("DralaViaFragment", e)
        }
    }

    /**
     * method handleFlagResponse
     * This method is used to handle flag response
     *
     * @param response response to handle
     */
    private fun handleFlagResponse(response: FlagTileResponse?) {
        // Maps the flag reply code to a string. Only "flag_success" (lower-case s) shows a success
        // dialog under the app header. "flag_Success" (upper-case S) shows msg_admin_reapproved
        // under the error header. A null reply or an unknown code shows the generic flag failure.
        var message: String

        // Check the response
        if (response != null) {
            if (response.message == "flag_success") {
                // Prepare success data
                message = requireContext().getString(R.string.dialog_message_flag_success)

                // Show success message
                showErrorDialog(
                    getString(R.string.dialog_app_name_header),
                    message,
                    DialogType.DIALOG_USER_ACTION_RESPONSE
                )

                // Finish the request
                return
            } else if (response.message == "flag_limit_exceed") {
                // Prepare the error data
                message = getString(R.string.msg_users_flagging_limit_exceeeded)
            } else if (response.message == "adminapprvdtile") {
                // Prepare error message
                message = getString(R.string.msg_admin_rejected_flag)
            } else if (response.message == "flag_Success") {
                // Prepare error message
                message = getString(R.string.msg_admin_reapproved)
            } else if (response.message == "tile_notidntfy") {
                message = getString(R.string.dialog_message_flag_tile_notidntfy)
            } else if (response.message == "user_notidntfy") {
                message = getString(R.string.dialog_message_flag_user_notidntfy)
            } else if (response.message == "reason_req") {
                message = getString(R.string.dialog_message_flag_reason_req)
            } else if (response.message == "commnt_req") {
                message = getString(R.string.dialog_message_flag_commnt_req)
            } else if (response.message == "itm_req") {
                message = getString(R.string.dialog_message_flag_itm_req)
            } else if (response.message == "flag_failed") {
                message = getString(R.string.dialog_message_flag_failed)
            } else {
                message = getString(R.string.dialog_message_flag_failed)
            }
        } else {
            // Prepare error data
            message = requireContext().getString(R.string.dialog_message_flag_failed)
        }

        // Show error message
        showErrorDialog(
            getString(R.string.dialog_validation_error_header),
            message,
            DialogType.DIALOG_VALIDATION_ERROR
        )
    }

    /**
     * method requestAppreciation
     * This method is used to request appreciation for image
     */
    private fun requestAppreciation() {
        // Offline, only the network error dialog is shown and no request is built.
        if (isNetworkAvailable(activity)) {
            // Show the loading indicator
            showProgressDialog(
                activity,
                requireContext().getString(R.string.progress_dialog_loading_message)
            )

            // Prepare the data for API request
            appreciateRequest = AppreciateTileRequest()

            // Set the request data
            appreciateRequest!!.userId = session!!.loginUserId

            // Validate tile source
            val homeTileId: Int
            // Picks the tile id from the model of the current source. The waterfall else branch
            // covers tileType 17 and any source not listed.
            homeTileId = if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_HOME) { // Set home tile ID
                homeTile!!.tileId
            } else { // Prepare tile ID
                if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC) { // Set home tile ID
                    mosaicTile!!.tileId!!
                } else if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST) {
                    artistTile!!.tileId!!
                } else { // Set home tile ID
                    waterFlowModel!!.tileId!!
                }
            }

            // Check tile ID
            appreciateRequest!!.tileId = homeTileId

            // Generate tile appreciation JSON
            val requestJson = GsonBuilder().create().toJson(appreciateRequest, AppreciateTileRequest::class.java)

            // Update the request ID
            apiRequest = TileDetailsApi.TILE_DETAILS_API_APPRECIATION

            // Initiate appreciation request
            apiClient!!.post(
                ZenrovelApp.getApiUrl() + "tiles/appreciateTile",
                requestJson!!,
                session!!.loginUserSessionKey
            )
        } else { // Show network connectivity error
            showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * method handleDeleteResponse
     * This method is used to handle the tile delete response
     *
     * @param response response to handle
     */
    private fun handleDeleteResponse(response: UserAppreciateResponse?) {
        // Validate the response
        if (response == null || response.success != 1) {
            // A failed reply shows the generic error. Success shows the delete-success message as
            // DIALOG_USER_ACTION_RESPONSE, the dialog type this fragment uses for completed
            // actions.
            if (response != null) {
                // Set the message
                val msg = getString(R.string.dialog_error_common_error_message)

                // Show the error
                showErrorDialog(
                    getString(R.string.dialog_validation_error_header),
                    msg,
                    DialogType.DIALOG_VALIDATION_ERROR
                )
            }
            return
        }

        // Show the success info
        showErrorDialog(
            getString(R.string.dialog_app_name_header),
            getString(R.string.dialog_message_tile_delete_tile_success),
            DialogType.DIALOG_USER_ACTION_RESPONSE
        )
    }

    /**
     * method requestViewMode
     * This method is used to update the view mode for tile
     *
     * @param viewMode view mode to update
     */
    private fun requestViewMode(viewMode: String?) {
        // Check network connectivity
        if (isNetworkAvailable(activity)) {
            // Update the value
            APPRECIATION_VALUE = viewMode

            // Show the loading indicator
            showProgressDialog(
                activity,
                requireContext().getString(R.string.progress_dialog_loading_message)
            )

            // Set the API ID
            apiRequest = TileDetailsApi.TILE_DETAILS_API_TILE_VIEW_MODE

            // Generate request model
            shareRequest = TileViewModeRequest()

            val tileId: Int

            // Validate tile source
            tileId = if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_HOME) { // Set home tile ID
                homeTile!!.tileId
            } else { // Prepare tile ID
                if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC) { // Set home tile ID
                    mosaicTile!!.tileId!!
                } else if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST) {
                    artistTile!!.tileId!!
                } else { // Set home tile ID
                    waterFlowModel!!.tileId!!
                }
            }

            // Set the request data
            shareRequest!!.tileId = tileId
            shareRequest!!.viewMode = viewMode

            // Convert to request string
            val request = GsonBuilder().create().toJson(shareRequest, TileViewModeRequest::class.java)

            // Get session value
            val sessionKey = session!!.loginUserSessionKey

            // Send the view mode update request
            apiClient!!.put(ZenrovelApp.getApiUrl() + "tiles/tileviewmode", request!!, sessionKey!!)
        } else { // Show network connectivity error
            // The progress dialog is not shown and APPRECIATION_VALUE is not updated when offline.
            showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    private fun onAppreciateResponse(resp: UserAppreciateResponse?) {
        if (null != resp && resp.success == 1) {
            // Stores the accepted view mode in the current source's model, then redraws. The list
            // holds that same model instance at index 0, so the adapter shows the new mode.
            when {
                tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_HOME -> homeTile?.viewMode = APPRECIATION_VALUE
                tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC -> mosaicTile?.viewMode = APPRECIATION_VALUE
                tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC -> artistTile?.viewMode = APPRECIATION_VALUE
                tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST -> artistTile?.viewMode = APPRECIATION_VALUE
                else -> waterFlowModel?.viewMode = APPRECIATION_VALUE
            }
            adapter!!.notifyDataSetChanged()
        } else if (null != resp) {
            //Show generic error or appreciate not saved message.
            var errorMessage = ""
            // "appr_error" gets the appreciation error text, and any other failure gets the
            // generic one. A null reply shows nothing.
            if (resp!!.message == "appr_error") {
                errorMessage = getString(R.string.dialog_message_appr_error)
            } else {
                errorMessage = getString(R.string.dialog_error_common_error_message)
            }

            super.showErrorDialog(getString(R.string.dialog_validation_error_header),
                errorMessage, DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    /**
     * Reached only from onItemClick, and only when the tile belongs to the logged-in user. The
     * chosen mode returns under CHOOSE_VIEW_MODE_DIALOG.
     */
    private fun showViewModeDialog(anchorTileId: Int) {
        val bundle = Bundle()
        bundle.putSerializable("current_dialog_enum", DialogType.DIALOG_TILE_DETAILS_VIEW_MODE)
        bundle.putString("current_dialog_message", "")
        bundle.putString("current_dialog_header", "")
        showDialog(bundle, CHOOSE_VIEW_MODE_DIALOG)
    }

    /**
     * Handles the artist appreciation reply. "appr_Succss" and "unappr_Succss" set the flag and
     * icon. A successful reply with another message changes nothing, and a null reply is ignored.
     */
    private fun updateAppreciateButton(result: UserAppreciateResponse?) {
        if (null != result && result!!.success == 1) {
            if (result!!.message == "appr_Succss") {
                userAppreciated = true
                appreciateButton!!.setBackgroundResource(R.drawable.appreciate_user_active)
            } else if (result!!.message == "unappr_Succss") {
                userAppreciated = false
                appreciateButton!!.setBackgroundResource(R.drawable.appreciate_user)
            }
        } else if (null != result) {
            //Show generic error or appreciate not saved message.
            var errorMessage = ""
            if (result!!.message == "appr_error") {
                errorMessage = getString(R.string.dialog_error_common_error_message)
            } else {
                errorMessage = getString(R.string.dialog_message_unappr_error)
            }

            super.showErrorDialog(getString(R.string.dialog_validation_error_header),
                errorMessage, DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    /**
     * Appreciates or withdraws appreciation for the tile's owner. message is the feed choice from
     * the feed dialog, or "Y"/"N" from the unappreciate confirmation.
     */
    private fun sendAppreciation(message: String?) {
        if (super.isNetworkAvailable(activity)) {
            super.showProgressDialog(activity,
                resources.getString(R.string.progress_dialog_loading_message))

            appreciationRequest = AppreciationRequest()
            var tileId = 0

            when {
                // The value sent is the tile owner's user id, the same id checkAppreciation
                // queries. The waterfall model's string id is parsed and throws on a non-number.
                tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_HOME -> tileId = homeTile!!.userId
                tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC -> tileId = mosaicTile!!.userId
                tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST -> tileId = artistTile!!.userId
                else -> tileId = Integer.parseInt(waterFlowModel!!.userId!!)
            }
            appreciationRequest!!.setTileId(tileId)
            appreciationRequest!!.setMessage(message)

            val gson = GsonBuilder()
            val apprJson = gson.create().toJson(appreciationRequest,
                AppreciationRequest::class.java)
            // Set before the POST so onSuccess sends the reply to updateAppreciateButton.
            apiRequest = TileDetailsApi.TILE_DETAILS_API_USER_APPRECIATION
            apiClient!!.post(ZenrovelApp.getApiUrl() + "user/userAppreciation",
                apprJson, session!!.loginUserSessionKey)
        } else {
            //Network not available, show error dialog.
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Shows the tile image in the zoom dialog using the current source's medium and large paths
     * and tile id. clickedIndex is not read, so the list position does not matter.
     */
    private fun openPinchZoom(clickedIndex: Int) {
        val bundle = Bundle()
        bundle.putSerializable("current_dialog_enum", DialogType.DIALOG_PINCH_ZOOM)
        bundle.putString("current_dialog_message", "")
        bundle.putString("current_dialog_header", "")

        var mediumImageUrl: String
        var largeImageUrl: String
        var tileId: Int
        when {
            tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_HOME -> {
                mediumImageUrl = homeTile!!.mediumPath!!
                largeImageUrl = homeTile!!.largeImagePath!!
                tileId = homeTile!!.tileId
            }
            tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC -> {
                mediumImageUrl = mosaicTile!!.tileMediumPath!!
                largeImageUrl = mosaicTile!!.tileLargeImagePath!!
                tileId = mosaicTile!!.tileId
            }
            tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST -> {
                mediumImageUrl = artistTile!!.mediumPath!!
                largeImageUrl = artistTile!!.largeImagePath!!
                tileId = artistTile!!.tileId
            }
            else -> {
                mediumImageUrl = waterFlowModel!!.mediumPath!!
                largeImageUrl = waterFlowModel!!.largeImagePath!!
                tileId = waterFlowModel!!.tileId!!
            }
        }

        bundle.putString("img_url", mediumImageUrl)
        bundle.putString("large_img_url", largeImageUrl)
        bundle.putInt("tile_id", tileId)

        // No target fragment is set, so this dialog sends no result back to onActivityResult.
        val frag = CommonDialogFragment()
        frag.setArguments(bundle)
        val transaction = parentFragmentManager.beginTransaction()
        transaction.add(frag, "")
        transaction.commit()
    }

    private fun setButtonsEnabled(isEnabled: Boolean) {
        if (isEnabled) {
            moreOptionsView!!.isEnabled = false
            appreciateButton!!.isEnabled = false
            moreOptionsView!!.background.setAlpha(50)
            appreciateButton!!.background.setAlpha(50)
        } else {
            moreOptionsView!!.isEnabled = true
            appreciateButton!!.isEnabled = true
            moreOptionsView!!.background.setAlpha(255)
            appreciateButton!!.background.setAlpha(255)
        }
    }

    /**
     * GETs the comments for the artist tile; the reply reaches the COMMENT_API_GETCOMMENTS branch
     * of onSuccess. The other three request*Comments methods differ only in the model type they
     * take.
     */
    private fun requestArtistComments(tileMosaic: ArtistTileModel?) {
        if (super.isNetworkAvailable(activity)) {
            apiRequest = TileDetailsApi.COMMENT_API_GETCOMMENTS
            apiClient!!.get(ZenrovelApp.getApiUrl() + "tiles/getComments/" + tileMosaic!!.tileId,
                null, session!!.loginUserSessionKey)
        } else {
            //Network not available, show dialog for the same.
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Runs after the comments load and asks whether the user has appreciated the tile's owner,
     * queried by the owner's user id.
     */
    private fun checkAppreciation() {
        if (super.isNetworkAvailable(activity)) {
            apiRequest = TileDetailsApi.TILE_DETAILS_API_CHECK_USER_APPRECIATION
            val tileUserId: Int
            if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_HOME)
                tileUserId = homeTile!!.userId!!
            else if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC)
                tileUserId = mosaicTile!!.userId!!
            else if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST)
                tileUserId = artistTile!!.userId!!
            else
                tileUserId = waterFlowModel!!.userId?.let { Integer.parseInt(it) }!!
            apiClient!!.get(ZenrovelApp.getApiUrl() + "user/checkappreciation/" +
                tileUserId, null, session!!.loginUserSessionKey)
        } else {
            //Network not available, show dialog for the same.
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Same request as requestArtistComments for a home tile model.
     */
    private fun requestTileComments(tileMosaic: TilesRespModel?) {
        if (super.isNetworkAvailable(activity)) {
            apiRequest = TileDetailsApi.COMMENT_API_GETCOMMENTS
            apiClient!!.get(ZenrovelApp.getApiUrl() + "tiles/getComments/" + tileMosaic!!.tileId,
                null, session!!.loginUserSessionKey)
        } else {
            //Network not available, show dialog for the same.
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Current tile id by source; getImagePath and downloadTile use it to name files. A missing
     * model for the current source throws on !!.
     */
    private fun getTileId(): Int {
        if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_HOME)
            return homeTile!!.tileId
        else if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC)
            return mosaicTile!!.tileId
        else if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST)
            return artistTile!!.tileId
        else
            return waterFlowModel!!.tileId!!
    }

    /**
     * Large image URL of the current tile. getImagePath takes the cached file's extension from it,
     * and downloadTile downloads it.
     */
    private fun getShareUrl(): String {
        if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_HOME)
            return homeTile!!.largeImagePath!!
        else if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC)
            return mosaicTile!!.tileLargeImagePath!!
        else if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST)
            return artistTile!!.largeImagePath!!
        else
            return waterFlowModel!!.largeImagePath!!
    }

    /**
     * Same comment request for a mosaic tile model.
     */
    private fun requestMosaicComments(tileMosaic: MosaicTileModel?) {
        if (super.isNetworkAvailable(activity)) {
            apiRequest = TileDetailsApi.COMMENT_API_GETCOMMENTS
            apiClient!!.get(ZenrovelApp.getApiUrl() + "tiles/getComments/" + tileMosaic!!.tileId,
                null, session!!.loginUserSessionKey)
        } else {
            //Network not available, show dialog for the same.
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Reply goes to handleMosaicList, which opens the name picker when the user has at least one
     * mosaic.
     */
    private fun requestMosaicList() {
        if (super.isNetworkAvailable(activity)) {
            super.showProgressDialog(activity, "")
            apiRequest = TileDetailsApi.TILE_DETAILS_API_GET_MOSAIC_LIST
            apiClient!!.get(ZenrovelApp.getApiUrl() + "mosaic/getusersmosaicsnamelist",
                null, session!!.loginUserSessionKey)
        } else {
            //Network not available, show dialog for the same.
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Builds the base share text plus a "Created by" line from the tile model at list index 0: the
     * creator name if not empty, else the mosaic name. trimIndent drops the first and last blank
     * lines and the five-space indent, so the result is base + "\n\nCreated by <name>".
     */
    private fun buildShareText(): String {
        var shareText = getString(R.string.send_via_zenrovel_txt)
        try {
            //Append the creator name, or else the mosaic name, of the first tile.
            var mosaicNameText = ""
            when (tileType) {
                TILE_TYPE_HOME -> {
                    // The cast follows tileType. With the list still empty or holding another
                    // type, the exception is logged and only the base text is returned, because
                    // finally returns shareText.
                    val homeTile = comments!![0] as TilesRespModel?
                    if (isNotEmpty(homeTile!!.creatorsName)) {
                        mosaicNameText = ("\n     " +
                            "\n     " +
                            "\n     Created by " + homeTile!!.creatorsName + "\n     ").trimIndent()
                    } else {
                        mosaicNameText = ("\n     " +
                            "\n     " +
                            "\n     Created by " + homeTile!!.mosaicName + "\n     ").trimIndent()
                    }
                }
                TILE_TYPE_MOSAIC -> {
                    val mosaicTile = comments!![0] as MosaicTileModel?
                    if (isNotEmpty(mosaicTile!!.creatorName)) {
                        mosaicNameText = ("\n     " +
                            "\n     " +
                            "\n     Created by " + mosaicTile!!.creatorName + "\n     ").trimIndent()
                    } else {
                        mosaicNameText = ("\n     " +
                            "\n     " +
                            "\n     Created by " + mosaicTile!!.mosaicLabel + "\n     ").trimIndent()
                    }
                }
                TILE_TYPE_ARTIST -> {
                    val artistTile = comments!![0] as ArtistTileModel?
                    if (isNotEmpty(artistTile!!.creatorsName)) {
                        mosaicNameText = ("\n     " +
                            "\n     " +
                            "\n     Created by " + artistTile!!.creatorsName + "\n     ").trimIndent()
                    } else {
                        mosaicNameText = ("\n     " +
                            "\n     " +
                            "\n     Created by " + artistTile!!.mosaicName + "\n     ").trimIndent()
                    }
                }
                else -> {
                    val waterFlowTile = comments!![0] as WaterFlowRespModel?
                    if (isNotEmpty(waterFlowTile!!.creatorsName)) {
                        mosaicNameText = ("\n     " +
                            "\n     " +
                            "\n     Created by " + waterFlowTile!!.creatorsName + "\n     ").trimIndent()
                    } else {
                        mosaicNameText = ("\n     " +
                            "\n     " +
                            "\n     Created by " + waterFlowTile!!.mosaicName + "\n     ").trimIndent()
                    }
                }
            }

            shareText += mosaicNameText
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        } finally {
            return shareText
        }
    }

    /**
     * Same comment request for a waterfall tile model.
     */
    private fun requestWaterFlowComments(tileMosaic: WaterFlowRespModel?) {
        if (super.isNetworkAvailable(activity)) {
            apiRequest = TileDetailsApi.COMMENT_API_GETCOMMENTS
            apiClient!!.get(ZenrovelApp.getApiUrl() + "tiles/getComments/" + tileMosaic!!.tileId,
                null, session!!.loginUserSessionKey)
        } else {
            //Network not available, show dialog for the same.
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Finds the first mosaic whose name equals the picked name, ignoring case, and posts the add
     * request for it. With no match, nothing is sent and no message is shown.
     */
    private fun addTileToMosaic(mosaicName:String)
    {
        try
        {
            for (model in mosaicList!!)
            {
                if (model.mosaicName.equals(mosaicName, true))
                {
                    if (isNetworkAvailable(this.activity))
                    {
                        val request = TileAddRequest()
                        request.mosaicId = model.mosaicId
                        val tileId: Int
                        when (tileSource)
                        {
                            LoadedTileDetails.LOADED_TILE_DETAILS_HOME -> tileId = homeTile!!.tileId
                            LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC -> tileId = mosaicTile!!.tileId!!
                            LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST -> tileId = artistTile!!.tileId!!
                            else -> tileId = waterFlowModel!!.tileId!!
                        }
                        request.tileId = tileId
                        showProgressDialog(this.activity, "")
                        val postData = GsonBuilder().create().toJson(request, TileAddRequest::class.java)
                        // Set before the POST so the reply goes to showAddToMosaicError.
                        apiRequest = TileDetailsApi.TILE_DETAILS_API_ADD_TILE_TO_MOSAIC
                        apiClient!!.post(ZenrovelApp.getApiUrl() + "mosaic/addatiletomosaic", postData,
                                session!!.loginUserSessionKey)
                    }
                    else
                    {
                        showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
                    }
                    break
                }
            }
        }
        catch (ex: Exception)
        {
            AppLog.logException(TAG, ex)
        }
    }

    /**
     * Appends each returned comment after the tile model when success parses to 1. A failed reply
     * or a null list appends nothing. Items that are not CommentsTiles throw on the cast.
     */
    private fun addComments(commentsModel: CommentGetResponse)
    {
        if (commentsModel.success?.toInt() == 1 && commentsModel.comments != null)
        {
            for (commentModel in commentsModel.comments!!)
            {
                comments!!.add(commentModel as CommentsTiles)
            }
        }
    }

    /**
     * Starts the email share with no recipient.
     */
    private fun clearSearch()
    {
        sendEmail("")
    }

    private fun showHomeFlagDialog()
    {
        val bundle = Bundle()
        bundle.putSerializable("current_dialog_enum", DialogType.DIALOG_HOME_FLAG)
        bundle.putString("current_dialog_message", "")
        bundle.putString("current_dialog_header", "")
        // Request code 1000, the value of BUY_LOGIN: the flag and comment the user picks come back
        // to reportTile.
        showDialog(bundle, 1000)
    }

    private fun shareToFacebook()
    {
        try
        {
            // The key "face" is matched against installed package and class names in
            // shareToTarget.
            shareImage("face")
        }
        catch (e: FileNotFoundException)
        {
            AppLog.logException(TAG, e)
        }
    }

    /**
     * Reports the current tile with the flag and comment from the dialog's result bundle. A null
     * bundle is only logged. The user id sent is the tile owner's, not the reporter's.
     */
    private fun reportTile(bundle: Bundle?)
    {
        try
        {
            if (isNetworkAvailable(activity))
            {
                if (bundle != null)
                {
                    showProgressDialog(activity, this.resources.getString(R.string.progress_dialog_loading_message))
                    //request model
                    flagRequest = TileFlagRequest()
                    val tileId: Int
                    val userId: Int
                    when (tileSource)
                    {
                        LoadedTileDetails.LOADED_TILE_DETAILS_HOME ->
                        {
                            tileId = homeTile!!.tileId
                            userId = homeTile!!.userId
                        }
                        LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC ->
                        {
                            tileId = mosaicTile!!.tileId!!
                            userId = mosaicTile!!.userId
                        }
                        LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST ->
                        {
                            tileId = artistTile!!.tileId!!
                            userId = artistTile!!.userId
                        }
                        else ->
                        {
                            tileId = waterFlowModel!!.tileId!!
                            userId = waterFlowModel!!.userId!!.toInt()
                        }
                    }
                    flagRequest!!.tileId = tileId
                    flagRequest!!.userId = userId
                    flagRequest!!.flag = bundle.getString("flag")
                    flagRequest!!.comment = bundle.getString("comment")
                    flagRequest!!.type = "T"
                    //request model
                    val requestData = GsonBuilder().create().toJson(flagRequest, TileFlagRequest::class.java)
                    // Set before the POST, so the reply goes to handleFlagResponse, and onConfirm
                    // later picks onTileRequestAction.
                    apiRequest = TileDetailsApi.TILE_DETAILS_API_TILE_MORE_FLAG
                    apiClient!!.post(ZenrovelApp.getApiUrl() + "tiles/reportFlagTile", requestData,
                            session!!.loginUserSessionKey)
                }
                else
                {
                    AppLog.warn(TAG, "Bundle key onActivity")
                }
            }
            else
            {
                showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
            }
        }
        catch (ex: Exception)
        {
            AppLog.logException(TAG, ex)
        }
    }

    private fun shareToFlickr()
    {
        try
        {
            // The key "flickr" is matched in shareToTarget the same way as the other keys.
            shareImage("flickr")
        }
        catch (e: FileNotFoundException)
        {
            AppLog.logException(TAG, e)
        }
    }

    private fun shareToInstagram()
    {
        try
        {
            // The key "insta" selects EXTRA_TEXT for the share text in shareToTarget.
            shareImage("insta")
        }
        catch (e: FileNotFoundException)
        {
            AppLog.logException(TAG, e)
        }
    }

    private fun handleMosaicList(mosaicModel: UsersMosaicModel)
    {
        // A successful reply with at least one mosaic opens the picker. An empty list and a failed
        // reply show the same "no mosaic" message.
        if (mosaicModel.success == 1)
        {
            mosaicList = mosaicModel.mosaics
            if (mosaicList != null && !mosaicList!!.isEmpty())
            {
                showMosaicUserSpinner()
            }
            else
            {
                showErrorDialog(this.getString(R.string.dialog_validation_error_header),
                        this.getString(R.string.dialog_tile_det_mosaic_no_message), DialogType.DIALOG_VALIDATION_ERROR)
            }
        }
        else
        {
            showErrorDialog(this.getString(R.string.dialog_validation_error_header),
                    this.getString(R.string.dialog_tile_det_mosaic_no_message), DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    private fun shareToPinterest()
    {
        try
        {
            // The key "pinterest" puts the text into a description extra in shareToTarget.
            shareImage("pinterest")
        }
        catch (e: FileNotFoundException)
        {
            AppLog.logException(TAG, e)
        }
    }

    /**
     * Deletes the current tile with DELETE; the reply goes to handleDeleteResponse. Unlike most
     * methods here, apiRequest is set before the progress dialog appears.
     */
    private fun deleteTile()
    {
        if (isNetworkAvailable(this.activity))
        {
            apiRequest = TileDetailsApi.TILE_DETAILS_API_TILE_DELETE
            showProgressDialog(this.activity, getString(R.string.progress_dialog_loading_message))
            val tileId: Int
            when (tileSource)
            {
                LoadedTileDetails.LOADED_TILE_DETAILS_HOME -> tileId = homeTile!!.tileId
                LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC -> tileId = mosaicTile!!.tileId!!
                LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST -> tileId = artistTile!!.tileId!!
                else -> tileId = waterFlowModel!!.tileId!!
            }
            apiClient!!.delete(ZenrovelApp.getApiUrl() + "tiles/deletetile/" + tileId, null, session!!.loginUserSessionKey!!)
        }
        else
        {
            showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * The URL carries the tile id, the login user id and a literal "tl" segment. The reply is
     * routed to handleTileDetails.
     */
    private fun loadTileDetails(tileId: Int)
    {
        if (isNetworkAvailable(this.activity))
        {
            apiRequest = TileDetailsApi.TILE_DETAILS_API_TILEDATA
            showProgressDialog(this.activity, this.resources.getString(R.string.progress_dialog_loading_message))
            apiClient!!.get(ZenrovelApp.getApiUrl() + "tiles/gettiledetails/" + tileId + "/" + session!!.loginUserId + "/tl", null, session!!.loginUserSessionKey)
        }
        else
        {
            showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Merges the server's details into the model for tileType, appends that model to the list (it
     * becomes index 0, since initViews started a fresh list), then calls refreshDetails(false). A
     * failed reply calls presenter.onLoadFailed. Success without tileDetails does nothing.
     */
    private fun handleTileDetails(tileDetailsModel: TileDetailsModel?)
    {
        if (tileDetailsModel != null && tileDetailsModel.success == 1)
        {
            if (tileDetailsModel.tileDetails != null)
            {
                // The home and artist models get only a few fields, such as names, apprId,
                // permission and account status. The mosaic and waterfall models get most display
                // fields, because their incoming models carry less.
                if (tileType == 16)
                {
                    homeTile!!.mosaicName = tileDetailsModel.tileDetails!!.mosaicName
                    homeTile!!.apprId = tileDetailsModel.tileDetails!!.apprId
                    homeTile!!.permissionType = tileDetailsModel.tileDetails!!.permissionType
                    homeTile!!.creatorsName = tileDetailsModel.tileDetails!!.creatorsName
                    homeTile!!.accountStatus = tileDetailsModel.tileDetails!!.accountStatus
                    // Adding the model itself, not a copy, lets later changes to the model show in
                    // the list after a notify.
                    comments!!.add(homeTile!!)
                    refreshDetails(false)
                }
                else if (tileType == 19)
                {
                    mosaicTile!!.userImage = tileDetailsModel.tileDetails!!.userImage
                    mosaicTile!!.creatorName = tileDetailsModel.tileDetails!!.mosaicName
                    mosaicTile!!.country = tileDetailsModel.tileDetails!!.country
                    mosaicTile!!.city = tileDetailsModel.tileDetails!!.city
                    mosaicTile!!.surface = tileDetailsModel.tileDetails!!.surface
                    mosaicTile!!.color = tileDetailsModel.tileDetails!!.color
                    mosaicTile!!.tileType = tileDetailsModel.tileDetails!!.tileType
                    mosaicTile!!.ink = tileDetailsModel.tileDetails!!.ink
                    mosaicTile!!.tileMediumPath = tileDetailsModel.tileDetails!!.mediumPath
                    mosaicTile!!.description = tileDetailsModel.tileDetails!!.description
                    mosaicTile!!.createdDate = tileDetailsModel.tileDetails!!.createdDate
                    mosaicTile!!.viewMode = tileDetailsModel.tileDetails!!.viewMode
                    mosaicTile!!.mosaicLabel = tileDetailsModel.tileDetails!!.mosaicName
                    mosaicTile!!.permissionType = tileDetailsModel.tileDetails!!.permissionType
                    mosaicTile!!.creatorName = tileDetailsModel.tileDetails!!.creatorsName
                    mosaicTile!!.userId = tileDetailsModel.tileDetails!!.userId
                    mosaicTile!!.userAccountStatus = tileDetailsModel.tileDetails!!.accountStatus
                    comments!!.add(mosaicTile!!)
                    refreshDetails(false)
                }
                else if (tileType == 28)
                {
                    artistTile!!.mosaicName = tileDetailsModel.tileDetails!!.mosaicName
                    artistTile!!.permissionType = tileDetailsModel.tileDetails!!.permissionType
                    artistTile!!.creatorsName = tileDetailsModel.tileDetails!!.creatorsName
                    artistTile!!.apprId = tileDetailsModel.tileDetails!!.apprId
                    artistTile!!.city = tileDetailsModel.tileDetails!!.city
                    artistTile!!.permissionType = tileDetailsModel.tileDetails!!.permissionType
                    artistTile!!.accountStatus = tileDetailsModel.tileDetails!!.accountStatus
                    comments!!.add(artistTile!!)
                    refreshDetails(false)
                }
                else
                {
                    waterFlowModel!!.setSuccess(tileDetailsModel.tileDetails!!.success)
                    waterFlowModel!!.tileId = tileDetailsModel.tileDetails!!.tileId
                    waterFlowModel!!.setTileName(tileDetailsModel.tileDetails!!.tileName)
                    waterFlowModel!!.setApprCount(tileDetailsModel.tileDetails!!.apprCount)
                    waterFlowModel!!.setTotalTileCount(tileDetailsModel.tileDetails!!.totalTileCount)
                    waterFlowModel!!.largeImagePath = tileDetailsModel.tileDetails!!.largeImagePath
                    waterFlowModel!!.thumbPath = tileDetailsModel.tileDetails!!.thumbPath
                    waterFlowModel!!.mediumPath = tileDetailsModel.tileDetails!!.mediumPath
                    waterFlowModel!!.color = tileDetailsModel.tileDetails!!.color
                    waterFlowModel!!.surface = tileDetailsModel.tileDetails!!.surface
                    waterFlowModel!!.tileType = tileDetailsModel.tileDetails!!.tileType
                    waterFlowModel!!.description = tileDetailsModel.tileDetails!!.description
                    waterFlowModel!!.userId = tileDetailsModel.tileDetails!!.userId.toString()
                    waterFlowModel!!.setUserName(tileDetailsModel.tileDetails!!.userName)
                    waterFlowModel!!.mosaicName = tileDetailsModel.tileDetails!!.mosaicName
                    waterFlowModel!!.userImage = tileDetailsModel.tileDetails!!.userImage
                    waterFlowModel!!.setCommentCount(tileDetailsModel.tileDetails!!.commentCount.toString())
                    waterFlowModel!!.city = tileDetailsModel.tileDetails!!.city
                    waterFlowModel!!.createdDate = tileDetailsModel.tileDetails!!.createdDate
                    waterFlowModel!!.modifiedDate = tileDetailsModel.tileDetails!!.modifiedDate
                    waterFlowModel!!.setCode(tileDetailsModel.tileDetails!!.responseCode)
                    waterFlowModel!!.setMessage(tileDetailsModel.tileDetails!!.message)
                    waterFlowModel!!.apprId = tileDetailsModel.tileDetails!!.apprId
                    waterFlowModel!!.viewMode = tileDetailsModel.tileDetails!!.viewMode
                    waterFlowModel!!.permissionType = tileDetailsModel.tileDetails!!.permissionType
                    waterFlowModel!!.permissionType = tileDetailsModel.tileDetails!!.permissionType
                    waterFlowModel!!.mosaicName = tileDetailsModel.tileDetails!!.mosaicName
                    waterFlowModel!!.creatorsName = tileDetailsModel.tileDetails!!.creatorsName
                    waterFlowModel!!.setAccountStatus(tileDetailsModel.tileDetails!!.accountStatus)
                    // movedStatus is copied only for the waterfall source, and refreshDetails
                    // reads it only there.
                    waterFlowModel!!.movedStatus = tileDetailsModel.tileDetails!!.movedStatus
                    comments!!.add(waterFlowModel!!)
                    refreshDetails(false)
                }
            }
        }
        else
        {
            // presenter is null after onDetach, so a late failed reply throws here.
            presenter!!.onLoadFailed()
        }
    }

    private fun shareViaTwitter() {
        try {
            // The key "twi" puts the share text in both subject and text in shareToTarget.
            shareImage("twi")
        } catch (exp: FileNotFoundException) {
            AppLog.logException(DralaViaFragment::class.java.simpleName, exp)
        }
    }

    private fun shareImage(copyNo: String) {
        try {
        showProgressDialog(activity, "")
        val prgLoading = Handler(Looper.getMainLooper())
            // The share work starts 5000 ms later. The progress dialog is dismissed when it
            // starts, not when the file is ready.
            prgLoading.postDelayed({
            dismissProgressDialog()
                // The Ref holders let the worker thread report the path, URI and found state
                // through shared mutable objects.
                val found = Ref.BooleanRef()
                    found.element = false
                    val share = Intent(Intent.ACTION_SEND)
                    val imgFileName = Ref.ObjectRef<String?>()
                    imgFileName.element = ""
                    val imageUri = Ref.ObjectRef<Uri?>()
                // shareToTarget runs on a new thread because getImagePath may download over HTTP.
                thread { shareToTarget(this@DralaViaFragment, imgFileName, imageUri, share, copyNo, found) }
        }, 5000)
        } catch (exp: Exception) {
                AppLog.logException(DralaViaFragment::class.java.simpleName, exp)
        }
    }

    private fun showDetailLayout() {
        try {
            // Shows the toolbar with logo, search and container, and hides back, menu and
            // subtitle. A host that is not an AppCompatActivity throws, and the exception is only
            // logged.
            getToolbar()?.visibility = View.VISIBLE
            (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            getBackIcon()?.visibility = View.GONE
            getMenuIcon()?.visibility = View.GONE
            getSearchIcon()?.visibility = View.VISIBLE
            getContainerLayout()?.visibility = View.VISIBLE
            getLogoIcon()?.visibility = View.VISIBLE
            getTitleText()?.setPadding(0, 0, 0, 0)
            getSubtitleText()?.visibility = View.GONE
        } catch (exp: Exception) {
            AppLog.logException(DralaViaFragment::class.java.simpleName, exp)
        }

    }
    /**
     * Replays the stored share or save choice once both write and read storage permissions are
     * held. If one is missing, it shows the rationale dialog when Android asks for one, or
     * requests the permission again.
     */
    private fun handleDialogResponse() {
        try {
            val permissionHelper = activity?.let { PermissionHelper(it) }
            if (null != permissionHelper && permissionHelper.hasWriteStoragePermission()) {
                if (permissionHelper.hasReadStoragePermission()){
                    when(detailsObserver){
                        DialogType.DIALOG_RESP_FACEBOOK ->  shareToFacebook()
                        DialogType.DIALOG_RESP_TWITTER -> shareViaTwitter()
                        DialogType.DIALOG_RESP_INSTAGRAM -> shareToInstagram()
                        DialogType.DIALOG_RESP_PRINTEREST -> shareToPinterest()
                        DialogType.DIALOG_RESP_SAVE_TO_FILE -> downloadTile()
                        DialogType.DIALOG_RESP_FLICKER -> shareToFlickr()
                        DialogType.DIALOG_RESP_EMAIL -> clearSearch()
                        DialogType.DIALOG_RESP_MESSAGE -> shareViaMessage()
                        // Replays the zoom dialog with commentCount as the index, which
                        // openPinchZoom does not read.
                        DialogType.DIALOG_PINCH_ZOOM_M_PERMISSION ->openPinchZoom(commentCount)
                        else -> {}
                    }
                } else {
                    if (permissionHelper.shouldShowReadStorageRationale()) {
                        showErrorDialog(getString(R.string.dialog_validation_error_header),
                                getString(R.string.dialog_marshmallow_permission_required),
                                DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL)
                    } else{
                        // The grant result comes back to onRequestPermissionsResult, which calls
                        // this method again.
                        permissionHelper.requestReadStoragePermission(this)
                    }
                }
            } else {
                if (null != permissionHelper && permissionHelper.shouldShowWriteStorageRationale()) {
                    showErrorDialog(getString(R.string.dialog_validation_error_header),
                            getString(R.string.dialog_marshmallow_permission_required),
                            DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL)
                } else permissionHelper?.requestStoragePermissions(this)
            }
        } catch (exp: Exception) {
            AppLog.logException(DralaViaFragment::class.java.simpleName, exp)
        }
    }

    private fun isNotEmpty(parameter: String?): Boolean {
        // True for any non-null string with at least one character; a blank string such as " "
        // counts as not empty.
        return parameter != null && parameter.isNotEmpty()
    }

    /**
     * Gates the SMS share on write and then read storage permission, showing the rationale dialog
     * or requesting permission as needed.
     */
    private fun shareViaMessage() {
        val permissionHelper = activity?.let { PermissionHelper(it) }
        if (null != permissionHelper && permissionHelper.hasWriteStoragePermission()) {
            if (permissionHelper.hasReadStoragePermission()) shareViaSms()
            else {
                if (permissionHelper.shouldShowReadStorageRationale()) {
                    showErrorDialog(getString(R.string.dialog_validation_error_header),
                            getString(R.string.dialog_marshmallow_permission_required),
                            DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL)
                } else permissionHelper.requestReadStoragePermission(this)
            }
        } else {
            if (null != permissionHelper && permissionHelper.shouldShowWriteStorageRationale()) {
                showErrorDialog(getString(R.string.dialog_validation_error_header),
                        getString(R.string.dialog_marshmallow_permission_required),
                        DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL)
            } else permissionHelper?.requestStoragePermissions(this)
        }
    }
    private fun shareViaSms() {
        // getImagePath runs on a worker thread since it may download; the intent is then built and
        // started on the main looper.
        thread {
        val imageName = getImagePath()
        Handler(Looper.getMainLooper()).post {
        try {
            val spannable = SpannableString(buildShareText())
            Linkify.addLinks(spannable, Linkify.WEB_URLS)
            val intent = Intent(Intent.ACTION_SEND)
            // This SMS type is replaced by image/<ext> below; extras set in between stay on the
            // intent.
            intent.type = "vnd.android-dir/mms-sms"
            intent.putExtra("sms_body", spannable)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // A null path from a failed download makes File() throw; the last catch logs it, and
            // nothing is sent.
            val file = File(imageName)
            val imgUri = FileProvider.getUriForFile(requireContext(), "com.zenrovel.mosaic", file)
            imgUri?.let {
                intent.putExtra(Intent.EXTRA_STREAM, imgUri)
            }
            // Same rule as in shareToTarget: the text after the last dot in the path, so
            // "tile.png" gives "image/png".
            val imgPrefix = imageName!!.substring((imageName.lastIndexOf(".") + 1))
            intent.type = "image/$imgPrefix"

            // With no app to handle the intent, the catch below shows the MMS send error.
            activity!!.startActivity(intent)
        } catch (exp: ActivityNotFoundException) {
            showErrorDialog(getString(R.string.dialog_validation_error_header),
                    getString(R.string.mms_send_error), DialogType.DIALOG_VALIDATION_ERROR)
            AppLog.logException(DralaViaFragment::class.java.simpleName, exp)
        } catch (exp: Exception) {
            AppLog.logException(DralaViaFragment::class.java.simpleName, exp)
        }
        }
        }
    }

    /**
     * The chooser is launched from a worker thread because launchEmailChooser may download the
     * image first.
     */
    private fun sendEmail(emailId: String) {
        try {
                val candidate = Ref.ObjectRef<Uri?>()
            thread { launchEmailChooser(this, candidate, emailId) }
        } catch (exp: Exception) {
            AppLog.logException(DralaViaFragment::class.java.simpleName, exp)
        }
    }

    /**
     * Posts a new comment on the current tile; the reply is handled by handleCommentAdded.
     * Offline, only the network error is shown.
     */
    private fun submitComment(comment: String) {
        if (isNetworkAvailable(activity)) {
            commentRequest = CommentRequest()
            commentRequest!!.userId = session!!.loginUserId
            val tileId = when (tileSource) {
                LoadedTileDetails.LOADED_TILE_DETAILS_HOME -> homeTile!!.tileId
                LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC -> mosaicTile!!.tileId!!
                LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST -> artistTile!!.tileId!!
                else -> waterFlowModel!!.tileId!!
            }
            commentRequest!!.tileId = tileId
            commentRequest!!.mosaicName = session!!.loginUserMosaicName

            try {
                // The comment is URL-encoded before it goes into the JSON body; for example, "nice
                // tile" becomes "nice+tile".
                val commentText= URLEncoder.encode(comment, "UTF-8")
                commentRequest!!.comment = commentText
                val gson = GsonBuilder().create()
                val body = gson.toJson(commentRequest, CommentRequest::class.java)
                // Set after encoding, so an encoding failure leaves no request in flight and
                // apiRequest unchanged.
                apiRequest = TileDetailsApi.COMMENT_API_ADDCOMMENT
                showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))
                apiClient!!.post(ZenrovelApp.getApiUrl() + "tiles/addComment", body!!, session!!.loginUserSessionKey)
            } catch (exp: UnsupportedEncodingException) {
                AppLog.logException(DralaViaFragment::class.java.simpleName, exp)
            }

        } else showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
    }

    /**
     * A reply with success 1 shows the add-to-mosaic message under the validation header; any
     * other reply shows nothing.
     */
    private fun showAddToMosaicError(response: UserAppreciateResponse) {
        if (response.success == 1)
            showErrorDialog(getString(R.string.dialog_validation_error_header),
                    getString(R.string.dialog_add_tile_to_mosaic_message),
                    DialogType.DIALOG_VALIDATION_ERROR)
    }

    /**
     * Both helpers pass straight to the host's ErrorListener and throw after onDetach, when
     * presenter is null.
     */
    fun showNotice(msg: String?) {
        presenter!!.showNotice(msg)
    }

    fun showError(msg: String?) {
        presenter!!.showError(msg)
    }

    /**
     * Builds a new adapter over the shared comments list with the current tileType, passing this
     * fragment as comment and account-state listener and as the item click listener. Called from
     * initViews, after the comments arrive, and when the details request fails.
     */
    private fun setupRecyclerView() {
        // Without comments or an activity the adapter is null, and the next line throws.
        adapter = if (comments != null && activity != null) TileDetailsAdapter(activity!!, comments as ArrayList<Any>, tileType, this, this) else null
        adapter!!.setItemClickListener(this)
        recyclerView!!.setAdapter(adapter)
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
    }

    /**
     * Whether the tile model at the head of the list is not marked, read by tile type.
     */
    private fun isFirstItemUnmarked(): Boolean {
        // Reads the tile model at list index 0 by tileType, so it only works after
        // handleTileDetails has added it. It returns true when that model's account is inactive.
        if (tileType == 16) {
            val model = comments!![0] as TilesRespModel?
            if (!model!!.isAccountActive) return true
        } else if (tileType == 19) {
            val model = comments!![0] as MosaicTileModel?
            if (!model!!.isAccountActive) return true
        } else if (tileType == 28) {
            val model = comments!![0] as ArtistTileModel?
            if (!model!!.isActive) return true
        } else {
            val model = comments!![0] as WaterFlowRespModel?
            if (!model!!.isAccountActive) return true
        }
        return false
    }

    private fun clearPendingState() {
    }

    /**
     * Only the first grant result is checked. Code 1 retries the SMS share, and codes 2 and 3
     * replay the stored dialog choice. A denial shows the permission-denied dialog with OK and
     * Cancel.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        AppLog.info(LOG_TAG, "Permission " + permissions + " Granted Result" + grantResults)
        when (requestCode) {
            1 -> if (grantResults != null && grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareViaMessage()
            } else {
                super.showErrorDialog(getString(R.string.dialog_validation_error_header), getString(R.string.dialog_marshmallow_permission_denied),
                        DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL)
            }
            2 -> if (grantResults != null && grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleDialogResponse()
            } else {
                super.showErrorDialog(getString(R.string.dialog_validation_error_header), getString(R.string.dialog_marshmallow_permission_denied),
                        DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL)
            }
            3 -> if (grantResults != null && grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleDialogResponse()
            } else {
                super.showErrorDialog(getString(R.string.dialog_validation_error_header), getString(R.string.dialog_marshmallow_permission_denied),
                        DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL)
            }
        }
    }

    /**
     * Hides the soft keyboard only while the page is visible, so a page in the background does not
     * affect input on the shown one.
     */
    override fun onResume() {
        super.onResume()
        if (!loadPending) return
        try {
            // First stops the keyboard from opening with the window, then closes it if a view
            // already holds focus.
            activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            if (activity!!.currentFocus != null) {
                activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(activity!!.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        } catch (ex: Exception) {
            AppLog.logException(LOG_TAG, ex)
        }
    }

    /**
     * Sends the host back to its home view when it is MainActivity; other hosts are ignored.
     */
    override fun refreshMainActivity() {
        if (getActivity() is MainActivity) {
            val activity = getActivity() as MainActivity?
            activity!!.resetToHome()
        }
    }


    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Drops a pending initViews so it cannot run after the fragment stops.
        if (handler != null) handler!!.removeCallbacks(delayedRunnable)
    }


    override fun onConfirm() {
        // The checks run in order. A mosaic tile (tileType 19) goes to onMosaicTileAction whatever
        // request was last. Next, a flag or tile-details request goes to onTileRequestAction.
        // Next, a home tile broadcasts its removal with count -1 and isTileDelete true before
        // onHomeTileAction. Anything else goes to onDefaultTileAction.
        if (tileType == 19) {
            presenter!!.onMosaicTileAction()
        } else if (apiRequest == TileDetailsApi.TILE_DETAILS_API_TILE_MORE_FLAG) {
            presenter!!.onTileRequestAction()
        } else if (apiRequest == TileDetailsApi.TILE_DETAILS_API_TILEDATA) presenter!!.onTileRequestAction() else if (tileType == 16) {
            broadcastTileUpdate(-1, homeTile!!.tileId, true)
            presenter!!.onHomeTileAction()
        } else presenter!!.onDefaultTileAction()
    }

    /**
     * Value 1 asks for the needed permissions again: SMS and storage in the message flow,
     * otherwise read or both storage permissions. Value 2 opens the app's system settings page so
     * the user can grant them by hand.
     */
    override fun onAction(value: Int) {
        if (value == 1) {
            try {
                val permissionHelper = if (activity != null) PermissionHelper(activity!!) else null
                if (detailsObserver === DialogType.DIALOG_RESP_MESSAGE) {
                    if (!permissionHelper?.hasSendSmsPermission()!!) {
                        permissionHelper.requestSmsAndStoragePermissions(this)
                    }
                } else if (permissionHelper != null && permissionHelper.hasWriteStoragePermission()) {
                    if (!permissionHelper.hasReadStoragePermission()) {
                        permissionHelper.requestReadStoragePermission(this)
                    }
                } else {
                    permissionHelper?.requestStoragePermissions(this)
                }
            } catch (e: Exception) {
                AppLog.logException(LOG_TAG, e)
            }
        } else if (value == 2) {
            try {
                val intent = Intent()
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                // The settings page is opened for the package named in this URI.
                intent.data = Uri.parse("package:com.zenrovel.mosaic")
                startActivity(intent)
            } catch (e: Exception) {
                AppLog.logException(LOG_TAG, e)
            }

        }
    }

    /**
     * Provide the file location of the image to be shared
     *
     * @return the file path of the image
     */
    fun getImagePath(): String? {
        // First returns a copy in external storage named by the image prefix, the tile id and the
        // extension, if it exists. Otherwise it downloads the medium image (the large one for home
        // tiles) into the external cache as m_<id>.<ext>. For example, tile 42 with ".../a.jpg"
        // gives m_42.jpg. The HTTP call blocks, so callers run it off the main thread.
        try {
            val tileId = getTileId()
            val imageUrl = getShareUrl()
            // The extension is everything after the last '.', e.g. "img.png" gives "png".
            val ext = imageUrl.substring(imageUrl.lastIndexOf(".") + 1)
            try {
                val filename = "${Environment.getExternalStorageDirectory()}${ImageFileUtils.getImagePathPrefix()}$tileId.$ext"
                if (File(filename).exists()) return filename
            } catch (e: Exception) {
                AppLog.logException(LOG_TAG, e)
            }

            val url: String?
            if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_HOME) {
                url = getTileText(this)
            } else if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC) {
                url = mosaicTile!!.tileMediumPath
            } else if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST) {
                url = artistTile!!.mediumPath
            } else {
                url = waterFlowModel!!.mediumPath
            }
            if (url != null) {
                url.substring(url.indexOf(".") + 1)
                val ext = url.substring(url.lastIndexOf(".") + 1)
                var filename = ""
                var fileTemp: String? = ""
                try {
                    filename = "m_" + tileId + "." + ext
                    fileTemp = "temp_m_" + tileId + "." + ext
                } catch (e: Exception) {
                    AppLog.logException(LOG_TAG, e)
                }

                val file = File(requireActivity().externalCacheDir, filename)
                val fileTempObj = File(requireActivity().externalCacheDir, fileTemp)
                if (!file.exists()) {
                    val imageUrl = URL(url)
                    val connection = imageUrl.openConnection() as HttpURLConnection
                    connection.doInput = true
                    // Connect and read each give up after 30 seconds; the exception is caught
                    // below, and null is returned.
                    connection.connectTimeout = 30 * 1000
                    connection.readTimeout = 30 * 1000
                    connection.connect()
                    val `is` = connection.inputStream
                    // Data goes to a temp_ file first and is renamed when the copy ends, so a
                    // broken download never sits under the final name that the exists() check
                    // reuses.
                    val out = FileOutputStream(fileTempObj)
                    val buf = ByteArray(8192)
                    var len: Int = 0
                    while ( `is`.read(buf).also { len = it } != -1) {
                        out.write(buf, 0, len)
                    }
                    out.close()
                    fileTempObj.renameTo(file)
                    AppLog.debug(LOG_TAG, "imagePath=" + file.canonicalPath)
                    return file.canonicalPath
                } else {
                    // A cached file from an earlier share is reused without checking whether it is
                    // still current.
                    return file.canonicalPath
                }
            }
        } catch (e: Exception) {
            AppLog.error(LOG_TAG, "" + e)
            AppLog.logException(LOG_TAG, e)
        }

        // null means the model had no URL or any step above threw; callers then share without an
        // image or skip sending.
        return null
    }

    /**
     * The progress dialog is closed first for every reply. Then the reply's string form is parsed
     * with Gson into the model for the kind in apiRequest, and the matching handler is called.
     */
    override fun onSuccess(responseObj: Any?) {
        super.dismissProgressDialog()
        AppLog.info(LOG_TAG, "Success Response " + responseObj)
        val gson = Gson()
        if (apiRequest == TileDetailsApi.TILE_DETAILS_API_TILEDATA) {
            val response = gson.fromJson(responseObj.toString(), TileDetailsModel::class.java)
            if (response != null) handleTileDetails(response)
        } else if (apiRequest == TileDetailsApi.COMMENT_API_GETCOMMENTS) {
            val response = gson.fromJson(responseObj.toString(), CommentGetResponse::class.java)
            // The list is rebuilt around the filled list instead of notified.
            addComments(response!!)
            setupRecyclerView()
            // checkAppreciation sets apiRequest before its GET, so it must come after this branch
            // has parsed the comments; its reply lands in the next branch.
            checkAppreciation()
        } else if (apiRequest == TileDetailsApi.TILE_DETAILS_API_CHECK_USER_APPRECIATION) {
            checkAppreciationResponse = gson.fromJson(responseObj.toString(), CheckUserAppreciationResponse::class.java)
            handleUserAppreciationCheck(checkAppreciationResponse)
        } else if (apiRequest == TileDetailsApi.TILE_DETAILS_API_APPRECIATION) {
            // Both appreciation replies first clear the stored home tiles and mosaic details in
            // MosaicDao, before the reply is handled.
            MosaicDao.getInstance().clearHomeTiles()
            MosaicDao.getInstance().clearMosaicDetails()
            appreciateResponse = gson.fromJson(responseObj.toString(), AppreciateTileResponse::class.java)
            handleAppreciateResponse(appreciateResponse)
        } else if (apiRequest == TileDetailsApi.TILE_DETAILS_API_USER_APPRECIATION) {
            MosaicDao.getInstance().clearHomeTiles()
            MosaicDao.getInstance().clearMosaicDetails()
            userAppreciateResponse = gson.fromJson(responseObj.toString(), UserAppreciateResponse::class.java)
            updateAppreciateButton(userAppreciateResponse)
        } else if (apiRequest == TileDetailsApi.TILE_DETAILS_API_TILE_VIEW_MODE) {
            userAppreciateResponse = gson.fromJson(responseObj.toString(), UserAppreciateResponse::class.java)
            onAppreciateResponse(userAppreciateResponse)
        } else if (apiRequest == TileDetailsApi.COMMENT_API_DELETE) {
            commentResponse = gson.fromJson(responseObj.toString(), CommentAddResponse::class.java)
            // The delete reply has the same shape as the add reply, and handleCommentAddResponse
            // removes the deleted row.
            handleCommentAddResponse(commentResponse)
        } else if (apiRequest == TileDetailsApi.TILE_DETAILS_API_TILE_MORE_FLAG) {
            flagResponse = gson.fromJson(responseObj.toString(), FlagTileResponse::class.java)
            handleFlagResponse(flagResponse)
        } else if (apiRequest == TileDetailsApi.COMMENT_API_ADDCOMMENT) {
            commentResponse = gson.fromJson(responseObj.toString(), CommentAddResponse::class.java)
            handleCommentAdded(commentResponse)
        } else if (apiRequest == TileDetailsApi.TILE_DETAILS_API_TILE_DELETE) {
            userAppreciateResponse = gson.fromJson(responseObj.toString(), UserAppreciateResponse::class.java)
            handleDeleteResponse(userAppreciateResponse)
        } else if (apiRequest == TileDetailsApi.TILE_DETAILS_API_GET_MOSAIC_LIST) {
            val response = gson.fromJson(responseObj.toString(), UsersMosaicModel::class.java)
            if (response != null) handleMosaicList(response)
        } else if (apiRequest == TileDetailsApi.TILE_DETAILS_API_ADD_TILE_TO_MOSAIC) {
            val response = gson.fromJson(responseObj.toString(), UserAppreciateResponse::class.java)
            if (response != null) showAddToMosaicError(response)

        }

    }

    /**
     * Called when the autocomplete dropdown closes, so its loading spinner stops.
     */
    override fun onDismiss() {
        commentInput!!.hideLoadingIndicator()
    }

    /**
     * Dispatches dialog results by request code, and only for RESULT_OK. For example, choosing
     * email in the share dialog returns DIALOG_RESP_EMAIL under 10013, which goes through
     * handleDialogResponse to clearSearch and the email chooser.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            if (requestCode == 10010 && resultCode == Activity.RESULT_OK) {
                val extras = data!!.extras
                val dialog = extras!!.getSerializable(KEY_CURRENT_DIALOG_ENUM) as DialogType?
                handleDialogResponse(dialog)
            } else if (requestCode == 10011 && resultCode == Activity.RESULT_OK) {
                val extras = data!!.extras
                val value = extras!!.getString(KEY_SHOW_FEED)
                sendAppreciation(value)
            } else if (requestCode == 10012 && resultCode == Activity.RESULT_OK) {
                val extras = data!!.extras
                val viewMode = extras!!.getString("mode")
                requestViewMode(viewMode)
            } else if (requestCode == 10013 && resultCode == Activity.RESULT_OK) {
                val extras = data!!.extras
                val dialog = extras!!.getSerializable(KEY_CURRENT_DIALOG_ENUM) as DialogType?
                handleDialogResponse(dialog)
            } else if (requestCode == BUY_LOGIN && resultCode == Activity.RESULT_OK) {
                // The flag dialog's extras carry "flag" and "comment", which reportTile sends.
                reportTile(data!!.extras)
            } else if (requestCode == 10020 && resultCode == Activity.RESULT_OK) {
                deleteTile()
            } else if (requestCode == 10019 && resultCode == Activity.RESULT_OK) {
                val extras = data!!.extras
                val showFeed = extras!!.getBoolean("show_feed_confirmation")
                // Maps the confirmation's boolean onto the "Y"/"N" value that sendAppreciation
                // sends.
                sendAppreciation(if (showFeed) "Y" else "N")
            } else if (requestCode == 10021 && resultCode == Activity.RESULT_OK) {
                val extras = data!!.extras
                if (extras != null) addTileToMosaic(extras.getString("value"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppLog.logException(LOG_TAG, e)
        }

    }

    /**
     * The host must implement ErrorListener, Navigator and ArtistActionListener; otherwise these
     * casts throw when the fragment attaches.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
        parentActivity = activity
        presenter = activity as ErrorListener
        layoutManager = activity as Navigator
        listener = activity as ArtistActionListener

    }

    /**
     * Puts the given views and messages in front of the queued ones, so they show first. Each item
     * goes to index 0 in turn, so [A, B] ends up as [B, A, ...]. Offline, it shows the walkthrough
     * network error and marks the tour pending.
     */
    override fun showWalkthrough(viewsList: ArrayList<View>, messagesList: ArrayList<String>) {
        if(!session!!.walkthroughShown) {
            val isNetwork = isNetworkAvailable(getActivity())
            if (isNetwork) {

                for (pendingView in viewsList) {
                    selectedItems.add(0, pendingView)
                }
                for (pendingMessage in messagesList) {
                    pendingItems.add(0, pendingMessage)
                }

                // The tour covers selectedItems and pendingItems together, so both lists must stay
                // the same length.
                getActivity()?.let { WalkthroughHelper.prepare(it) }
                getActivity()?.let { WalkthroughHelper.show(it, selectedItems, pendingItems, "DralaViaFragment",this) }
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
    }

    /**
     * Inflates the page and sets up the recycler view; the rest of the binding waits for
     * initViews. On a first run with network, it queues four views and tooltips for the tour,
     * which showWalkthrough displays.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_tile_detail, container, false)
        fragmentLayout = rootView
        // This local manager goes to the recycler view and leaves the Navigator field of the same
        // name untouched.
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView = rootView?.findViewById<View>(R.id.rv_tile_detail_recycler) as RecyclerView
        recyclerView!!.layoutManager = layoutManager
        session = SharedPrefDataSupplier(activity!!)
        if(!session!!.walkthroughShown) {
            val isNetwork = isNetworkAvailable(getActivity())
            if (isNetwork) {
                // Marks the tour as running as soon as it is queued, which lifts the subscription
                // checks in onClick.
                session!!.walkthroughRunning = true
                getActivity()?.let { WalkthroughHelper.initialize(it) }

                selectedItems.add(rootView!!.findViewById(R.id.iv_tile_details_tileappreciation))
                pendingItems.add((requireContext().getString(R.string.walk_tile_details_appreciate_tile)))

                selectedItems.add(rootView!!.findViewById(R.id.iv_tile_details_userappreciation))
                pendingItems.add((requireContext().getString(R.string.walk_tile_details_appreciate_artist)))

                selectedItems.add(rootView!!.findViewById(R.id.iv_tile_details_add_tile_mosaic))
                pendingItems.add((requireContext().getString(R.string.walk_tile_details_artist_add_mosiac)))

                selectedItems.add(rootView!!.findViewById(R.id.iv_tile_details_share))
                pendingItems.add((requireContext().getString(R.string.walk_tile_details_artist_share)))

            } else {
                AppLog.debug("DralaViaFragment", "Tile deatils: Walkthrough network error dialog")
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
        return rootView
    }

    /**
     * The adapter reports the tile owner's account state here, and setButtonsEnabled changes the
     * share and artist appreciation icons from it.
     */
    override fun onAccountStateChanged(isActive: Boolean) {
        setButtonsEnabled(isActive)
    }

    /**
     * Most actions first require subscription status 1 unless the walkthrough is running;
     * otherwise they show the host's subscription alert. Exceptions from any action are logged,
     * not shown.
     */
    override fun onClick(view: View) {
        try {
            when (view.id) {

                R.id.iv_tile_details_share,R.id.iv_tile_details_share_mytiles -> {
                    var status: Int = session!!.inAppSubscriptionStatus
                    if(status != 1 && !session!!.walkthroughRunning){
                        presenter!!.showSubscriptionAlert()
                    }else{
                        showShareDialog()}
                }
                R.id.iv_tile_details_more -> {
                    showMoreDialog()
                }
                // Copies the shown tile's data into the model for the upload screen.
                R.id.iv_tile_details_tile_edit_mytiles -> // Copy the shown tile's data into the model for the upload screen
                {
                    // For the mosaic or artist source, a new model is built from that source's
                    // fields. For the home source it is built from homeTile below, and the
                    // waterfall source passes its model unchanged.
                    if (tileType == 19) {
                        waterFlowModel = WaterFlowRespModel()
                        waterFlowModel!!.tileId = mosaicTile!!.tileId
                        waterFlowModel!!.mediumPath = mosaicTile!!.tileMediumPath
                        waterFlowModel!!.description = mosaicTile!!.description
                        waterFlowModel!!.surface = mosaicTile!!.surface
                        waterFlowModel!!.color = mosaicTile!!.color
                        waterFlowModel!!.ink = mosaicTile!!.ink
                        waterFlowModel!!.tileType = mosaicTile!!.tileType
                        waterFlowModel!!.viewMode = mosaicTile!!.viewMode
                        waterFlowModel!!.permissionType = mosaicTile!!.permissionType
                        waterFlowModel!!.createdDate = mosaicTile!!.createdDate
                        waterFlowModel!!.modifiedDate = mosaicTile!!.modifiedDate
                        waterFlowModel!!.setAccountStatus(mosaicTile!!.userAccountStatus)
                    } else if (tileType == 28) {
                        waterFlowModel = WaterFlowRespModel()
                        waterFlowModel!!.tileId = artistTile!!.tileId
                        waterFlowModel!!.mediumPath = artistTile!!.mediumPath
                        waterFlowModel!!.description = artistTile!!.description
                        waterFlowModel!!.surface = artistTile!!.surface
                        waterFlowModel!!.color = artistTile!!.color
                        waterFlowModel!!.ink = artistTile!!.ink
                        waterFlowModel!!.tileType = artistTile!!.tileType
                        waterFlowModel!!.viewMode = artistTile!!.viewMode
                        waterFlowModel!!.permissionType = artistTile!!.permissionType
                        waterFlowModel!!.createdDate = artistTile!!.createdDate
                        waterFlowModel!!.modifiedDate = artistTile!!.modifiedDate
                        waterFlowModel!!.setAccountStatus(artistTile!!.accountStatus)
                    }
                    if (waterFlowModel == null) {
                        waterFlowModel = WaterFlowRespModel()
                        waterFlowModel!!.tileId = homeTile!!.tileId
                        waterFlowModel!!.creatorsName = homeTile!!.creatorsName
                        waterFlowModel!!.mediumPath = homeTile!!.mediumPath
                        waterFlowModel!!.description = homeTile!!.description
                        waterFlowModel!!.surface = homeTile!!.surface
                        waterFlowModel!!.color = homeTile!!.color
                        waterFlowModel!!.ink = homeTile!!.ink
                        waterFlowModel!!.tileType = homeTile!!.tileType
                        waterFlowModel!!.viewMode = homeTile!!.viewMode
                        waterFlowModel!!.permissionType = homeTile!!.permissionType
                        waterFlowModel!!.setAccountStatus(homeTile!!.accountStatus)
                    }
                    // The host opens the upload screen with this model.
                    layoutManager!!.openUploadTile(waterFlowModel)
                }
                R.id.iv_tile_details_add_tile_mosaic_mytiles, R.id.iv_tile_details_add_tile_mosaic -> {
                    val status: Int = session!!.inAppSubscriptionStatus
                    if (status != 1 && !session!!.walkthroughRunning) {
                        presenter!!.showSubscriptionAlert()
                    } else {
                        // The picked mosaic returns through request code 10021 after the name list
                        // loads.
                        requestMosaicList()
                    }
                }
                R.id.iv_tile_details_delete_mytiles -> {
                    showDeleteConfirmDialog()
                }
                R.id.iv_tile_detail_comment_send -> {
                    val status: Int = session!!.inAppSubscriptionStatus
                    if (status != 1 && !session!!.walkthroughRunning) {
                        // The host is refreshed in both the gated and the sending paths when it
                        // implements Refreshable.
                        if (getActivity() is Refreshable) {
                            (getActivity() as Refreshable).refresh()
                        }
                        presenter!!.showSubscriptionAlert()
                    } else {
                        val comment = commentInput!!.text.toString().trim { it <= ' ' }
                        if (comment.length != 0) {
                            if (getActivity() is Refreshable) {
                                (getActivity() as Refreshable).refresh()
                            }
                            // The check above trims the text, but the untrimmed text is what gets
                            // sent.
                            submitComment(commentInput!!.text.toString())
                        } else {
                            // An empty comment disables the send button for 3000 ms and shows a
                            // toast; enableShareButton then restores it.
                            actionButton!!.setClickable(false)
                            actionButton!!.setEnabled(false)
                            val fragment = this
                            val handler = Handler()
                            handler.postDelayed({ enableShareButton(fragment) }, 3000)

                            activity?.let{ ToastUtils.showToast(
                                it,
                                getString(R.string.dialog_message_comment_toast_content),
                                false
                            ) }
                        }
                    }
                }
                R.id.iv_tile_details_tileappreciation -> {
                    val status: Int = session!!.inAppSubscriptionStatus
                    if (status != 1 && !session!!.walkthroughRunning) {
                        presenter!!.showSubscriptionAlert()
                    } else {
                        requestAppreciation()
                    }
                }
                R.id.iv_tile_details_userappreciation -> {
                    val status: Int = session!!.inAppSubscriptionStatus
                    if (status != 1 && !session!!.walkthroughRunning) {
                        presenter!!.showSubscriptionAlert()
                    } else {
                        // Not yet appreciated opens the feed dialog (code 10011); already
                        // appreciated opens the withdraw confirmation (code 10019).
                        if (!userAppreciated) {
                            showFeedDialog()
                        } else {
                            showUnapproveDialog()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AppLog.logException("DralaViaFragment", e)
        }

    }

    /**
     * Three actions (tile image, visibility text, delete icon) go to showSubscriptionAlert when
     * the subscription status is not 1, unless the walkthrough is running. Opening a tile owner's
     * or a commenter's profile is never gated.
     */
    override fun onItemClick(view: View?, position: Int) {
        // Clicks come from the adapter, with the clicked view's id and its list position.
        when (view?.id) {
            R.id.iv_tile_image -> when {
                session!!.inAppSubscriptionStatus != 1 &&
                        !session!!.walkthroughRunning -> presenter!!.showSubscriptionAlert()

                else -> openPinchZoom(position)
            }
            R.id.tv_tile_details_public -> when {
                session!!.inAppSubscriptionStatus != 1 &&
                        !session!!.walkthroughRunning -> presenter!!.showSubscriptionAlert()

                else -> {
                    val displayUserId: Int
                    displayUserId = when (tileSource) {
                        LoadedTileDetails.LOADED_TILE_DETAILS_HOME -> homeTile!!.userId
                        LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC -> mosaicTile!!.userId
                        LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST -> artistTile!!.userId
                        else -> waterFlowModel!!.userId!!.toInt()
                    }

                    // Only the tile's owner gets the view-mode dialog; for anyone else the click
                    // does nothing.
                    if (displayUserId == session!!.loginUserId) {
                        showViewModeDialog(position)
                    }
                }
            }
            R.id.iv_delete_icon -> when {
                session!!.inAppSubscriptionStatus != 1 &&
                        !session!!.walkthroughRunning -> presenter!!.showSubscriptionAlert()

                else -> deleteComment(position)
            }
            R.id.iv_tile_detail_profile_image -> {
                // Opens the tile owner's profile with the model disabled, and the id taken from
                // the current source.
                val model = ApprArtistModel()
                model.setEnabled(false)
                when (tileSource) {
                    LoadedTileDetails.LOADED_TILE_DETAILS_HOME -> model.id = homeTile!!
                        .userId
                    LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC -> model.id =
                        mosaicTile!!.userId
                    LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST -> model.id =
                        artistTile!!
                            .userId
                    else -> model.id = waterFlowModel!!.userId!!.toInt()
                }
                presenter!!.openArtistProfile(model)
            }
            R.id.iv_commentator_image -> {
                // position indexes the shared list, so it must point at a comment rather than the
                // tile model at index 0.
                val tiles = comments!![position] as CommentsTiles
                val commentorModel = ApprArtistModel()
                commentorModel.setEnabled(false)
                commentorModel.id = tiles.userId
                presenter!!.openArtistProfile(commentorModel)
            }
        }
    }

    /**
     * Hashtags and mentions in the tile text and comments open the host's results, as on the
     * comments screen.
     */
    override fun onHashTagClick(hashTag: String?) {
        (getActivity() as TagListener).onHashTagClicked(hashTag)
    }

    /**
     * Mentions typed or tapped in comments go to the host's TagListener; a host without it throws
     * on the cast.
     */
    override fun onMentionClick(mention: String?) {
        (getActivity() as TagListener).onMentionQuery(mention)
    }

    /**
     * parentActivity and layoutManager stay set after detach; activity, presenter and listener are
     * cleared.
     */
    override fun onDetach() {
        super.onDetach()
        activity = null
        presenter = null
        listener = null
    }

    /**
     * Back from this page goes to the user's mosaics when the host is MainActivity.
     */
    override fun onBackPressed() {
        when (getActivity()) {
            is MainActivity -> {
                (getActivity() as MainActivity).showMyMosaicsAndClear()
            }
        }
    }

    /**
     * Queues the large image with DownloadManager under a fixed folder in the public Pictures
     * directory. The file name is a fixed prefix plus the tile id plus the extension with its dot,
     * so id 42 and ".../x.png" end in "42.png".
     */
    fun downloadTile() {
        val photoURL = getShareUrl()

        val extension = photoURL.substring(photoURL.lastIndexOf("."))
        val name = "Acme_Tile_" + getTileId() + extension

        val myDir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .absolutePath + "/Acme_Gallery/"
        )

        // mkdir creates only the last folder level, which is enough since the Pictures directory
        // normally exists.
        if (!myDir.exists()) {
            myDir.mkdir()
            AppLog.debug(TAG, "dir created for first time")
        }

        val dm = requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadUri = Uri.parse(photoURL)
        val request = DownloadManager.Request(downloadUri)

        request.apply {
            // Wi-Fi or mobile data, but not while roaming. The MIME type is always image/jpeg,
            // whatever the file's extension.
            setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE
            )
                .setAllowedOverRoaming(false)
                .setTitle(name)
                .setMimeType("image/jpeg")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_PICTURES,
                    File.separator + "Acme_Gallery" + File.separator + name
                )
        }

        // DownloadManager does the transfer in the background and shows a notification when it
        // completes.
        dm.enqueue(request)
    }

    /**
     * Receivers must register for action "send" with LocalBroadcastManager and read these extra
     * keys. isFrom_mosaic is always false from this screen. activity must still be set, that is,
     * this must run before onDetach.
     */
    fun broadcastTileUpdate(currentCommentCount: Int, currentTileId: Int, isTileDelete: Boolean) {
        // The action "send" and these extra keys are what receivers registered with
        // LocalBroadcastManager must match.
        val intent = Intent("send")
        intent.putExtra("isFrom_mosaic", false)
        intent.putExtra("current_tile_id", currentTileId)
        intent.putExtra("is_tile_delete", isTileDelete)
        intent.putExtra("current_comment_count", currentCommentCount)
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
        AppLog.verbose(TAG, "Local Broadcast Sent:::")
    }

    /**
     * Records which character started the current token; the tokenizer reads it back through
     * getTriggerChar.
     */
    override fun onTriggerChar(trigger: Char) {
        this.separator = trigger
    }

    override fun getTriggerChar(): Char {
        return this.separator
    }

    /**
     * The pager reports visibility here. Each time the page becomes visible, initViews is
     * scheduled again after 500 ms, which rebuilds the list and requests the tile again.
     */
    override fun setMenuVisibility(visible: Boolean) {
        super.setMenuVisibility(visible)
        when {
            visible -> {
                loadPending = true
                handler = Handler()
                handler!!.postDelayed(delayedRunnable, 500)
            }
            else -> loadPending = false
        }
    }

    /**
     * Closes the progress dialog and shows an error for the failed request kind. A failed details
     * request just builds an empty list, and a failed appreciation check is silent.
     */
    override fun onError(error: VolleyError?) {
        super.dismissProgressDialog()
        AppLog.error(TAG, "Request Error $error")

        when (apiRequest) {
            TileDetailsApi.TILE_DETAILS_API_TILEDATA -> {
                // With no tile model in the list, the adapter starts empty.
                setupRecyclerView()
            }

            TileDetailsApi.COMMENT_API_GETCOMMENTS -> {
                super.showErrorDialog(
                    header = getString(R.string.dialog_validation_error_header),
                    message = resources.getString(R.string.dialog_error_common_error_message),
                    enumerator = DialogType.DIALOG_VALIDATION_ERROR
                )
            }

            TileDetailsApi.TILE_DETAILS_API_CHECK_USER_APPRECIATION -> {

            }

            TileDetailsApi.TILE_DETAILS_API_APPRECIATION -> {
                super.showErrorDialog(
                    header = getString(R.string.dialog_validation_error_header),
                    message = resources.getString(R.string.dialog_message_appr_error),
                    enumerator = DialogType.DIALOG_VALIDATION_ERROR
                )
            }

            TileDetailsApi.TILE_DETAILS_API_USER_APPRECIATION -> {
                super.showErrorDialog(
                    header = getString(R.string.dialog_validation_error_header),
                    message = resources.getString(R.string.dialog_message_appr_error),
                    enumerator = DialogType.DIALOG_VALIDATION_ERROR
                )
            }

            TileDetailsApi.TILE_DETAILS_API_TILE_VIEW_MODE -> {
                super.showErrorDialog(
                    header = getString(R.string.dialog_validation_error_header),
                    message = resources.getString(R.string.dialog_error_common_error_message),
                    enumerator = DialogType.DIALOG_VALIDATION_ERROR
                )
            }

            TileDetailsApi.COMMENT_API_DELETE -> {
                super.showErrorDialog(
                    header = getString(R.string.dialog_validation_error_header),
                    message = resources.getString(R.string.dialog_message_comment_delete_error),
                    enumerator = DialogType.DIALOG_VALIDATION_ERROR
                )
            }

            TileDetailsApi.TILE_DETAILS_API_TILE_MORE_FLAG -> {
                super.showErrorDialog(
                    header = getString(R.string.dialog_validation_error_header),
                    message = resources.getString(R.string.dialog_message_flag_failed),
                    enumerator = DialogType.DIALOG_VALIDATION_ERROR
                )
            }

            TileDetailsApi.COMMENT_API_ADDCOMMENT -> {
                super.showErrorDialog(
                    header = getString(R.string.dialog_validation_error_header),
                    message = resources.getString(R.string.dialog_error_common_error_message),
                    enumerator = DialogType.DIALOG_VALIDATION_ERROR
                )
            }

            TileDetailsApi.TILE_DETAILS_API_TILE_DELETE -> {
                super.showErrorDialog(
                    header = getString(R.string.dialog_validation_error_header),
                    message = resources.getString(R.string.dialog_error_common_error_message),
                    enumerator = DialogType.DIALOG_VALIDATION_ERROR
                )
            }
            else -> {}
        }
    }
}
