package app.dralavia

import android.app.Activity
import android.os.Handler
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.adapters.AutoCompleteAdapter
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
import app.listeners.Navigator
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.requests.AppreciateRequest
import app.requests.AppreciationRequest
import app.requests.CommentRequest
import app.requests.ShareRequest
import app.requests.TileFlagRequest
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.AppreciateTileResponse
import com.zenrovel.mosaic.models.ArtistTileModel
import com.zenrovel.mosaic.models.CheckUserAppreciationResponse
import com.zenrovel.mosaic.models.CommentAddResponse
import com.zenrovel.mosaic.models.FlagTileResponse
import com.zenrovel.mosaic.models.MosaicTileModel
import com.zenrovel.mosaic.models.TilesRespModel
import com.zenrovel.mosaic.models.UserAppreciateResponse
import com.zenrovel.mosaic.models.WaterFlowRespModel
import com.zenrovel.mosaic.utilities.HashTagTokenizer
import com.zenrovel.mosaic.widget.DelayAutoCompleteTextView

class DralaViaFragment : ParentFragment(), View.OnClickListener, ClickListener, ApiCallback,
    CommentActionListener, HashTagTokenizer.TokenizerListener, TileCommentsAdapter.CommentListener {
    private var apiClient: VolleyHandler? = null
    private var session: SharedPrefDataSupplier? = null
    private var adapter: TileCommentsAdapter? = null
    private var actionButton: Button? = null
    private var appreciateTileView: ImageView? = null
    private var appreciateButton: ImageView? = null
    private var addToMosaicIcon: ImageView? = null
    private var deleteImage: ImageView? = null
    private var editImage: ImageView? = null
    private var tileImage: ImageView? = null
    private var moreOptionsView: ImageView? = null
    private var moreIcon: ImageView? = null
    private var myTilesShareIcon: ImageView? = null
    private var bottomContainer: LinearLayout? = null
    private var bottomButtonContainer: LinearLayout? = null
    private var commentContainer: LinearLayout? = null
    private var commentsSendContainer: RelativeLayout? = null
    private var containerLayout2: FrameLayout? = null
    private var commentInput: DelayAutoCompleteTextView? = null
    private var homeTile: TilesRespModel? = null
    private var waterFlowModel: WaterFlowRespModel? = null
    private var mosaicTile: MosaicTileModel? = null
    private var artistTile: ArtistTileModel? = null
    private var tileType = 0
    private var tileSource: LoadedTileDetails? = null
    private var userAppreciated = false
    private var dialogType: DialogType? = null
    private var apiRequest: TileDetailsApi? = null
    private var appreciateRequest: AppreciateRequest? = null
    private var appreciateResponse: AppreciateTileResponse? = null
    private var commentPosition = 0
    private var flagRequest: TileFlagRequest? = null
    private var flagResponse: FlagTileResponse? = null
    private var userAppreciateResponse: UserAppreciateResponse? = null
    private var checkAppreciationResponse: CheckUserAppreciationResponse? = null
    private var commentRequest: CommentRequest? = null
    private var commentResponse: CommentAddResponse? = null
    private var shareRequest: ShareRequest? = null
    private val selectedItems = ArrayList<Any?>()
    private val pendingItems = ArrayList<Any?>()
    private var isRefreshing = false
    private var appreciationRequest: AppreciationRequest? = null
    private var appreciationValue: String? = null
    private var itemList: List<*>? = null
    private var activity: Activity? = null
    private var navigator: Navigator? = null
    private var artistActionListener: ArtistActionListener? = null
    private var errorListener: ErrorListener? = null
    private var recyclerView: RecyclerView? = null
    private var comments: ArrayList<Any?>? = null
    private var currentPosition = 0
    private var isLoadingMore = false
    private var rootView: View? = null
    private var handler: Handler? = null
    private var triggerChar = '\u0000'
    private val delayedRunnable = Runnable { runDelayedTask() }

    companion object

    /**
     * Every view here is looked up on the host activity, not on rootView, so these ids must exist
     * in the activity's layout. Any failure, such as a null activity, a missing id or a wrong
     * cast, is caught below: fields set before it stay set, and the rest stay null.
     */
    private fun initViews() {
        try {
            // If the activity field is still null, this throws at once and nothing below runs,
            // including the tile load.
            session = SharedPrefDataSupplier(activity!!)
            super.setToolbar(activity!!.findViewById<View>(R.id.tb_tool_bar) as Toolbar)
            super.setSubtitleText(activity!!.findViewById<View>(R.id.tv_tool_bar_header_name) as TextView)
            super.setLogoIcon(activity!!.findViewById<View>(R.id.iv_tool_bah_home_icon) as ImageView)
            super.setSearchIcon(activity!!.findViewById<View>(R.id.iv_tool_bar_search_icon) as ImageView)
            super.setMenuIcon(activity!!.findViewById<View>(R.id.iv_tool_bar_camera_icon) as ImageView)
            super.setTitleText(activity!!.findViewById<View>(R.id.tv_tool_bar_save) as TextView)
            super.setBackIcon(activity!!.findViewById<View>(R.id.iv_tool_bah_back_icon) as ImageView)
            super.setContainerLayout(activity!!.findViewById<View>(R.id.ll_tool_bar_back_container) as LinearLayout)

            getTitleText()?.setText(R.string.tv_tool_bar_zenrovel_tile_details)
            showDetailLayout()
            bottomContainer = activity!!.findViewById<View>(R.id.ll_tile_details_bottom_container) as LinearLayout
            bottomButtonContainer = activity!!.findViewById<View>(R.id.ll_tile_details_bottom_button_container) as LinearLayout
            commentContainer = activity!!.findViewById<View>(R.id.ll_tile_details_bottom_button_container_mytiles) as LinearLayout
            commentsSendContainer = activity!!.findViewById<View>(R.id.rl_comments_send_container) as RelativeLayout
            containerLayout2 = activity!!.findViewById<View>(R.id.fl_option_container) as FrameLayout
            appreciateTileView = activity!!.findViewById<View>(R.id.iv_tile_details_tileappreciation) as ImageView
            appreciateButton = activity!!.findViewById<View>(R.id.iv_tile_details_userappreciation) as ImageView
            addToMosaicIcon = activity!!.findViewById<View>(R.id.iv_tile_details_add_tile_mosaic) as ImageView
            moreOptionsView = activity!!.findViewById<View>(R.id.iv_tile_details_share) as ImageView
            moreIcon = activity!!.findViewById<View>(R.id.iv_tile_details_more) as ImageView
            actionButton = activity!!.findViewById<View>(R.id.iv_tile_detail_comment_send) as Button
            commentInput = activity!!.findViewById<View>(R.id.et_tile_detail_comment_message) as DelayAutoCompleteTextView
            tileImage = activity!!.findViewById<View>(R.id.iv_tile_details_add_tile_mosaic_mytiles) as ImageView
            myTilesShareIcon = activity!!.findViewById<View>(R.id.iv_tile_details_share_mytiles) as ImageView
            editImage = activity!!.findViewById<View>(R.id.iv_tile_details_tile_edit_mytiles) as ImageView
            deleteImage = activity!!.findViewById<View>(R.id.iv_tile_details_delete_mytiles) as ImageView
            // This is created only after all the views above are found, so an earlier failure
            // leaves apiClient null.
            apiClient = VolleyHandler(activity, this)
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
            setupRecyclerView()

            val autoCompleteAdapter = AutoCompleteAdapter(requireActivity())
            commentInput!!.setAdapter(autoCompleteAdapter)
            commentInput!!.setTokenizer(HashTagTokenizer(this@DralaViaFragment))
            autoCompleteAdapter.setSearchState(this@DralaViaFragment)
            commentInput!!.setLoadingIndicator(
                activity!!.findViewById<View>(R.id.pb_loading_indicator) as ProgressBar
            )
            // A threshold of 1 shows suggestions after the first typed character.
            commentInput!!.threshold = 1
            // setRawInputType passes these flags to the keyboard without changing the view's key
            // listener. That keeps multi-line entry with sentence capitals and autocorrect.
            commentInput!!.setRawInputType(
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                    InputType.TYPE_TEXT_FLAG_AUTO_CORRECT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            )

            // One key carries a different model class for each screen id: 16 is TilesRespModel, 19
            // is MosaicTileModel and 28 is ArtistTileModel. If the id and the stored class do not
            // match, the cast throws and the catch skips the load.
            val bundle = arguments
            if (bundle != null) {
                tileType = bundle.getInt("home_tile_current_item_id")
                // The explicit ids are checked before the class-based fallbacks. So an id of 28
                // holding a MosaicTileModel throws here rather than falling through to the mosaic
                // branch.
                if (tileType == 16) {
                    tileSource = LoadedTileDetails.LOADED_TILE_DETAILS_HOME
                    homeTile = bundle.getSerializable("home_tile_current_item_home") as TilesRespModel?
                    if (homeTile != null) {
                        // With a null model, the source is still set but no details are loaded.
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
                    // The fallbacks rewrite tileType to the id for their source, so later checks
                    // on tileType see a known value. Waterfall gets 17, artist gets 28 and mosaic
                    // gets 19, matching the explicit ids above.
                    tileType = 17
                    waterFlowModel =
                        bundle.getSerializable("home_tile_current_item_home") as WaterFlowRespModel?
                    if (waterFlowModel != null) {
                        if (waterFlowModel!!.tileId != null) {
                            // A null tileId skips the load. A value that toInt() cannot convert
                            // throws and is swallowed by the catch.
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
                // With no arguments, the waterfall source is assumed with no model. tileType stays
                // 0 and no details are requested.
                tileSource = LoadedTileDetails.LOADED_TILE_DETAILS_WATERFALL
                waterFlowModel = null
            }
        } catch (e: Exception) {
            // Errors are only printed, so the fragment stays open in a partly initialised state
            // rather than crashing.
            e.printStackTrace()
        }
    }

}
