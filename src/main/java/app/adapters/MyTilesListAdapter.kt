/*
 * Shows a user's tiles as rounded thumbnails and reports taps on them. For each
 * WaterFlowRespModel, movedStatus 1 loads the image from thumbPath and hides the warning icon. Any
 * other value shows the warning icon and loads a file from the app files directory, named by
 * AppUtils from the tile id, or loads the placeholder drawable when no name is available. Every
 * Picasso load uses the same tile_bg placeholder and rounded-corner transform. Only the image view
 * takes taps, and they go to the listener unless a walkthrough is running.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ItemClickListener
import app.network.SharedPrefDataSupplier
import com.squareup.picasso.Picasso
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.WaterFlowRespModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.AppUtils
import com.zenrovel.mosaic.utilities.RoundedCornersTransformation
import java.io.File

class MyTilesListAdapter(private val context: Context, private val myTiles: MutableList<WaterFlowRespModel>) :
    RecyclerView.Adapter<MyTilesListAdapter.TileViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Null until setListener is called, and taps are ignored while it is null.
     */
    private var listener: ItemClickListener? = null

    override fun getItemCount(): Int {
        return myTiles.size
    }

    override fun onBindViewHolder(holder: TileViewHolder, position: Int) {
        bindTile(holder, position)
    }

    /**
     * Exceptions thrown while choosing or starting an image load are caught and logged by AppLog.
     */
    private fun bindTile(holder: TileViewHolder, position: Int) {
        try {
            if (myTiles[position].movedStatus == 1) {
                // Warning visibility is set in both branches, so a recycled holder never keeps the
                // icon from another tile.
                holder.warningIcon.visibility = View.GONE
                Picasso.with(context)
                    .load(myTiles[position].thumbPath)
                    .placeholder(R.drawable.tile_bg)
                    .transform(RoundedCornersTransformation(10, 0))
                    .into(holder.tileImage)
            } else {
                holder.warningIcon.visibility = View.VISIBLE
                // A null tileId skips the lookup and yields a null name, which selects the plain
                // placeholder load below.
                val imageName = myTiles.get(position).tileId?.let {
                    AppUtils.getImageFileName(context, it.toInt())
                }
                if (imageName != null) {
                    val file = File(context.applicationContext.filesDir, imageName)
                    // If the file cannot be loaded, Picasso shows mytile_placeholder through
                    // error(), and tile_bg is shown while loading is in progress.
                    Picasso.with(context)
                        .load(file)
                        .error(R.drawable.mytile_placeholder)
                        .placeholder(R.drawable.tile_bg)
                        .transform(RoundedCornersTransformation(10, 0))
                        .into(holder.tileImage)
                } else {
                    Picasso.with(context)
                        .load(R.drawable.mytile_placeholder)
                        .placeholder(R.drawable.tile_bg)
                        .transform(RoundedCornersTransformation(10, 0))
                        .into(holder.tileImage)
                }
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileViewHolder {
        val view = inflater.inflate(R.layout.my_tiles_list_single_item_layout, parent, false)
        return TileViewHolder(view)
    }

    fun setListener(listener: ItemClickListener?) {
        this.listener = listener
    }

    inner class TileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tileImage: ImageView = itemView.findViewById(R.id.iv_my_tile_single_item)
        val warningIcon: ImageView = itemView.findViewById(R.id.iv_warning_icon_first)

        init {
            // The lambda passes the outer adapter and this holder, so onTileClick reads the
            // listener and the position at tap time.
            tileImage.setOnClickListener { view -> onTileClick(this@MyTilesListAdapter, this@TileViewHolder, view) }
        }
    }

    /**
     * A SharedPrefDataSupplier is built on each tap, and the tap is dropped while
     * walkthroughRunning is true. Otherwise the listener gets holder.adapterPosition as it is when
     * the tap happens.
     */
    private fun onTileClick(adapter: MyTilesListAdapter,
                            holder: TileViewHolder, view: View) {
        val sharedPrefDataSupplier = SharedPrefDataSupplier(adapter.context)
        if (sharedPrefDataSupplier.walkthroughRunning) {
            return
        } else if (adapter.listener != null) {
            adapter.listener!!.onItemClick(view, holder.adapterPosition)
        }
    }

    companion object {
        /**
         * Log tag passed to AppLog.logException when binding fails.
         */
        private const val TAG = "MyTilesListAdapter"
    }
}
