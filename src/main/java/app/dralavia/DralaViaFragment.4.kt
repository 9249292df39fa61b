package app.dralavia

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.adapters.TileCommentsAdapter
import app.base.ParentFragment
import app.codes.DialogType
import app.codes.LoadedTileDetails
import app.codes.TileDetailsApi
import app.listeners.ApiCallback
import app.listeners.ClickListener
import app.listeners.CommentActionListener
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.requests.AppreciationRequest
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.ArtistTileModel
import com.zenrovel.mosaic.models.MosaicTileModel
import com.zenrovel.mosaic.models.TilesRespModel
import com.zenrovel.mosaic.models.UserAppreciateResponse
import com.zenrovel.mosaic.models.WaterFlowRespModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.HashTagTokenizer
import com.zenrovel.mosaic.widget.DelayAutoCompleteTextView
import java.util.ArrayList

public class DralaViaFragment : ParentFragment(), View.OnClickListener, ClickListener,
    ApiCallback, CommentActionListener, HashTagTokenizer.TokenizerListener,
    TileCommentsAdapter.CommentListener {

    private var activity: Activity? = null

    /**
     * Copied into the matching model's viewMode after a successful appreciation.
     */
    private var APPRECIATION_VALUE: String? = null

    private var apiClient: VolleyHandler? = null
    private var apiRequest: TileDetailsApi? = null

    private var session: SharedPrefDataSupplier? = null

    //Widgets
    private var recyclerView: androidx.recyclerview.widget.RecyclerView? = null
    private var commentInput: DelayAutoCompleteTextView? = null
    private var moreOptionsView: ImageView? = null
    private var appreciateButton: ImageView? = null
    private var tileImage: ImageView? = null

    //Model data
    private var tileType: Int = 0
    private var adapter: TileCommentsAdapter? = null
    /**
     * Holds mixed model types; buildShareText expects entry 0 to be the tile model for tileType.
     */
    private var comments: ArrayList<Any>? = null
    private var mosaicTile: MosaicTileModel? = null
    private var artistTile: ArtistTileModel? = null
    private var homeTile: TilesRespModel? = null
    private var waterFlowModel: WaterFlowRespModel? = null

    //States
    private var userAppreciated: Boolean = false

    //Parent Source
    private var tileSource: LoadedTileDetails? = null

    //Appreciation
    private var appreciationRequest: AppreciationRequest? = null
    private var isLoadPending: Boolean = false

    /**
     * Only success == 1 counts as saved; a null response does nothing at all, not even an error
     * dialog.
     */
    private fun onAppreciateResponse(resp: UserAppreciateResponse?) {
        if (null != resp && resp.success == 1) {
            when {
                // On success only the model matching tileSource gets the new viewMode; anything
                // unmatched falls through to the water-flow model.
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
            // Only the exact message "appr_error" selects the specific text; any other failure
            // message gets the generic one.
            if (resp!!.message == "appr_error") {
                errorMessage = getString(R.string.dialog_message_appr_error)
            } else {
                errorMessage = getString(R.string.dialog_error_common_error_message)
            }

            super.showErrorDialog(getString(R.string.dialog_validation_error_header),
                errorMessage, DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    private fun showViewModeDialog(anchorTileId: Int) {
        val bundle = Bundle()
        // The dialog reads its type from this key; header and message stay empty for this type.
        bundle.putSerializable("current_dialog_enum", DialogType.DIALOG_TILE_DETAILS_VIEW_MODE)
        bundle.putString("current_dialog_message", "")
        bundle.putString("current_dialog_header", "")
        showDialog(bundle, CHOOSE_VIEW_MODE_DIALOG)
    }

    /**
     * A success response changes the button only for the two known messages; any other message
     * leaves state and icon as they were.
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

    private fun sendAppreciation(message: String?) {
        // The progress dialog is shown only when a request will really be sent; offline, only the
        // network error dialog appears.
        if (super.isNetworkAvailable(activity)) {
            super.showProgressDialog(activity,
                resources.getString(R.string.progress_dialog_loading_message))

            appreciationRequest = AppreciationRequest()
            var tileId = 0

            when {
                tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_HOME -> tileId = homeTile!!.userId
                tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC -> tileId = mosaicTile!!.userId
                tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST -> tileId = artistTile!!.userId
                else -> tileId = Integer.parseInt(waterFlowModel!!.userId!!)
            }
            appreciationRequest!!.setTileId(tileId)
            appreciationRequest!!.setMessage(message)

            val gson = GsonBuilder()
            // Gson uses the request's field names as the JSON keys of the posted body.
            val apprJson = gson.create().toJson(appreciationRequest,
                AppreciationRequest::class.java)
            // One field holds the request kind, so starting any other request before this one
            // answers overwrites it.
            apiRequest = TileDetailsApi.TILE_DETAILS_API_USER_APPRECIATION
            apiClient!!.post("https://tiles.example/api/user/userAppreciation",
                apprJson, session!!.loginUserSessionKey)
        } else {
            //Network not available, show error dialog.
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    private fun openPinchZoom(clickedIndex: Int) {
        val bundle = Bundle()
        bundle.putSerializable("current_dialog_enum", DialogType.DIALOG_PINCH_ZOOM)
        bundle.putString("current_dialog_message", "")
        bundle.putString("current_dialog_header", "")

        // Each branch dereferences both paths with !!, so a tile missing either image size throws
        // instead of opening the dialog.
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

        val frag = CommonDialogFragment()
        frag.setArguments(bundle)
        val transaction = parentFragmentManager.beginTransaction()
        transaction.add(frag, "")
        // commit() runs asynchronously and throws IllegalStateException if called after the
        // fragment manager has saved its state.
        transaction.commit()
    }

    private fun setButtonsEnabled(isEnabled: Boolean) {
        if (isEnabled) {
            moreOptionsView!!.isEnabled = false
            appreciateButton!!.isEnabled = false
            // Background alpha runs 0 to 255; 50 dims the icon to about a fifth of full opacity.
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
     * The four comment loaders differ only in model type; all tag the request as
     * COMMENT_API_GETCOMMENTS and key the URL by tileId.
     */
    private fun requestArtistComments(tileMosaic: ArtistTileModel?) {
        if (super.isNetworkAvailable(activity)) {
            apiRequest = TileDetailsApi.COMMENT_API_GETCOMMENTS
            apiClient!!.get("https://tiles.example/api/tiles/getComments/" + tileMosaic!!.tileId,
                null, session!!.loginUserSessionKey)
        } else {
            //Network not available, show dialog for the same.
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Queries by the tile owner's user id, not by tile id, and chooses the model from tileSource
     * the same way as getTileId.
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
            apiClient!!.get("https://tiles.example/api/user/checkappreciation/" +
                tileUserId, null, session!!.loginUserSessionKey)
        } else {
            //Network not available, show dialog for the same.
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    private fun requestTileComments(tileMosaic: TilesRespModel?) {
        if (super.isNetworkAvailable(activity)) {
            apiRequest = TileDetailsApi.COMMENT_API_GETCOMMENTS
            apiClient!!.get("https://tiles.example/api/tiles/getComments/" + tileMosaic!!.tileId,
                null, session!!.loginUserSessionKey)
        } else {
            //Network not available, show dialog for the same.
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Any tileSource other than home, mosaic or artist is read from the water-flow model, which
     * must then be non-null.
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
     * Returns the large image path of whichever model tileSource selects.
     */
    private fun getShareUrl(): String {
        if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_HOME)
            // Yields the lambda's string form, not the path it would return.
            return { homeTile!!.largeImagePath!! }.toString()
        else if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC)
            return mosaicTile!!.tileLargeImagePath!!
        else if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST)
            return artistTile!!.largeImagePath!!
        else
            return waterFlowModel!!.largeImagePath!!
    }

    private fun requestMosaicComments(tileMosaic: MosaicTileModel?) {
        if (super.isNetworkAvailable(activity)) {
            apiRequest = TileDetailsApi.COMMENT_API_GETCOMMENTS
            apiClient!!.get("https://tiles.example/api/tiles/getComments/" + tileMosaic!!.tileId,
                null, session!!.loginUserSessionKey)
        } else {
            //Network not available, show dialog for the same.
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Unlike sendAppreciation, the progress dialog here carries an empty message.
     */
    private fun requestMosaicList() {
        if (super.isNetworkAvailable(activity)) {
            super.showProgressDialog(activity, "")
            apiRequest = TileDetailsApi.TILE_DETAILS_API_GET_MOSAIC_LIST
            apiClient!!.get("https://tiles.example/api/mosaic/getusersmosaicsnamelist",
                null, session!!.loginUserSessionKey)
        } else {
            //Network not available, show dialog for the same.
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Starts from the fixed share string and appends a creator line taken from the first entry of
     * comments.
     */
    private fun buildShareText(): String {
        var shareText = getString(R.string.send_via_zenrovel_txt)
        try {
            //Append the creator name, or else the mosaic name, of the first tile.
            var mosaicNameText = ""
            // tileType decides which model class the first list entry is cast to; a mismatch
            // throws ClassCastException and lands in the catch below.
            when (tileType) {
                TILE_TYPE_HOME -> {
                    // Reads entry 0 of comments, which must hold the tile model; an empty list
                    // throws IndexOutOfBoundsException.
                    val homeTile = comments!![0] as TilesRespModel?
                    if (isNotEmpty(homeTile!!.creatorsName)) {
                        // trimIndent drops the blank first and last lines and strips the
                        // five-space indent, so this appends "\n\nCreated by <name>", two line
                        // breaks before the name.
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
            // Returning from finally means a failed cast or an empty list is only logged, and the
            // base share text comes back without a creator line.
            return shareText
        }
    }

    private fun requestWaterFlowComments(tileMosaic: WaterFlowRespModel?) {
        if (super.isNetworkAvailable(activity)) {
            apiRequest = TileDetailsApi.COMMENT_API_GETCOMMENTS
            apiClient!!.get("https://tiles.example/api/tiles/getComments/" + tileMosaic!!.tileId,
                null, session!!.loginUserSessionKey)
        } else {
            //Network not available, show dialog for the same.
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    companion object {

        private const val TAG = "DralaViaFragment"

        /**
         * tileType is compared against these in buildShareText; any other value takes the
         * water-flow branch.
         */
        private const val TILE_TYPE_HOME = 16
        private const val TILE_TYPE_MOSAIC = 19
        private const val TILE_TYPE_ARTIST = 28

        /**
         * Passed to showDialog to identify the view-mode dialog.
         */
        private const val CHOOSE_VIEW_MODE_DIALOG = 10012
    }
}
