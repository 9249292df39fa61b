package app.dralavia

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.util.Linkify
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.ArtistTileModel
import com.zenrovel.mosaic.models.MosaicTileModel
import com.zenrovel.mosaic.models.TilesRespModel
import com.zenrovel.mosaic.models.UserAppreciateResponse
import com.zenrovel.mosaic.models.WaterFlowRespModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.PermissionHelper
import com.zenrovel.mosaic.utilities.HashTagTokenizer
import com.zenrovel.mosaic.widget.DelayAutoCompleteTextView
import b6.CommentRequest
import app.base.ParentFragment
import app.adapters.TileDetailsAdapter
import app.network.VolleyHandler
import app.network.SharedPrefDataSupplier
import app.codes.DialogType
import app.codes.LoadedTileDetails
import app.codes.TileDetailsApi
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref
import w5.ApiCallback
import w5.ClickListener
import w5.CommentActionListener
import java.io.File
import java.io.FileNotFoundException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale

/**
 * Tile detail screen. It shares the tile image through per-app intents, email or SMS, and posts
 * comments. The tile comes from one of four model sources, chosen by tileSource.
 */
class DralaViaFragment : ParentFragment(), View.OnClickListener, ClickListener, ApiCallback, CommentActionListener, HashTagTokenizer.TokenizerListener, TileDetailsAdapter.AccountStateListener {
    
    private var artistTile: ArtistTileModel? = null
    private var mosaicTile: MosaicTileModel? = null
    private var waterFlowModel: WaterFlowRespModel? = null
    private var homeTile: TilesRespModel? = null
    
    private var apiRequest: TileDetailsApi? = null
    private var containerLayout2: FrameLayout? = null
    private var tileSource: LoadedTileDetails? = null
    private var tileImage: ImageView? = null
    private var apiClient: VolleyHandler? = null
    private var session: SharedPrefDataSupplier? = null
    private var commentInput: DelayAutoCompleteTextView? = null
    private var commentRequest: CommentRequest? = null
    private var commentCount = 0
    private var detailsObserver: DialogType? = null
    private var actionButton: Button? = null

    private var loadPending = false

    private var activity: Activity? = null

    companion object {

        private fun refreshViews(fragment: DralaViaFragment) {
            fragment.initViews()
        }

        private fun enableShareButton(fragment: DralaViaFragment) {
            // Both flags are set so the button responds again, whatever state it was left in.
            fragment.actionButton!!.isClickable = true
            fragment.actionButton!!.isEnabled = true
        }

        private fun getTileText(fragment: DralaViaFragment): String? {
            // Only valid when homeTile is set. Otherwise it throws.
            return fragment.homeTile!!.largeImagePath
        }

        // Shares the tile image to the first installed app matching the type, or opens its store page.
        private fun shareToTarget(fragment: DralaViaFragment, imagePath: Ref.ObjectRef<String?>, imageUri: Ref.ObjectRef<Uri?>,
                                  share: Intent, type: String, found: Ref.BooleanRef) {
            imagePath.element = fragment.getImagePath()
            // Lets the receiving app read the content URI without holding storage permission
            // itself.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val file = if (imagePath.element != null) File(imagePath.element!!) else null
            val imgUri = if(null != file) {
                // The authority must match the FileProvider declared in the manifest.
                // getUriForFile throws IllegalArgumentException for a file outside its configured
                // paths.
                FileProvider.getUriForFile(fragment.context!!, "com.zenrovel.mosaic", file)
            }else{ null }
            imageUri.element = imgUri
            
            share.setDataAndType(imageUri.element, type)
            // With no image path, no intent is started at all.
            if (imagePath.element != null) {
                var imgFileName = imagePath.element
                // Takes everything after the first dot in the whole path, so "/files/tile.png"
                // gives "png" and the type "image/png".
                imgFileName = imgFileName!!.substring((imgFileName.indexOf(".") + 1))
                if (imgFileName.isNotEmpty()) {
                    // setType clears the data URI set above, so from here on the image reaches the
                    // target only through EXTRA_STREAM.
                    share.type = "image/$imgFileName"
                }
                
                val pm = fragment.activity!!.packageManager
                // The list depends on the MIME type just set, so only apps that accept this image
                // type are considered.
                val resInfo = pm.queryIntentActivities(share, 0)
                if (resInfo.isNotEmpty()) {
                    for (info in resInfo) {
                        
                        // Matches the lowercased package or activity name against the type as a
                        // substring, so "twi" matches any package containing "twi". The first
                        // match wins because of the break below.
                        if (info.activityInfo.packageName.lowercase(Locale.getDefault()).contains(type) || info.activityInfo.name.lowercase(Locale.getDefault()).contains(type)) {
                            
                            share.putExtra(Intent.EXTRA_SUBJECT, "Mosaic Gallery")
                            if (type.contains("pinterest"))
                                share.putExtra("com.pinterest.EXTRA_DESCRIPTION", fragment.buildShareText())
                            else if (type.contains("insta"))
                                share.putExtra(Intent.EXTRA_TEXT, fragment.buildShareText())
                            else if (type.contains("twi")) {
                                // Twitter gets the share text as both subject and body, replacing
                                // the fixed subject put above.
                                share.putExtra(Intent.EXTRA_SUBJECT, fragment.buildShareText())
                                share.putExtra(Intent.EXTRA_TEXT, fragment.buildShareText())
                            }
                            else {
                                // Other targets get the text with web URLs turned into link spans.
                                val spannable = SpannableString(fragment.buildShareText())
                                Linkify.addLinks(spannable,Linkify.WEB_URLS)
                                share.putExtra(Intent.EXTRA_TEXT, spannable)
                            }
                            share.putExtra(Intent.EXTRA_STREAM, imageUri.element)
                            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            // Pinning the package sends the share straight to the matched app,
                            // with no chooser.
                            share.setPackage(info.activityInfo.packageName)
                            found.element = true
                            fragment.startActivity(share)
                            break
                        }
                        
                    }
                    // The store fallback runs only when some app accepted the image type but none
                    // matched by name. An empty result list opens nothing.
                    if (!found.element) {
                        if (type.equals("face", ignoreCase = true)) {
                            fragment.activity!!.packageManager.getLaunchIntentForPackage("com.facebook.katana")
                            val i = Intent(Intent.ACTION_VIEW)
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
        
        private fun launchEmailChooser(fragment: DralaViaFragment, imageUri: Ref.ObjectRef<Uri?>, emailId: String) {
            val imgPath = fragment.getImagePath()
            
            val candidate = Intent(Intent.ACTION_SEND)
            // Linkify.ALL below links email addresses and phone numbers as well as web URLs,
            // unlike the other share texts.
            candidate.type = "application/image"
            candidate.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            
            val file = File(imgPath)
            imageUri.element = FileProvider.getUriForFile(fragment.requireContext(), "com.zenrovel.mosaic", file)
                
            // EXTRA_EMAIL takes an array of addresses, even for a single recipient.
            candidate.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailId))
            candidate.putExtra(Intent.EXTRA_SUBJECT, "Mosaic Gallery")
            imageUri.element?.let {
                candidate.putExtra(Intent.EXTRA_STREAM, it)
            }
                
            val spannable = SpannableString(fragment.buildShareText())
            Linkify.addLinks(spannable, Linkify.ALL)
            candidate.putExtra(Intent.EXTRA_TEXT, spannable)
            // Always goes through a chooser, so the user picks the mail app.
            fragment.startActivity(Intent.createChooser(candidate, "Sending email..."))
        }
    }

    /**
     * Failures are logged, and nothing is shown to the user.
     */
    private fun shareViaTwitter() {
        try {
            shareImage("twi")
        } catch (exp: FileNotFoundException) {
            AppLog.logException(DralaViaFragment::class.java.simpleName, exp)
        }
    }

    private fun shareImage(copyNo: String) {
        try {
        showProgressDialog(activity, "")
        val prgLoading = Handler(Looper.getMainLooper())
            // Waits 5000 ms on the main looper with the progress dialog showing, then dismisses it
            // and runs the share.
            prgLoading.postDelayed({
            dismissProgressDialog()
                val found = Ref.BooleanRef()
                    found.element = false
                    val share = Intent(Intent.ACTION_SEND)
                    val imgFileName = Ref.ObjectRef<String?>()
                    // Starts as an empty string and is overwritten inside shareToTarget.
                    imgFileName.element = ""
                    val imageUri = Ref.ObjectRef<Uri?>()
                thread { shareToTarget(this@DralaViaFragment, imgFileName, imageUri, share, copyNo, found) }.run()
        }, 5000)
        } catch (exp: Exception) {
                AppLog.logException(DralaViaFragment::class.java.simpleName, exp)
        }
    }

    /**
     * Sets toolbar parts for this screen. Any failure is logged rather than thrown.
     */
    private fun showDetailLayout() {
        try {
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
     * Write permission is checked before read. Each missing one shows the rationale dialog when
     * the system asks for it, or else requests the permission. The shared action runs only once
     * both are granted.
     */
    private fun handleDialogResponse() {
        try {
            val permissionHelper = activity?.let { PermissionHelper(it) }
            if (null != permissionHelper && permissionHelper.hasWriteStoragePermission()) {
                if (permissionHelper.hasReadStoragePermission()){
                    // detailsObserver chooses the action. A null value or any other type runs
                    // nothing.
                    when(detailsObserver){
                        DialogType.DIALOG_RESP_FACEBOOK ->  shareToFacebook()
                        DialogType.DIALOG_RESP_TWITTER -> shareViaTwitter()
                        DialogType.DIALOG_RESP_INSTAGRAM -> shareToInstagram()
                        DialogType.DIALOG_RESP_PRINTEREST -> shareToPinterest()
                        DialogType.DIALOG_RESP_SAVE_TO_FILE -> downloadTile()
                        DialogType.DIALOG_RESP_FLICKER -> shareToFlickr()
                        DialogType.DIALOG_RESP_EMAIL -> clearSearch()
                        DialogType.DIALOG_RESP_MESSAGE -> shareViaMessage()
                        DialogType.DIALOG_PINCH_ZOOM_M_PERMISSION ->openPinchZoom(commentCount)
                    }
                } else {
                    if (permissionHelper.shouldShowReadStorageRationale()) {
                        showErrorDialog(getString(R.string.dialog_validation_error_header),
                                getString(R.string.dialog_marshmallow_permission_required),
                                DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL)
                    } else{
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
        // A null string counts as empty.
        return parameter != null && parameter.isNotEmpty()
    }

    /**
     * Same two-step permission check as handleDialogResponse, leading to the SMS share.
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
        try {
            val spannable = SpannableString(buildShareText())
            Linkify.addLinks(spannable, Linkify.WEB_URLS)
            val imageName = getImagePath()
            val intent = Intent(Intent.ACTION_SEND)
            // This type is replaced below by the image type built from the file name.
            intent.type = "vnd.android-dir/mms-sms"
            intent.putExtra("sms_body", spannable)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            val file = File(imageName)
            val imgUri = FileProvider.getUriForFile(requireContext(), "com.zenrovel.mosaic", file)
            imgUri?.let {
                intent.putExtra(Intent.EXTRA_STREAM, imgUri)
            }
            // Same rule as in shareToTarget: the text after the first dot in the path, so
            // "tile.png" gives "image/png".
            val imgPrefix = imageName!!.substring((imageName.indexOf(".") + 1))
            intent.type = "image/$imgPrefix"

            activity!!.startActivity(intent)
        } catch (exp: ActivityNotFoundException) {
            showErrorDialog(getString(R.string.dialog_validation_error_header),
                    getString(R.string.mms_send_error), DialogType.DIALOG_VALIDATION_ERROR)
            AppLog.logException(DralaViaFragment::class.java.simpleName, exp)
        } catch (exp: Exception) {
            AppLog.logException(DralaViaFragment::class.java.simpleName, exp)
        }
    }

    private fun sendEmail(emailId: String) {
        try {
                val candidate = Ref.ObjectRef<Uri?>()
            thread { launchEmailChooser(this, candidate, emailId) }
                    .run()
        } catch (exp: Exception) {
            AppLog.logException(DralaViaFragment::class.java.simpleName, exp)
        }
    }

    private fun submitComment(comment: String) {
        if (isNetworkAvailable(activity)) {
            commentRequest = CommentRequest()
            commentRequest!!.userId = session!!.loginUserId
            // A null tileSource falls through to waterFlowModel, which must then be set.
            val tileId = when (tileSource) {
                LoadedTileDetails.LOADED_TILE_DETAILS_HOME -> homeTile!!.tileId
                LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC -> mosaicTile!!.tileId!!
                LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST -> artistTile!!.tileId!!
                else -> waterFlowModel!!.tileId!!
            }
            commentRequest!!.tileId = tileId
            commentRequest!!.mosaicName = session!!.loginUserMosaicName

            try {
                // The comment is URL-encoded before JSON serialization, so "a b" is sent as "a+b"
                // inside the JSON string.
                val commentText= URLEncoder.encode(comment, "UTF-8")
                commentRequest!!.comment = commentText
                val gson = GsonBuilder().create()
                val body = gson.toJson(commentRequest, CommentRequest::class.java)
                // Records which call is in flight before posting.
                apiRequest = TileDetailsApi.COMMENT_API_ADDCOMMENT
                // The dialog is shown before the post is sent.
                showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))
                apiClient!!.post("https://mosaic-api.example/api/tiles/addComment", body!!, session!!.loginUserSessionKey)
            } catch (exp: UnsupportedEncodingException) {
                AppLog.logException(DralaViaFragment::class.java.simpleName, exp)
            }

        } else showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
    }

    /**
     * The dialog appears only when success equals 1. Any other value shows nothing.
     */
    private fun showAddToMosaicError(response: UserAppreciateResponse) {
        if (response.success == 1)
            showErrorDialog(getString(R.string.dialog_validation_error_header),
                    getString(R.string.dialog_add_tile_to_mosaic_message),
                    DialogType.DIALOG_VALIDATION_ERROR)
    }
}
