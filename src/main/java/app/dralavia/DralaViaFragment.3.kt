package app.dralavia

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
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
import app.network.VolleyHandler
import app.requests.AppreciateTileRequest
import app.requests.TileViewModeRequest
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.AppreciateTileResponse
import com.zenrovel.mosaic.models.ArtistTileModel
import com.zenrovel.mosaic.models.CheckUserAppreciationResponse
import com.zenrovel.mosaic.models.CommentAddResponse
import com.zenrovel.mosaic.models.FlagTileResponse
import com.zenrovel.mosaic.models.MessageModel
import com.zenrovel.mosaic.models.MosaicTileModel
import com.zenrovel.mosaic.models.TilesRespModel
import com.zenrovel.mosaic.models.UserAppreciateResponse
import com.zenrovel.mosaic.models.UsersMosaicListModel
import com.zenrovel.mosaic.models.WaterFlowRespModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.HashTagTokenizer
import com.zenrovel.mosaic.widget.DelayAutoCompleteTextView

/**
 * Tile detail screen: shows one tile loaded from one of four sources, and handles appreciation,
 * view mode, sharing, flagging, messaging and comment removal.
 */
class DralaViaFragment : ParentFragment(), View.OnClickListener, ClickListener, ApiCallback,
    CommentActionListener, HashTagTokenizer.TokenizerListener, TileCommentsAdapter.CommentListener {

    private var apiClient: VolleyHandler? = null
    private var session: SharedPrefDataSupplier? = null
    private var adapter: TileCommentsAdapter? = null

    /**
     * Only the model matching tileSource is read. Home, mosaic and artist each have their own
     * model; any other source, null included, reads waterFlowModel.
     */
    private var homeTile: TilesRespModel? = null
    private var waterFlowModel: WaterFlowRespModel? = null
    private var mosaicTile: MosaicTileModel? = null
    private var artistTile: ArtistTileModel? = null
    private var tileSource: LoadedTileDetails? = null

    /**
     * Holds the view mode most recently sent by requestViewMode, even before its response arrives.
     */
    private var appreciationValue: String? = null

    /**
     * Tags which request is awaiting a response. It is set just before each call is sent.
     */
    private var apiRequest: TileDetailsApi? = null
    private var appreciateRequest: AppreciateTileRequest? = null
    private var shareRequest: TileViewModeRequest? = null

    private var appreciateTileView: ImageView? = null
    private var appreciateButton: ImageView? = null
    private var moreOptionsView: ImageView? = null

    private var tileCaption: DelayAutoCompleteTextView? = null
    private var iconView: ImageView? = null

    /**
     * Value 16 makes a successful comment response broadcast the updated comment count for
     * homeTile.
     */
    private var tileType = 0

    /**
     * List index removed from comments when a comment response succeeds. It must be a valid index
     * at that time, or removeAt throws.
     */
    private var commentPosition = 0

    private var userAppreciated = false
    /**
     * Set when a save to file starts, so repeated save choices do not start a second download
     * while this stays true.
     */
    private var isRefreshing = false

    /**
     * Records the last share or save action chosen from the dialog.
     */
    private var detailsObserver: DialogType? = null

    private var loadPending = false

    private var mosaicList: List<UsersMosaicListModel>? = null

    private var activity: Activity? = null
    private var presenter: ErrorListener? = null
    private var listener: ArtistActionListener? = null
    private var recyclerView: RecyclerView? = null
    private var comments: ArrayList<Any>? = null


    /**
     * method showMoreDialog
     * This method is used to show more options available for the image.
     */
    private fun showMoreDialog() { // Prepare the dialog data
        // Uses request code 10013, the same code as the share dialog.
        val args = Bundle()

        // Set the dialog parameters
        args.putSerializable("current_dialog_enum", DialogType.DIALOG_TILE_DETAILS_MORE)
        args.putString("current_dialog_message", "")
        args.putString("current_dialog_header", "")
        // The dialog treats a disabled more-options view as an account-deleted state.
        // moreOptionsView must already be bound here.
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
        // A null response returns with no dialog. A non-null failure shows an error first.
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
            // The model updated follows tileSource. Mosaic tiles track appreciation in `enabled`,
            // the others in `selected`.
            if (tileSource == LoadedTileDetails.LOADED_TILE_DETAILS_HOME) {
                // Update the data
                homeTile!!.apprId = 1
                homeTile!!.selected = true
            } else if (tileSource == LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC) {
                // Update the data
                mosaicTile!!.apprId = 1
                mosaicTile!!.enabled = true
            } else if (tileSource == LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST) {
                // Update the data
                artistTile!!.apprId = 1
                artistTile!!.selected = true
            } else { // Update the data
                waterFlowModel!!.apprId = 1
                waterFlowModel!!.selected = true
            } // Show the appreciated icon
            // Matching is exact and case-sensitive. A success with any other message changes
            // neither the model nor the icon.
            appreciateTileView!!.setBackgroundResource(R.drawable.appreciate_tile_active)
        } else if (message == "unappr_Succss") {
            if (tileSource == LoadedTileDetails.LOADED_TILE_DETAILS_HOME) {
                // Update the data
                homeTile!!.apprId = 0
                homeTile!!.selected = false
            } else if (tileSource == LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC) {
                // Update the data
                mosaicTile!!.apprId = 0
                mosaicTile!!.enabled = false
            } else if (tileSource == LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST) {
                // Update the data
                artistTile!!.apprId = 0
                artistTile!!.selected = false
            } else { // Update the data
                waterFlowModel!!.apprId = 0
                waterFlowModel!!.selected = false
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
        // Throws if mosaicList was never set. Entries with a null name are skipped, so dialog
        // positions match mosaicList positions only when no name is null.
        for (model in this.mosaicList!!) {
            model.mosaicName?.let { mosaicList.add(it) }
        }

        // Prepare the dialog data
        val args = Bundle()

        // Set the dialog parameters
        args.putSerializable("current_dialog_enum", DialogType.DIALOG_SPINNER_LIST)
        args.putString("current_dialog_message", "")
        args.putString("current_dialog_header", "")
        // The cast holds because the list was created as an ArrayList above.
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
            if (response != null) {
                // Both branches give the same appreciation error text, whatever the failure
                // message.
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
        if (!TextUtils.isEmpty(response.appreciated) && response.appreciated == "Y" && !isTileDataMissing()) {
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
            // Counts after the removal. For example, 3 comments minus 1 gives 2 and lastId 1; an
            // emptied list gives -1.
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
        // Any exception in these branches, such as a missing model behind a !!, is logged and
        // dropped. The user sees no error.
        try {
            // Check the response
            when (response) {
                DialogType.DIALOG_RESP_FACEBOOK -> { // Initiate sharing
                    // Recorded before the share call, so the choice stays stored even if sharing
                    // throws.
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

                DialogType.DIALOG_RESP_SMS -> { // Check whether device sim is ready or not
                    // SMS does not set detailsObserver. With no activity or no ready SIM, it shows
                    // an error instead.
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
                    clearSearch()
                }

                DialogType.DIALOG_RESP_SAVE_TO_FILE -> { // Check whether a save is already in progress
                    // Ignored while a save is already marked in progress.
                    if (!isRefreshing) {
                        // Update refresh state
                        isRefreshing = true

                        // Initiate sharing
                        detailsObserver = DialogType.DIALOG_RESP_SAVE_TO_FILE

                        // Download the tile
                        downloadTile()
                    }
                }

                DialogType.DIALOG_RESP_FLAG -> {
                    // Validate whether user is associated with in app subscription or not
                    if (session!!.inAppSubscriptionStatus != 1 && !session!!.walkthroughRunning) {
                        // Show the flag restricted data
                        presenter!!.onError()
                        return
                    }

                    // Show the flag reason
                    showHomeFlagDialog()
                }

                DialogType.DIALOG_RESP_MESSAGE -> {
                    val fromId: Int
                    val fromName: String
                    var mosaicName: String? = null

                    // Validate tile source
                    if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_HOME) {
                        fromId = homeTile!!.userId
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
                        // The waterflow user id must be non-null and convert with toInt(). A
                        // failure is caught above.
                        fromId = waterFlowModel!!.userId!!.toInt()

                        // Prepare mosaic name
                        mosaicName = waterFlowModel!!.mosaicName
                    }

                    // Prepare message data
                    val model = MessageModel()

                    // Set message model data
                    model.messageId = fromId
                    model.fromFirstName = fromName
                    // Left at the model's default when the source has no mosaic name.
                    if (mosaicName != null) {
                        model.fromMosaicName = mosaicName
                    }

                    // Navigate to message section
                    listener!!.onMessage(model)
                }

                else -> {}
            }
        } catch (e: Exception) { // Printing error
            AppLog.logger("DralaViaFragment", e)
        }
    }

    /**
     * method handleFlagResponse
     * This method is used to handle flag response
     *
     * @param response response to handle
     */
    private fun handleFlagResponse(response: FlagTileResponse?) {
        var message: String

        // Check the response
        if (response != null) {
            // Comparison is case-sensitive. "flag_success" is the only success, while
            // "flag_Success" shows the admin re-approved text as an error.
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
                // The remaining codes each map to their own text. Any unknown code falls back to
                // the flag-failed text.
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
        // With no network, nothing is sent and only the network error dialog shows.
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
            // The tile id follows the same source rule as the models above. The chosen model and
            // its tileId must be non-null, or this throws before the request is sent.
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
                "https://tiles.example/api/tiles/appreciateTile",
                requestJson!!,
                session!!.loginUserSessionKey
            )
        } else { // Show network connectivity error
            // The dialog type alone selects the network error layout.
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
            // A null response returns silently. A non-null failure shows the common error text.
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
            appreciationValue = viewMode

            // Show the loading indicator
            showProgressDialog(
                activity,
                requireContext().getString(R.string.progress_dialog_loading_message)
            )

            // Set the API ID
            apiRequest = TileDetailsApi.TILE_DETAILS_API_TILE_VIEW_MODE

            // Generate request model
            shareRequest = TileViewModeRequest()

            // Same source-to-tile-id rule as requestAppreciation. The chosen model must carry a
            // non-null tileId.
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
            // viewMode is sent as given, null included, since the parameter allows null.
            shareRequest!!.viewMode = viewMode

            // Convert to request string
            val request = GsonBuilder().create().toJson(shareRequest, TileViewModeRequest::class.java)

            // Get session value
            val sessionKey = session!!.loginUserSessionKey

            // Send the view mode update request
            apiClient!!.put("https://tiles.example/api/tiles/tileviewmode", request!!, sessionKey!!)
        } else { // Show network connectivity error
            // The progress dialog is not shown and appreciationValue is not updated when offline.
            showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    companion object
}
