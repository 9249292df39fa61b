/*
 * Shows a mosaic's tiles as a grid of rounded thumbnails. onCreateViewHolder inflates each cell
 * and makes its square root layout clickable. onBindViewHolder hands the cell to bind, which loads
 * the tile's thumbnail URL with Picasso, falling back to the tile_bg drawable if the load fails. A
 * tap on a cell is forwarded to the listener set through setListener, together with the cell's
 * adapter position.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ItemClickListener
import com.squareup.picasso.Picasso
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.MosaicTileModel
import com.zenrovel.mosaic.utilities.RoundedCornersTransformation
import com.zenrovel.mosaic.utilities.SquareRelativeLayout
import com.zenrovel.mosaic.utilities.AppLog

class MosaicDetailAdapter(private val context: Context, private val tiles: List<MosaicTileModel>, private val selectable: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: ItemClickListener? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return tiles.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        bind(viewHolder as GridViewHolder, i)
    }

    private fun bind(holder: GridViewHolder, i: Int) {

        try {
            // Picasso loads the image asynchronously and targets the ImageView, so the try only
            // catches errors raised while the request is being set up, not failures while
            // downloading. Download failures show R.drawable.tile_bg instead.
            Picasso.with(context)
                    .load(tiles[i].tileThumbPath)
                    .error(R.drawable.tile_bg)
                    .transform(RoundedCornersTransformation(10, 0))
                    .into(holder.imageView)
        } catch (e: Exception) {
            AppLog.logException("MosaicDetailAdapter", e)
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.mosaic_detail_signle_grid_item_layout, viewGroup, false)
        return GridViewHolder(view)
    }

    fun setListener(listener: ItemClickListener) {
        this.listener = listener
    }

    inner class GridViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * This property initializer runs before the init block below, since Kotlin runs
         * initializers and init blocks in the order they are declared.
         */
        internal var imageView: ImageView = itemView.findViewById<View>(R.id.iv_mosaic_detail_grid_single_item) as ImageView

        internal var rootLayout: SquareRelativeLayout

        init {
            rootLayout = itemView.findViewById<View>(R.id.ll_mosaic_detail_root) as SquareRelativeLayout
            rootLayout.setOnClickListener(this)
        }

        override fun onClick(view: View) {

            val id = view.id

            when (id) {
                // Only taps on the root layout are forwarded, and only while a listener has been
                // set; without one, taps are ignored.
                R.id.ll_mosaic_detail_root -> if (listener != null) {
                    listener!!.onItemClick(view, getAdapterPosition())
                }
            }
        }
    }


}
