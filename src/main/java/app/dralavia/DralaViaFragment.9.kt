package app.dralavia

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.TileCommentsAdapter
import app.base.ParentFragment
import app.codes.DialogType
import app.codes.LoadedTileDetails
import app.codes.TileDetailsApi
import app.listeners.ApiCallback
import app.listeners.ArtistActionListener
import app.listeners.ClickListener
import app.listeners.CommentActionListener
import app.listeners.ErrorListener
import app.network.SharedPrefDataSupplier
import com.android.volley.VolleyError
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.activities.MainActivity
import com.zenrovel.mosaic.models.ApprArtistModel
import com.zenrovel.mosaic.models.ArtistTileModel
import com.zenrovel.mosaic.models.CommentsTiles
import com.zenrovel.mosaic.models.MosaicTileModel
import com.zenrovel.mosaic.models.TilesRespModel
import com.zenrovel.mosaic.models.WaterFlowRespModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.HashTagTokenizer
import java.io.File
import java.util.ArrayList

class DralaViaFragment : ParentFragment(), View.OnClickListener, ClickListener, ApiCallback,
    CommentActionListener,
    HashTagTokenizer.TokenizerListener,
    TileCommentsAdapter.CommentListener {

    private var session: SharedPrefDataSupplier? = null
    private var homeTile: TilesRespModel? = null
    private var waterFlowModel: WaterFlowRespModel? = null
    private var mosaicTile: MosaicTileModel? = null
    private var artistTile: ArtistTileModel? = null
    private var tileSource: LoadedTileDetails? = null
    private var apiRequest: TileDetailsApi? = null
    private var commentCount = 0
    private var loadPending = false
    private var activity: Activity? = null
    private var handler: Handler? = null
    private var presenter: ErrorListener? = null
    private var separator = ' '
    private var listener: ArtistActionListener? = null
    private var recyclerView: RecyclerView? = null
    private var comments: ArrayList<CommentsTiles>? = null

    private val delayedRunnable = Runnable {
    }

    /**
     * Three actions (tile image, visibility text, delete icon) go to onSubscriptionRequired when
     * the subscription status is not 1, unless the walkthrough is running. Opening a tile owner's
     * or a commenter's profile is never gated.
     */
    override fun onItemClick(view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_tile_image -> when {
                session!!.inAppSubscriptionStatus != 1 &&
                        !session!!.walkthroughRunning -> presenter!!.onSubscriptionRequired()

                else -> openPinchZoom(position)
            }
            R.id.tv_tile_details_public -> when {
                session!!.inAppSubscriptionStatus != 1 &&
                        !session!!.walkthroughRunning -> presenter!!.onSubscriptionRequired()

                else -> {
                    val displayUserId: Int
                    // Any tileSource other than the three named ones, null included, reads
                    // waterFlowModel, so that model and its userId must be set in that case.
                    displayUserId = when (tileSource) {
                        LoadedTileDetails.LOADED_TILE_DETAILS_HOME -> homeTile!!.userId
                        LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC -> mosaicTile!!.userId
                        LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST -> artistTile!!.userId
                        else -> waterFlowModel!!.userId!!.toInt()
                    }

                    // Only the tile's owner gets the view-mode dialog. A click from anyone else
                    // does nothing.
                    if (displayUserId == session!!.loginUserId) {
                        showViewModeDialog(position)
                    }
                }
            }
            R.id.iv_delete_icon -> when {
                session!!.inAppSubscriptionStatus != 1 &&
                        !session!!.walkthroughRunning -> presenter!!.onSubscriptionRequired()

                else -> deleteComment(position)
            }
            R.id.iv_tile_detail_profile_image -> {
                val model = ApprArtistModel()
                model.enabled = false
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
                // position must index this comments list in the same order as the adapter rows.
                val tiles = comments!![position]
                val commentorModel = ApprArtistModel()
                commentorModel.enabled = false
                commentorModel.id = tiles.userId
                presenter!!.openArtistProfile(commentorModel)
            }
        }
    }

    /**
     * activity, presenter and listener are cleared here, so any later call that dereferences them
     * with !! throws.
     */
    override fun r1() {
        super.r1()
        activity = null
        presenter = null
        listener = null
    }

    override fun onBackPressed() {
        when (U()) {
            is MainActivity -> {
                (U() as MainActivity).showMyMosaicsAndClear()
            }
        }
    }

    fun downloadTile() {
        val photoURL = getShareUrl()

        // The extension runs from the last '.' to the end, with the dot kept, so ".../x/tile.png"
        // with tile id 42 gives "Acme_Tile_42.png". A URL with no '.' makes lastIndexOf return -1
        // and substring throw.
        val extension = photoURL.substring(photoURL.lastIndexOf("."))
        val name = "Acme_Tile_" + getTileId() + extension

        val myDir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .absolutePath + "/Acme_Gallery/"
        )

        // mkdir creates only the last directory, so the public Pictures directory must already
        // exist.
        if (!myDir.exists()) {
            myDir.mkdir()
            AppLog.debug(TAG, "dir created for first time")
        }

        val dm = n2().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadUri = Uri.parse(photoURL)
        val request = DownloadManager.Request(downloadUri)

        request.apply {
            // The download may use Wi-Fi or mobile data but not roaming. The notification shows
            // while it runs and stays after it completes. The destination is the same Acme_Gallery
            // folder built above.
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

        // enqueue returns at once and the returned id is not kept, so the only sign of the result
        // is the system notification.
        dm.enqueue(request)
    }

    /**
     * Receivers must register for action "send" with LocalBroadcastManager and read these extra
     * keys. isFrom_mosaic is always false from this screen. activity must still be set, that is,
     * this must run before r1.
     */
    fun broadcastTileUpdate(currentCommentCount: Int, currentTileId: Int, isTileDelete: Boolean) {
        val intent = Intent("send")
        intent.putExtra("isFrom_mosaic", false)
        intent.putExtra("current_tile_id", currentTileId)
        intent.putExtra("is_tile_delete", isTileDelete)
        intent.putExtra("current_comment_count", currentCommentCount)
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
        AppLog.verbose(TAG, "Local Broadcast Sent:::")
    }

    /**
     * The tokenizer reads back the last trigger character it reported through getTriggerChar.
     * Until then it is a space.
     */
    override fun onTriggerChar(trigger: Char) {
        this.separator = trigger
    }

    override fun getTriggerChar(): Char {
        return this.separator
    }

    /**
     * Handler() binds to the calling thread's Looper. Becoming hidden clears loadPending but
     * leaves an already-posted delayedRunnable in place.
     */
    override fun y2(visible: Boolean) {
        super.y2(visible)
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
     * The failure is routed by apiRequest, so it must be set to the request's type before each
     * call. A null value shows nothing.
     */
    override fun onErrorResponse(error: VolleyError) {
        super.M2()
        AppLog.error(TAG, "Request Error $error")

        when (apiRequest) {
            // A failed tile-data load still builds the list, without a dialog.
            TileDetailsApi.TILE_DETAILS_API_TILEDATA -> {
                setupRecyclerView()
            }

            TileDetailsApi.COMMENT_API_GETCOMMENTS -> {
                super.showErrorDialog(
                    header = F0(R.string.dialog_validation_error_header),
                    message = y0().getString(R.string.dialog_error_common_error_message),
                    count = DialogType.DIALOG_VALIDATION_ERROR
                )
            }

            // A failed appreciation check fails silently.
            TileDetailsApi.TILE_DETAILS_API_CHECK_USER_APPRECIATION -> {

            }

            TileDetailsApi.TILE_DETAILS_API_APPRECIATION -> {
                super.showErrorDialog(
                    header = F0(R.string.dialog_validation_error_header),
                    message = y0().getString(R.string.dialog_message_appr_error),
                    count = DialogType.DIALOG_VALIDATION_ERROR
                )
            }

            TileDetailsApi.TILE_DETAILS_API_USER_APPRECIATION -> {
                super.showErrorDialog(
                    header = F0(R.string.dialog_validation_error_header),
                    message = y0().getString(R.string.dialog_message_appr_error),
                    count = DialogType.DIALOG_VALIDATION_ERROR
                )
            }

            TileDetailsApi.TILE_DETAILS_API_TILE_VIEW_MODE -> {
                super.showErrorDialog(
                    header = F0(R.string.dialog_validation_error_header),
                    message = y0().getString(R.string.dialog_error_common_error_message),
                    count = DialogType.DIALOG_VALIDATION_ERROR
                )
            }

            TileDetailsApi.COMMENT_API_DELETE -> {
                super.showErrorDialog(
                    header = F0(R.string.dialog_validation_error_header),
                    message = y0().getString(R.string.dialog_message_comment_delete_error),
                    count = DialogType.DIALOG_VALIDATION_ERROR
                )
            }

            TileDetailsApi.TILE_DETAILS_API_TILE_MORE_FLAG -> {
                super.showErrorDialog(
                    header = F0(R.string.dialog_validation_error_header),
                    message = y0().getString(R.string.dialog_message_flag_failed),
                    count = DialogType.DIALOG_VALIDATION_ERROR
                )
            }

            TileDetailsApi.COMMENT_API_ADDCOMMENT -> {
                super.showErrorDialog(
                    header = F0(R.string.dialog_validation_error_header),
                    message = y0().getString(R.string.dialog_error_common_error_message),
                    count = DialogType.DIALOG_VALIDATION_ERROR
                )
            }

            TileDetailsApi.TILE_DETAILS_API_TILE_DELETE -> {
                super.showErrorDialog(
                    header = F0(R.string.dialog_validation_error_header),
                    message = y0().getString(R.string.dialog_error_common_error_message),
                    count = DialogType.DIALOG_VALIDATION_ERROR
                )
            }
        }
    }

    companion object {
        private const val TAG = "DralaViaFragment"
    }
}
