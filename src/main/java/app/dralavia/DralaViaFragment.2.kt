package app.dralavia

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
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
import app.walkthrough.WalkthroughHelper
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.activities.MainActivity
import com.zenrovel.mosaic.models.ArtistTileModel
import com.zenrovel.mosaic.models.CommentAddResponse
import com.zenrovel.mosaic.models.CommentsTiles
import com.zenrovel.mosaic.models.MosaicTileModel
import com.zenrovel.mosaic.models.TilesRespModel
import com.zenrovel.mosaic.models.WaterFlowRespModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.HashTagTokenizer
import com.zenrovel.mosaic.widget.DelayAutoCompleteTextView
import util.request.CommentRequest

class DralaViaFragment : ParentFragment(), View.OnClickListener, ClickListener, ApiCallback, CommentActionListener, HashTagTokenizer.TokenizerListener, TileCommentsAdapter.onSearchClickListener {

    /* Fragment Layout (inflated inside the Fragment) */
    private var fragmentLayout: View? = null

    /* Parent Activity Instance */
    private var parentActivity: Activity? = null

    /* Session Data */
    private var session: SharedPrefDataSupplier? = null

    /* Home Tile Details Loaded From Home Tab */

    private var homeTile: TilesRespModel? = null

    /* Tile Details Loaded From Artist */

    private var artistTile: ArtistTileModel? = null

    /* Tile Details Loaded From the Water Flow */

    private var waterFlowModel: WaterFlowRespModel? = null

    /* Mosaic Tile Details Loaded From Mosaic Tab */

    private var mosaicTile: MosaicTileModel? = null

    /* Source from which the tile details have been loaded */
    private var tileSource: LoadedTileDetails? = null

    /* API request currently in progress */
    private var apiRequest: TileDetailsApi? = null

    /* Comment Request */
    private var commentRequest: CommentRequest? = null

    /* Tile Type */
    private var tileType = 0

    /* API Client to make API Requests */
    private var apiClient: VolleyHandler? = null

    /**
     * Variables Holding Reference To Different UI Components
     */
    private var bottomButtonContainer: LinearLayout? = null
    private var commentContainer: LinearLayout? = null
    private var deleteImage: ImageView? = null
    private var editImage: ImageView? = null
    private var actionButton: Button? = null
    private var appreciateTileView: ImageView? = null
    private var myTilesShareIcon: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var tileImage: ImageView? = null
    private var commentInput: DelayAutoCompleteTextView? = null
    private var bottomContainer: LinearLayout? = null
    private var commentsSendContainer: RelativeLayout? = null
    private var containerLayout2: FrameLayout? = null

    /**
     * Adapter To Use For Loading Comments
     */
    private var adapter: TileCommentsAdapter? = null

    /* Comments shown in the list */
    private var comments: ArrayList<CommentsTiles>? = null
    private var userAppreciated = false

    /* Position of Comment to be deleted from RecyclerView */
    private var commentPosition = 0

    private var loadPending = false

    private fun refreshDetails(triggeredByNetwork: Boolean) {
        try {
            if (!triggeredByNetwork) {
                if (super.isNetworkAvailable(parentActivity)) {
                    showProgressDialog(parentActivity, resources.getString(R.string.progress_dialog_loading_message))
                    if (tileSource == LoadedTileDetails.LOADED_TILE_DETAILS_HOME) {
                        if (homeTile!!.userId == session!!.loginUserId) {
                            // For the owner's own tile the appreciate buttons are hidden and the
                            // comment box is shown. INVISIBLE keeps their space in the layout.
                            bottomButtonContainer!!.visibility = View.INVISIBLE
                            commentContainer!!.visibility = View.VISIBLE
                        } else {
                            // The appreciate icon is active when the tile is flagged selected or
                            // already carries an appreciation id. An apprId of 0 means no
                            // appreciation exists yet.
                            if (homeTile!!.isSelected) {
                                appreciateTileView!!.setBackgroundResource(R.drawable.appreciate_tile_active)
                            } else {
                                if (homeTile!!.apprId == 0) {
                                    appreciateTileView!!.setBackgroundResource(R.drawable.appreciate_tile)
                                } else {
                                    appreciateTileView!!.setBackgroundResource(R.drawable.appreciate_tile_active)
                                }
                            }
                            if (!homeTile!!.isActive) {
                                clearPendingState()
                            }
                        }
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
                            if (!mosaicTile!!.isActive) {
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
                        // The water-flow model holds the owner id in a different type, so it is
                        // converted to Int before being compared with the login user id.
                        if (waterFlowModel!!.userId?.toInt() == session!!.loginUserId) {
                            bottomButtonContainer!!.visibility = View.INVISIBLE
                            commentContainer!!.visibility = View.VISIBLE
                            // The owner walkthrough runs only while this session flag is unset.
                            if (!session!!.mytileWalkthroughShown) {
                                if (isNetworkAvailable(activity)) {
                                    // Set before the overlay is built so other code can tell a
                                    // walkthrough is in progress.
                                    session!!.walkthroughRunning = true

                                    /**
                                     * Walk through for MyTiles
                                     */
                                    activity?.let { WalkthroughHelper.prepareWalkthrough(it) }

                                    // The views and toolTipText lists are parallel, so the tooltip
                                    // at index i describes the view at index i. Keep every add in
                                    // pairs so the indexes stay aligned.
                                    val views = ArrayList<View>()
                                    val toolTipText = ArrayList<String>()
                                    views.add(fragmentLayout!!.findViewById(R.id.iv_tile_details_tile_edit_mytiles))
                                    toolTipText.add(resources.getString(R.string.walk_mytiles_edit))

                                    views.add(fragmentLayout!!.findViewById(R.id.iv_tile_details_delete_mytiles))
                                    toolTipText.add(resources.getString(R.string.walk_mytiles_delete))

                                    views.add(fragmentLayout!!.findViewById(R.id.iv_tile_details_add_tile_mosaic_mytiles))
                                    toolTipText.add(resources.getString(R.string.walk_mytiles_add_mosaic))

                                    activity?.let { WalkthroughHelper.clearWalkthrough(it) }
                                    activity?.let {
                                        WalkthroughHelper.showWalkthroughOverlay(it,
                                                views, toolTipText, "DralaViaFragmentMyTiles",
                                                object : CommentActionListener {
                                                    // Finishing the overlay and backing out of it both
                                                    // end the walkthrough the same way.
                                                    override fun refreshMainActivity() {
                                                        if (getActivity() is MainActivity) {
                                                            (getActivity() as MainActivity).onWalkthroughCompleted()
                                                        }
                                                    }

                                                    // This listener only receives completion and back
                                                    // events, so it ignores requests to show another
                                                    // walkthrough.
                                                    override fun showWalkthrough(viewsList: ArrayList<View>, messagesList: ArrayList<String>) {}
                                                    override fun onBackPressed() {
                                                        if (getActivity() is MainActivity) {
                                                            (getActivity() as MainActivity).onWalkthroughCompleted()
                                                        }
                                                    }
                                                })
                                    }
                                } else {
                                    // Without a network the walkthrough is not shown, and the
                                    // activity is told it is still pending so it can be offered
                                    // again.
                                    showErrorDialog(getString(R.string.dialog_app_name_header), getString(R.string.walk_no_network),
                                            DialogType.DIALOG_NETWORK_ERROR_WALKTHROUGH)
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
                        // Unlike the other sources, the account-active check here runs whether or
                        // not the user owns the tile.
                        if (!waterFlowModel!!.isAccountActive) {
                            clearPendingState()
                        }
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
                            // bringToFront lets the overlay draw above its sibling views.
                            commentsSendContainer!!.bringToFront()
                            // Background alpha runs from 0 to 255, so 50 is roughly 20% opacity
                            // and 255 is fully opaque.
                            actionButton!!.background.alpha = 50
                            commentInput!!.background.alpha = 50
                            containerLayout2!!.foreground = ColorDrawable(Color.parseColor("#80014450"))
                            containerLayout2!!.bringToFront()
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
                // On a network-triggered refresh the tile header is skipped: the bottom
                // container's margin params are handed to the list, the container is hidden, and
                // only the comments list is rebuilt.
                val params = bottomContainer!!.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(
                        resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        resources.getDimension(R.dimen.activity_horizontal_margin).toInt())
                recyclerView!!.layoutParams = params
                bottomContainer!!.visibility = View.GONE
                setupRecyclerView()
            }
        } catch (e: Exception) {
            // Every failure in the refresh, including a null dereference, is logged here and not
            // rethrown.
            AppLog.logException("DralaViaFragment", e)
        }
    }

    /**
     * Function To Show Details
     * for Appreciation of current Tile
     */
    private fun showFeedDialog() {
        val args = Bundle()
        args.putSerializable("current_dialog_enum", DialogType.DIALOG_TILE_DETAILS_SHOW_FEED)
        args.putString("current_dialog_message", "")
        args.putString("current_dialog_header", "")
        args.putBoolean("user_appreciated", userAppreciated)
        // Request code 10011 identifies the appreciation-details result when it comes back to this
        // fragment.
        showDialog(args, 10011)
    }

    /**
     * Function to show Delete Confirmation Dialog
     */
    private fun showDeleteConfirmDialog() {
        // The delete and unappreciate confirmations share one dialog type. Only the request codes,
        // 10020 and 10019, tell their results apart.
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
        val frag: Fragment = CommonDialogFragment()
        // The target fragment and request code route the dialog's result back to this fragment.
        frag.setTargetFragment(this, code)
        frag.arguments = parameters
        val transaction = parentFragmentManager.beginTransaction()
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
            showProgressDialog(parentActivity, resources.getString(R.string.progress_dialog_loading_message))
            // The position is stored so the delete response can remove the matching row.
            // deletePosition must be a valid index into comments.
            commentPosition = deletePosition
            val comment = comments!![deletePosition]
            // The API type is recorded so the shared callback knows which call has returned.
            apiRequest = TileDetailsApi.COMMENT_API_DELETE
            // The path ends with the comment id and then its author id. For example, comment 42 by
            // user 7 gives .../deleteComments/42/7.
            apiClient!!.delete("https://tiles-service.example/api/tiles/deleteComments/" + comment.commentId.toString() + "/" + comment.userId, null, session!!.loginUserSessionKey!!)
        } else {
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Function To Handle response
     * of the add comment and load it in the list
     */
    private fun handleCommentAdded(responseObj: CommentAddResponse?) {
        // Only a success value of exactly 1 counts as added. Any other response, including null,
        // takes the error path.
        if (responseObj != null && responseObj.success == 1) {
            // The new row is built locally from the session and the request that was sent, so
            // commentRequest must still hold that request. The only field taken from the server is
            // the comment id.
            val model = CommentsTiles()
            model.profileImage = session!!.loginUserProfileImg
            model.commentId = responseObj.commentId
            model.authorName = session!!.loginUserMosaicName
            model.commentDescription = commentRequest!!.commentDescription
            model.userId = commentRequest!!.userId
            model.tileId = commentRequest!!.tileId
            model.mosaicName = session!!.loginUserMosaicName
            // No creation date is set on the local row.
            model.createdDate = null
            comments!!.add(model)

            // Notify Adapter and scroll to bottom
            val handler = Handler()
            // Posting the scroll runs it after the current work, so it comes after
            // notifyDataSetChanged below. With 5 comments after the add, it scrolls to index 4.
            handler.post { recyclerView!!.scrollToPosition(comments!!.size - 1) }
            adapter!!.notifyDataSetChanged()
            // For tile type 16, other screens are told the new last comment index for the home
            // tile, so homeTile must be set.
            if (tileType == 16) {
                broadcastTileUpdate(comments!!.size - 1, homeTile!!.tileId, false)
            }
            // The input is cleared only after a successful add, so a failed comment stays
            // editable.
            commentInput!!.setText("")
        } else {
            // The generic message is used unless the server returns a non-empty one.
            var message: String? = resources.getString(R.string.dialog_error_common_error_message)
            if (responseObj?.message != null && responseObj.message.toString().isNotEmpty()) {
                message = responseObj.message.toString()
            }
            super.showErrorDialog(getString(R.string.dialog_validation_error_header), message, DialogType.DIALOG_VALIDATION_ERROR)
        }
    }
}
