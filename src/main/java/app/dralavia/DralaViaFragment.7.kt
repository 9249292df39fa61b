package app.dralavia

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.TileDetailsAdapter
import app.base.ParentFragment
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
import app.network.ApiRequest
import com.google.gson.Gson
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.activities.MainActivity
import com.zenrovel.mosaic.models.AppreciateTileResponse
import com.zenrovel.mosaic.models.ArtistTileModel
import com.zenrovel.mosaic.models.CheckUserAppreciationResponse
import com.zenrovel.mosaic.models.CommentAddResponse
import com.zenrovel.mosaic.models.CommentGetResponse
import com.zenrovel.mosaic.models.FlagTileResponse
import com.zenrovel.mosaic.models.MosaicTileModel
import com.zenrovel.mosaic.models.TileDetailsModel
import com.zenrovel.mosaic.models.TilesRespModel
import com.zenrovel.mosaic.models.UserAppreciateResponse
import com.zenrovel.mosaic.models.UsersMosaicModel
import com.zenrovel.mosaic.models.WaterFlowRespModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.HashTagTokenizer
import com.zenrovel.mosaic.utilities.ImageFileUtils
import com.zenrovel.mosaic.utilities.PermissionHelper
import com.zenrovel.mosaic.widget.DelayAutoCompleteTextView
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Shows one tile's details and comments, and handles the tile's appreciation, flag, delete, share
 * and add-to-mosaic actions, routing each API response by the last request kind set.
 */
class DralaViaFragment : ParentFragment(), View.OnClickListener, ClickListener, ApiCallback,
        CommentActionListener, HashTagTokenizer.TokenizerListener, TileDetailsAdapter.CommentListener {
    private var adapter: TileDetailsAdapter? = null
    private var homeTile: TilesRespModel? = null
    private var waterFlowModel: WaterFlowRespModel? = null
    private var mosaicTile: MosaicTileModel? = null
    private var artistTile: ArtistTileModel? = null
    private var tileSource: LoadedTileDetails? = null

    private var apiRequest: TileDetailsApi? = null
    private var appreciateRequest: ApiRequest? = null
    private var appreciateResponse: AppreciateTileResponse? = null
    private var userAppreciateResponse: UserAppreciateResponse? = null
    private var checkAppreciationResponse: CheckUserAppreciationResponse? = null
    private var flagResponse: FlagTileResponse? = null
    private var commentResponse: CommentAddResponse? = null

    private var commentContainer: LinearLayout? = null

    private var commentInput: DelayAutoCompleteTextView? = null
    private var button: Button? = null
    private var tileImage: ImageView? = null

    private var tileType: Int = 0
    private var detailsObserver: DialogType? = null
    private var loadPending: Boolean = false
    private val LOG_TAG = "DralaViaFragment"
    private val BUY_LOGIN = 1000
    private var activity: Activity? = null
    private var handler: Handler? = null
    private var presenter: ErrorListener? = null
    private var listener: ArtistActionListener? = null
    private var layoutManager: Navigator? = null

    private var recyclerView: RecyclerView? = null
    private var comments: ArrayList<Any>? = null


    private lateinit var delayedRunnable: Runnable

    companion object {
        /**
         * Extra keys read back from the Intent results in onActivityResult.
         */
        private val KEY_CURRENT_DIALOG_ENUM = "current_dialog_enum"
        private val KEY_SHOW_FEED = "show_feed"
    }

    /**
     * presenter is set in onAttach, so calling this before the fragment is attached throws.
     */
    override fun showNotice(msg: String?) {
        presenter!!.showNotice(msg)
    }

    override fun showError(msg: String?) {
        presenter!!.showError(msg)
    }

    private fun setupRecyclerView() {
        // Needs both the comment list and the attached activity to be set, because the adapter is
        // dereferenced straight after.
        adapter = if (comments != null && activity != null) TileDetailsAdapter(activity!!, comments as ArrayList<Any>, tileType, this, this) else null
        adapter!!.setClickListener(this)
        recyclerView!!.setAdapter(adapter)
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
    }

    /**
     * Whether the tile model at the head of the list is not marked, read by tile type.
     */
    private fun isFirstItemUnmarked(): Boolean {
        // The head element's class must match tileType as mapped here (16, 19, 28, anything else),
        // or the cast throws; an empty list throws too.
        if (tileType == 16) {
            val model = comments!![0] as TilesRespModel?
            if (!model!!.isMarked) return true
        } else if (tileType == 19) {
            val model = comments!![0] as MosaicTileModel?
            if (!model!!.isMarked) return true
        } else if (tileType == 28) {
            val model = comments!![0] as ArtistTileModel?
            if (!model!!.isMarked) return true
        } else {
            val model = comments!![0] as WaterFlowRespModel?
            if (!model!!.isMarked) return true
        }
        return false
    }

    private fun clearPendingState() {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        AppLog.info(LOG_TAG, "Permission " + permissions + " Granted Result" + grantResults)
        // Only the first grant result is checked, so a request for several permissions counts as
        // granted when the first one is granted.
        when (requestCode) {
            1 -> if (grantResults != null && grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareViaMessage()
            } else {
                super.showErrorDialog(getString(R.string.dialog_validation_error_header), getString(R.string.dialog_marshmallow_permission_denied),
                        DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL)
            }
            // Codes 2 and 3 lead to the same storage follow-up.
            2 -> if (grantResults != null && grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onStoragePermissionGranted()
            } else {
                super.showErrorDialog(getString(R.string.dialog_validation_error_header), getString(R.string.dialog_marshmallow_permission_denied),
                        DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL)
            }
            3 -> if (grantResults != null && grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onStoragePermissionGranted()
            } else {
                super.showErrorDialog(getString(R.string.dialog_validation_error_header), getString(R.string.dialog_marshmallow_permission_denied),
                        DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The keyboard is hidden only while a load is pending; otherwise resuming leaves the input
        // state alone.
        if (!loadPending) return
        try {
            activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            // hideSoftInputFromWindow needs a window token, which exists only while some view
            // holds focus.
            if (activity!!.currentFocus != null) {
                activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(activity!!.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        } catch (ex: Exception) {
            AppLog.logException(LOG_TAG, ex)
        }
    }

    override fun refreshMainActivity() {
        // Only a MainActivity host is reset; any other host is left as is.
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
        // Drops the pending delayed callback so it cannot run after the fragment stops.
        if (handler != null) handler!!.removeCallbacks(delayedRunnable)
    }


    override fun handleTileAction() {
        // The order of the checks matters: mosaic tiles (type 19) win over the request kind, and
        // the home-tile broadcast only runs when no earlier branch matched.
        if (tileType == 19) {
            presenter!!.onMosaicTileAction()
        } else if (apiRequest == TileDetailsApi.TILE_DETAILS_API_TILE_MORE_FLAG) {
            presenter!!.onTileRequestAction()
        } else if (apiRequest == TileDetailsApi.TILE_DETAILS_API_TILEDATA) presenter!!.onTileRequestAction() else if (tileType == 16) {
            broadcastTileUpdate(-1, homeTile!!.tileId, true)
            presenter!!.onHomeTileAction()
        } else presenter!!.onDefaultTileAction()
    }

    override fun handlePermissionAction(value: Int) {
        // 1 asks for the runtime permissions the current dialog needs; 2 opens this app's system
        // settings page so the user can grant them by hand.
        if (value == 1) {
            try {
                val permissionHelper = if (activity != null) PermissionHelper(activity!!) else null
                if (detailsObserver === DialogType.DIALOG_RESP_MESSAGE) {
                    if (!permissionHelper?.hasSendSmsPermission()!!) {
                        permissionHelper.requestSmsAndStoragePermissions(this)
                    }
                } else if (permissionHelper != null && permissionHelper.hasReadStoragePermission()) {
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
        // Returns a local file for the tile image, or null on any failure. A copy under external
        // storage is tried first, then a cached copy, then a download.
        try {
            val tileId = getTileId()
            val imageUrl = getShareUrl()
            // The extension is everything after the first '.', e.g. "img.png" gives "png".
            val ext = imageUrl.substring(imageUrl.indexOf(".") + 1)
            try {
                val filename = "${Environment.getExternalStorageDirectory()}${ImageFileUtils.getImagePathPrefix()}$tileId.$ext"
                if (File(filename).exists()) return filename
            } catch (e: Exception) {
                AppLog.logException(LOG_TAG, e)
            }

            val url: String?
            if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_HOME) {
                url = getModelImageUrl(this)
            } else if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_MOSAIC) {
                url = mosaicTile!!.tileMediumPath
            } else if (tileSource === LoadedTileDetails.LOADED_TILE_DETAILS_ARTIST) {
                url = artistTile!!.mediumPath
            } else {
                url = waterFlowModel!!.mediumPath
            }
            if (url != null) {
                url.substring(url.indexOf(".") + 1)
                val ext = url.substring(url.indexOf(".") + 1)
                var filename = ""
                var fileTemp: String? = ""
                try {
                    filename = "m_" + tileId + "." + ext
                    fileTemp = "temp_m_" + tileId + "." + ext
                } catch (e: Exception) {
                    AppLog.logException(LOG_TAG, e)
                }

                // The cache name depends only on tileId and extension, so once a file exists it is
                // reused and never fetched again.
                val file = File(requireActivity().externalCacheDir, filename)
                val fileTempObj = File(requireActivity().externalCacheDir, fileTemp)
                // The download goes to a temp name and is renamed when complete, so a broken
                // transfer never leaves a partial file under the final name.
                if (!file.exists()) {
                    val imageUrl = URL(url)
                    val connection = imageUrl.openConnection() as HttpURLConnection
                    connection.doInput = true
                    // Connect and read each give up after 30 000 ms, and the exception then falls
                    // through to the null return.
                    connection.connectTimeout = 30 * 1000
                    connection.readTimeout = 30 * 1000
                    connection.connect()
                    val `is` = connection.inputStream
                    val out = FileOutputStream(fileTempObj)
                    // Copies in 8 KB chunks; read returns -1 at end of stream.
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
                    return file.canonicalPath
                }
            }
        } catch (e: Exception) {
            AppLog.error(LOG_TAG, "" + e)
            AppLog.logException(LOG_TAG, e)
        }

        return null
    }

    /**
     * The response is parsed by apiRequest as it stands when the callback arrives, so apiRequest
     * must name the request in flight, with only one outstanding.
     */
    override fun onApiSuccess(responseObj: Any?) {
        super.dismissProgressDialog()
        AppLog.info(LOG_TAG, "Success Response " + responseObj)
        val gson = Gson()
        if (apiRequest == TileDetailsApi.TILE_DETAILS_API_TILEDATA) {
            val response = gson.fromJson(responseObj.toString(), TileDetailsModel::class.java)
            if (response != null) handleTileDetails(response)
        } else if (apiRequest == TileDetailsApi.COMMENT_API_GETCOMMENTS) {
            val response = gson.fromJson(responseObj.toString(), CommentGetResponse::class.java)
            // Loading comments chains on: the list is built, then the user's appreciation state is
            // requested.
            addComments(response!!)
            setupRecyclerView()
            checkAppreciation()
        } else if (apiRequest == TileDetailsApi.TILE_DETAILS_API_CHECK_USER_APPRECIATION) {
            checkAppreciationResponse = gson.fromJson(responseObj.toString(), CheckUserAppreciationResponse::class.java)
            handleUserAppreciationCheck(checkAppreciationResponse)
        } else if (apiRequest == TileDetailsApi.TILE_DETAILS_API_APPRECIATION) {
            // Cached home tiles and mosaic details are cleared so their counts are fetched fresh
            // on the next load.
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

    override fun onDismiss() {
        commentInput!!.dismiss()
    }

    /**
     * Each request code pairs with one launched screen and is acted on only with RESULT_OK; any
     * exception, such as missing extras, is logged and ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            // 10010 and 10013 both return a DialogType under KEY_CURRENT_DIALOG_ENUM.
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
                reportTile(data!!.extras)
            } else if (requestCode == 10020 && resultCode == Activity.RESULT_OK) {
                deleteTile()
            } else if (requestCode == 10019 && resultCode == Activity.RESULT_OK) {
                // The boolean confirmation is turned into the same "Y"/"N" string that 10011
                // passes through.
                val extras = data!!.extras
                val showFeed = extras!!.getBoolean("show_feed_confirmation")
                sendAppreciation(if (showFeed) "Y" else "N")
            } else if (requestCode == 10021 && resultCode == Activity.RESULT_OK) {
                val extras = data!!.extras
                // Without extras nothing is added.
                if (extras != null) addTileToMosaic(extras.getString("value"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppLog.logException(LOG_TAG, e)
        }

    }

    /**
     * The host activity must implement ErrorListener, Navigator and ArtistActionListener,
     * otherwise these casts throw when the fragment attaches.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
        presenter = activity as ErrorListener
        layoutManager = activity as Navigator
        listener = activity as ArtistActionListener

    }

}
