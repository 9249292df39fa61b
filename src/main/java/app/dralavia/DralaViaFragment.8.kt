package app.dralavia

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.TileCommentsAdapter
import app.base.ParentFragment
import app.callbacks.ApiCallback
import app.callbacks.ClickListener
import app.callbacks.CommentActionListener
import app.callbacks.ErrorListener
import app.callbacks.Navigator
import app.callbacks.Refreshable
import app.codes.DialogType
import app.network.SharedPrefDataSupplier
import app.walkthrough.WalkthroughHelper
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.activities.MainActivity
import com.zenrovel.mosaic.models.ArtistTileModel
import com.zenrovel.mosaic.models.MosaicTileModel
import com.zenrovel.mosaic.models.TilesRespModel
import com.zenrovel.mosaic.models.WaterFlowRespModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.HashTagTokenizer
import com.zenrovel.mosaic.utilities.ToastUtils
import com.zenrovel.mosaic.widget.DelayAutoCompleteTextView

class DralaViaFragment : ParentFragment(), View.OnClickListener, ApiCallback, ClickListener, CommentActionListener,
    HashTagTokenizer.TokenizerListener, TileCommentsAdapter.CommentListener {

    private var rootView: View? = null
    private var isRefreshing = false
    private var loadPending: Boolean = false

    private var session: SharedPrefDataSupplier? = null

    private var homeTile: TilesRespModel? = null
    private var mosaicTile: MosaicTileModel? = null
    private var artistTile: ArtistTileModel? = null
    private var tileImage: ImageView? = null

    private var tileType: Int = 0
    override fun showWalkthrough(viewsList: ArrayList<View>, messagesList: ArrayList<String>) {
        // Does nothing once the walkthrough has been shown. Otherwise it either runs the
        // walkthrough or, when offline, marks it pending.
        if(!session!!.walkthroughShown) {
            val isNetwork = isNetworkAvailable(getActivity())
            if (isNetwork) {

                // Each view and message is inserted at index 0, so the incoming lists end up
                // reversed and ahead of the existing items. For example, views [a, b] added to [x]
                // give [b, a, x]. Both lists are reversed the same way, so each view stays paired
                // with its message only if both lists have the same length.
                for (pendingView in viewsList) {
                    selectedItems.add(0, pendingView)
                }
                for (pendingMessage in messagesList) {
                    pendingItems.add(0, pendingMessage)
                }

                getActivity()?.let { WalkthroughHelper.resetWalkthrough(it) }
                getActivity()?.let { WalkthroughHelper.runWalkthrough(it, selectedItems, pendingItems, "DralaViaFragment",this) }
            } else {
                showErrorDialog(
                    getString(R.string.dialog_app_name_header),
                    getString(R.string.walk_no_network),
                    DialogType.DIALOG_NETWORK_ERROR_WALKTHROUGH
                )
                // Only a MainActivity host records that the walkthrough is still pending.
                if (getActivity() is MainActivity) {
                    (getActivity() as MainActivity).markWalkthroughPending()
                }
            }
        }
    }
    // Views highlighted by the walkthrough and their messages
    private val selectedItems: ArrayList<View> = ArrayList()
    private val pendingItems: ArrayList<String> = ArrayList()
    private var userAppreciated: Boolean = false

private var layoutManager: Navigator? = null


    private var commentInput: DelayAutoCompleteTextView? = null

    private var actionButton: Button? = null

    private var recyclerView: RecyclerView? = null

    private var activity: Activity? = null
    private var presenter: ErrorListener? = null

    private var waterFlowModel: WaterFlowRespModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_tile_detail, container, false)
        // This local shadows the Navigator field of the same name. It is only the RecyclerView's
        // layout manager.
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView = rootView?.findViewById<View>(R.id.rv_tile_detail_recycler) as RecyclerView
        recyclerView!!.layoutManager = layoutManager
        session = SharedPrefDataSupplier(activity!!)
        // The four views and four messages below are appended in matching pairs. The walkthrough
        // pairs them by index, so adding, removing or reordering one without the other shifts
        // every later message onto the wrong view.
        if(!session!!.walkthroughShown) {
            val isNetwork = isNetworkAvailable(getActivity())
            if (isNetwork) {
                // This is set before the walkthrough starts. While it is true, the subscription
                // checks in onClick are bypassed, so the highlighted buttons still work during the
                // walkthrough.
                session!!.walkthroughRunning = true
                getActivity()?.let { WalkthroughHelper.startWalkthrough(it) }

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
     * Buttons follow the account state: an inactive account disables them.
     */
    override fun onAccountStateChanged(isActive: Boolean) {
        setButtonsEnabled(isActive)
    }

    override fun onClick(view: View) {
        // Any exception in a click branch, including a failed !! on an unset field, is logged and
        // the click is ignored.
        try {
            when (view.id) {

                R.id.iv_tile_details_share,R.id.iv_tile_details_share_mytiles -> {
                    var status: Int = session!!.inAppSubscriptionStatus
                    // Unless status is 1, the user gets the subscription alert instead of the
                    // action. The exception is while the walkthrough is running.
                    if(status != 1 && !session!!.walkthroughRunning){
                        presenter!!.showSubscriptionAlert()
                    }else{
                        showShareDialog()}
                }
                R.id.iv_tile_details_more -> {
                    showMoreDialog()
                }
                R.id.iv_tile_details_tile_edit_mytiles -> // Copy the shown tile's data into the model for the upload screen
                {
                    // A tileType of 19 reads from mosaicTile and 28 from artistTile. Any other
                    // value falls through to homeTile below.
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
                        waterFlowModel!!.accountStatus = mosaicTile!!.userAccountStatus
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
                        waterFlowModel!!.accountStatus = artistTile!!.accountStatus
                    }
                    // waterFlowModel is a field. homeTile is read only when no model exists yet,
                    // so a later edit click for another type keeps the model built earlier.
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
                        waterFlowModel!!.accountStatus = homeTile!!.accountStatus
                    }
                    // This goes through the Navigator field, not the RecyclerView's layout
                    // manager.
                    layoutManager!!.openUploadTile(waterFlowModel)
                }
                R.id.iv_tile_details_add_tile_mosaic_mytiles, R.id.iv_tile_details_add_tile_mosaic -> {
                    val status: Int = session!!.inAppSubscriptionStatus
                    if (status != 1 && !session!!.walkthroughRunning) {
                        presenter!!.showSubscriptionAlert()
                    } else {
                        requestMosaicList()
                    }
                }
                R.id.iv_tile_details_delete_mytiles -> {
                    showDeleteConfirmDialog()
                }
                R.id.iv_tile_detail_comment_send -> {
                    val status: Int = session!!.inAppSubscriptionStatus
                    if (status != 1 && !session!!.walkthroughRunning) {
                        // The host is refreshed even when the comment is refused for lack of a
                        // subscription.
                        if (getActivity() is Refreshable) {
                            (getActivity() as Refreshable).refreshData()
                        }
                        presenter!!.showSubscriptionAlert()
                    } else {
                        // Trimming every char up to ' ' removes spaces and control characters. The
                        // result is used only to reject blank comments.
                        val comment = commentInput!!.text.toString().trim { it <= ' ' }
                        if (comment.length != 0) {
                            if (getActivity() is Refreshable) {
                                (getActivity() as Refreshable).refreshData()
                            }
                            // The untrimmed text is what gets submitted.
                            submitComment(commentInput!!.text.toString())
                        } else {
                            // A blank comment disables the button for 3000 ms, then
                            // enableShareButton turns it back on. This stops repeated taps from
                            // stacking toasts.
                            actionButton!!.setClickable(false)
                            actionButton!!.setEnabled(false)
                            val fragment = this
                            // Handler() binds to the current thread's looper, which is the main
                            // thread inside onClick.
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
                        // userAppreciated toggles this button between giving and withdrawing the
                        // appreciation.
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

    companion object


}
