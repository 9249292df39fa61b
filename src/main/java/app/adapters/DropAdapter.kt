/*
 * Shows mosaic tiles in a RecyclerView where a long press puts a tile into delete mode: its image
 * shakes and its delete button appears. One tile at a time is tracked in that mode through the
 * companion's activeTile and activeDeleteButton, which are shared by every holder of every
 * DropAdapter. Taps on a tile's click area or on the active delete button go to the
 * ItemClickListener with the adapter position and stop the shaking. bindItem clears the shake and
 * hides the delete button on each bind, so a recycled row does not show the state of the item it
 * held before.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ItemClickListener
import com.squareup.picasso.Picasso
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.MosaicTileModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.RoundedCornersTransformation

class DropAdapter(mContext: Context, mMosaicTileModelList: List<MosaicTileModel>) : RecyclerView.Adapter<DropAdapter.DropViewHolder>() {
    private val inflater: LayoutInflater
    private val context: Context
    private val tiles: List<MosaicTileModel>
    private var listener: ItemClickListener? = null
    init {
        this.context = mContext
        this.tiles = mMosaicTileModelList
        this.inflater = LayoutInflater.from(context)
    }

    private fun isNonEmpty(string: String?): Boolean {
        return string != null && string.isNotEmpty()
    }

    override fun getItemCount(): Int {
        return tiles.size
    }

    override fun onBindViewHolder(holder: DropViewHolder, i: Int) {
        bindItem(holder, i)
    }

    fun bindItem(dropViewHolder: DropViewHolder, i: Int) {
        try {
            // Relies on RlContainer holding the tile image as child 0 and the delete button as
            // child 1, and onLongClick reads the same two children.
            val row = dropViewHolder.itemView.findViewById<ViewGroup>(R.id.RlContainer)
            row.getChildAt(0).clearAnimation()
            row.getChildAt(1).visibility = View.INVISIBLE
            // A null or empty thumb path skips loading and clears the recycled image.
            if (isNonEmpty(tiles[i].tileThumbPath)) {
                Picasso.with(context).load(tiles[i].tileThumbPath).transform(RoundedCornersTransformation(10, 0)).into(dropViewHolder.tileImage)
            } else {
                Picasso.with(context).cancelRequest(dropViewHolder.tileImage)
                dropViewHolder.tileImage.setImageDrawable(null)
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): DropViewHolder {
        val view = inflater.inflate(R.layout.edit_mosaic_drop_item_layout, viewGroup, false)
        return DropViewHolder(view)
    }

    fun setListener(listener: ItemClickListener?) {
        this.listener = listener
    }


    inner class DropViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnLongClickListener, View.OnClickListener {
        val tileImage: ImageView
        private val deleteButton: ImageView
        private val container: RelativeLayout
        private val clickArea: FrameLayout
        private val shakeAnimation: Animation
        private var tileSelected: Boolean = false
        private val selectedPosition = -1

        init {
            tileImage = itemView.findViewById(R.id.iv_edit_mosaic_drop_image)
            deleteButton = itemView.findViewById(R.id.iv_edit_mosaic_delete_tile)
            container = itemView.findViewById(R.id.RlContainer)
            clickArea = itemView.findViewById(R.id.flcontainer)

            // Loaded once per holder and reused for every long press on this row.
            val animation = AnimationUtils.loadAnimation(context, R.anim.shake)
            this.shakeAnimation = animation
            container.setOnLongClickListener(this)
            clickArea.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // When no listener is set, the tap does nothing and the active tile keeps shaking.
            if (listener != null) {
                listener!!.onItemClick(v, adapterPosition)
                activeTile?.clearAnimation()
                tileSelected = false
            }
        }

        override fun onLongClick(view: View): Boolean {
            if (view.id == R.id.RlContainer) {
                val container = view as ViewGroup
                val tile = container.getChildAt(0)
                val dBtn = container.getChildAt(1)
                // Puts this row into delete mode: the button becomes visible and the tile starts
                // shaking.
                dBtn.visibility = View.VISIBLE

                tile.startAnimation(shakeAnimation)

                // A different tile that was long-pressed earlier leaves delete mode here, while
                // long-pressing the same tile again only restarts its animation.
                if (activeTile != null && activeTile !== tile) {
                    activeDeleteButton?.visibility = View.INVISIBLE
                    activeTile?.clearAnimation()
                }

                activeDeleteButton = dBtn
                activeTile = tile
                // The delete button now routes through this holder's onClick, so the listener gets
                // the delete button view and this holder's position.
                activeDeleteButton?.setOnClickListener(this)
            }
            // Returning false leaves the long press unconsumed by this handler.
            return false
        }
    }

    companion object {
        private val TAG = "BWDropAdapter"
        // Tile and delete button of the last long-pressed item, shared by all holders
        private var activeTile: View? = null
        private var activeDeleteButton: View? = null
    }

}
