package app.dralavia

import adapters.TileCommentsAdapter
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.base.ParentFragment
import app.codes.DialogType
import app.codes.LoadedTileDetails
import app.codes.TileDetailsApi
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.ArtistTileModel
import com.zenrovel.mosaic.models.CommentGetResponse
import com.zenrovel.mosaic.models.MosaicTileModel
import com.zenrovel.mosaic.models.TileDetailsModel
import com.zenrovel.mosaic.models.TilesRespModel
import com.zenrovel.mosaic.models.UsersMosaicListModel
import com.zenrovel.mosaic.models.UsersMosaicModel
import com.zenrovel.mosaic.models.WaterFlowRespModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.HashTagTokenizer
import com.zenrovel.mosaic.widget.DelayAutoCompleteTextView
import java.io.FileNotFoundException
import listeners.ApiCallback
import listeners.ClickListener
import listeners.CommentActionListener
import listeners.ErrorListener
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import requests.TileAddRequest
import requests.TileFlagRequest

/**
 * Tile detail screen. The tile can come from one of four models, and `tileSource` or `tileType`
 * decides which one is read. Only the model for the current source needs to be non-null.
 */
class DralaViaFragment: ParentFragment(), View.OnClickListener, ClickListener, ApiCallback, CommentActionListener,
                          HashTagTokenizer.TokenizerListener,
                          TileCommentsAdapter.CommentListener
{
    // Holds mixed item types. `handleTileDetails` appends the tile model itself, and `addComments`
    // appends each comment model. Order of insertion is list order.
    private var comments: ArrayList<Any>? = null

    private var loadPending = false

    private var flagRequest: TileFlagRequest? = null

    private var activity: Activity? = null

    private var commentInput: DelayAutoCompleteTextView? = null

    private var homeTile: TilesRespModel? = null

    private var waterFlowModel: WaterFlowRespModel? = null

    private var mosaicTile: MosaicTileModel? = null

    private var artistTile: ArtistTileModel? = null

    private var presenter: ErrorListener? = null

    private var mosaicList: List<UsersMosaicListModel>? = null

    private var apiClient: VolleyHandler? = null

    private var tileType = 0

    // Records which request was sent last. It is set just before each call goes out, so a second
    // request overwrites the marker of the first.
    private var apiRequest: TileDetailsApi? = null

    private var tileSource: LoadedTileDetails? = null

    private var session: SharedPrefDataSupplier? = null

    private var recyclerView: RecyclerView? = null

    private var tileImage: ImageView? = null

    private val selectedItems = ArrayList<Any>()

    // Finds the first mosaic whose name matches, ignoring case, and adds the current tile to it.
    // If no name matches, nothing is sent and no dialog is shown. A null `mosaicList` or tile
    // model throws, and the catch below logs it.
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
                        // A null `tileSource` falls into the else branch, so `waterFlowModel` must
                        // be set in that case.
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
                        // Set before `post`, so the marker already names this call when the
                        // request is in flight.
                        apiRequest = TileDetailsApi.TILE_DETAILS_API_ADD_TILE_TO_MOSAIC
                        apiClient!!.post("https://tiles-api.example/api/mosaic/addatiletomosaic", postData,
                                session!!.loginUserSessionKey)
                    }
                    else
                    {
                        showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
                    }
                    // Stops after the first match, so duplicate names never cause a second add.
                    break
                }
            }
        }
        catch (ex: Exception)
        {
            AppLog.logException(TAG, ex)
        }
    }

    // Appends only when `success` converts to 1 and the list is present. Any other response leaves
    // `comments` unchanged and shows no error. `comments` must already be initialised.
    private fun addComments(commentsModel: CommentGetResponse)
    {
        if (commentsModel.success?.toInt() == 1 && commentsModel.comments != null)
        {
            for (commentModel in commentsModel.comments!!)
            {
                comments!!.add(commentModel)
            }
        }
    }

    private fun clearSearch()
    {
        sendEmail("")
    }

    // Bundle keys and request code 1000 are what the dialog host reads back. Changing either here
    // means changing it there too.
    private fun showHomeFlagDialog()
    {
        val bundle = Bundle()
        bundle.putSerializable("current_dialog_enum", DialogType.DIALOG_HOME_FLAG)
        bundle.putString("current_dialog_message", "")
        bundle.putString("current_dialog_header", "")
        showDialog(bundle, 1000)
    }

    // Only `FileNotFoundException` is caught. Any other exception from `shareImage` propagates to
    // the caller.
    private fun shareToFacebook()
    {
        try
        {
            shareImage("face")
        }
        catch (e: FileNotFoundException)
        {
            AppLog.logException(TAG, e)
        }
    }

    // Sends a flag report for the current tile. The bundle must carry "flag" and "comment". A null
    // bundle only logs a warning, and no progress dialog is shown in that case.
    private fun reportTile(bundle: Bundle?)
    {
        try
        {
            if (isNetworkAvailable(activity))
            {
                if (bundle != null)
                {
                    // The progress dialog is shown only once the bundle is known to be present.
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
                            // The water-flow model keeps `userId` as a String (see
                            // `handleTileDetails`), so it is parsed back here. A non-numeric value
                            // throws and is logged by the catch below.
                            userId = waterFlowModel!!.userId!!.toInt()
                        }
                    }
                    flagRequest!!.tileId = tileId
                    flagRequest!!.userId = userId
                    flagRequest!!.flag = bundle.getString("flag")
                    flagRequest!!.comment = bundle.getString("comment")
                    // "T" is sent as a fixed type for every tile report made from this screen.
                    flagRequest!!.type = "T"
                    //request model
                    val requestData = GsonBuilder().create().toJson(flagRequest, TileFlagRequest::class.java)
                    apiRequest = TileDetailsApi.TILE_DETAILS_API_TILE_MORE_FLAG
                    apiClient!!.post("https://tiles-api.example/api/tiles/reportFlagTile", requestData,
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
            shareImage("insta")
        }
        catch (e: FileNotFoundException)
        {
            AppLog.logException(TAG, e)
        }
    }

    // Mosaic list response. Both a non-1 `success` and an empty or null list show the same
    // validation dialog. The spinner appears only when at least one mosaic exists.
    private fun handleMosaicList(mosaicModel: UsersMosaicModel)
    {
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
            shareImage("pinterest")
        }
        catch (e: FileNotFoundException)
        {
            AppLog.logException(TAG, e)
        }
    }

    // No try/catch here. A null model for the current `tileSource` throws out of this method.
    private fun deleteTile()
    {
        if (isNetworkAvailable(this.activity))
        {
            apiRequest = TileDetailsApi.TILE_DETAILS_API_TILE_DELETE
            showProgressDialog(this.activity, getString(R.string.progress_dialog_loading_message))
            // The tile id is taken from whichever model matches `tileSource`, the same way as in
            // `addTileToMosaic` and `reportTile`.
            val tileId: Int
            when (tileSource)
            {
                LoadedTileDetails.LOADED_TILE_DETAILS_HOME -> tileId = homeTile!!.tileId
                LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC -> tileId = mosaicTile!!.tileId!!
                LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST -> tileId = artistTile!!.tileId!!
                else -> tileId = waterFlowModel!!.tileId!!
            }
            // The session key is forced non-null here, unlike the other requests, so a missing key
            // throws before any request is made.
            apiClient!!.delete("https://tiles-api.example/api/tiles/deletetile/" + tileId, null, session!!.loginUserSessionKey!!)
        }
        else
        {
            showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    private fun loadTileDetails(tileId: Int)
    {
        if (isNetworkAvailable(this.activity))
        {
            apiRequest = TileDetailsApi.TILE_DETAILS_API_TILEDATA
            showProgressDialog(this.activity, this.resources.getString(R.string.progress_dialog_loading_message))
            // Path segments are the tile id, then the login user id, then the fixed "tl" suffix.
            apiClient!!.get("https://tiles-api.example/api/tiles/gettiledetails/" + tileId + "/" + session!!.loginUserId + "/tl", null, session!!.loginUserSessionKey)
        }
        else
        {
            showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    // Merges fetched details into the model selected by `tileType`, not by `tileSource`. The two
    // must agree, or a null model throws. Each branch appends that model to `comments` and then
    // redraws.
    private fun handleTileDetails(tileDetailsModel: TileDetailsModel?)
    {
        if (tileDetailsModel != null && tileDetailsModel.success == 1)
        {
            // With `success` equal to 1 but no `tileDetails`, nothing is added and `onLoadFailed`
            // is not called.
            if (tileDetailsModel.tileDetails != null)
            {
                if (tileType == 16)
                {
                    homeTile!!.mosaicName = tileDetailsModel.tileDetails!!.mosaicName
                    homeTile!!.apprId = tileDetailsModel.tileDetails!!.apprId
                    homeTile!!.permissionType = tileDetailsModel.tileDetails!!.permissionType
                    homeTile!!.creatorsName = tileDetailsModel.tileDetails!!.creatorsName
                    homeTile!!.accountStatus = tileDetailsModel.tileDetails!!.accountStatus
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
                    waterFlowModel!!.success = tileDetailsModel.tileDetails!!.success
                    waterFlowModel!!.tileId = tileDetailsModel.tileDetails!!.tileId
                    waterFlowModel!!.tileName = tileDetailsModel.tileDetails!!.tileName
                    waterFlowModel!!.apprCount = tileDetailsModel.tileDetails!!.apprCount
                    waterFlowModel!!.totalTileCount = tileDetailsModel.tileDetails!!.totalTileCount
                    waterFlowModel!!.largeImagePath = tileDetailsModel.tileDetails!!.largeImagePath
                    waterFlowModel!!.thumbPath = tileDetailsModel.tileDetails!!.thumbPath
                    waterFlowModel!!.mediumPath = tileDetailsModel.tileDetails!!.mediumPath
                    waterFlowModel!!.color = tileDetailsModel.tileDetails!!.color
                    waterFlowModel!!.surface = tileDetailsModel.tileDetails!!.ink
                    waterFlowModel!!.tileType = tileDetailsModel.tileDetails!!.tileType
                    waterFlowModel!!.description = tileDetailsModel.tileDetails!!.description
                    // Both values are stored as strings on this model. For example, user id 42
                    // becomes "42", and `reportTile` parses it back.
                    waterFlowModel!!.userId = tileDetailsModel.tileDetails!!.userId.toString()
                    waterFlowModel!!.userName = tileDetailsModel.tileDetails!!.userName
                    waterFlowModel!!.mosaicName = tileDetailsModel.tileDetails!!.mosaicName
                    waterFlowModel!!.userImage = tileDetailsModel.tileDetails!!.userImage
                    waterFlowModel!!.commentCount = tileDetailsModel.tileDetails!!.commentCount.toString()
                    waterFlowModel!!.city = tileDetailsModel.tileDetails!!.city
                    waterFlowModel!!.createdDate = tileDetailsModel.tileDetails!!.createdDate
                    waterFlowModel!!.modifiedDate = tileDetailsModel.tileDetails!!.modifiedDate
                    waterFlowModel!!.code = tileDetailsModel.tileDetails!!.responseCode
                    waterFlowModel!!.message = tileDetailsModel.tileDetails!!.message
                    waterFlowModel!!.apprId = tileDetailsModel.tileDetails!!.apprId
                    waterFlowModel!!.viewMode = tileDetailsModel.tileDetails!!.viewMode
                    waterFlowModel!!.permissionType = tileDetailsModel.tileDetails!!.permissionType
                    waterFlowModel!!.permissionType = tileDetailsModel.tileDetails!!.permissionType
                    waterFlowModel!!.mosaicName = tileDetailsModel.tileDetails!!.mosaicName
                    waterFlowModel!!.creatorsName = tileDetailsModel.tileDetails!!.creatorsName
                    waterFlowModel!!.accountStatus = tileDetailsModel.tileDetails!!.accountStatus
                    comments!!.add(waterFlowModel!!)
                    refreshDetails(false)
                }
            }
        }
        else
        {
            // Reached on a null response or when `success` is not 1. `presenter` must be set by
            // then.
            presenter!!.onLoadFailed()
        }
    }

    companion object
    {
        private const val TAG = "DralaViaFragment"
    }
}
