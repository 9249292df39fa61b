/*
 * Shows a mosaic's tiles as rounded thumbnails, loading each tile's thumbnail path with Picasso as
 * its row is bound, and does not handle taps. The adapter only reads tiles and never changes it.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.MosaicTileModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.RoundedCornersTransformation

class MosaicTileAdapter(private val context: Context, private val tiles: List<MosaicTileModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return tiles.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        bind(viewHolder as TileViewHolder, i)
    }

    private fun bind(holder: TileViewHolder, i: Int) {
        try {
            // No placeholder or error drawable is set, so while a recycled row's image is loading,
            // and after a failed load, it shows whatever Picasso leaves in the ImageView. The try
            // only catches errors raised while building the request.
            Picasso.with(context).load(tiles[i].tileThumbPath).transform(RoundedCornersTransformation(10, 0)).into(holder.imageView)
        } catch (e: Exception) {
            AppLog.logException("MosaicTileAdapter", e)
        }
    }

    /**
     * Kotlin allows the narrower TileViewHolder return type here, and the cast in onBindViewHolder
     * holds because this is the only kind of holder created.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): TileViewHolder {
        val view = inflater.inflate(R.layout.mosaic_thumpnail_single_item_layout, viewGroup, false)
        return TileViewHolder(view)
    }

    inner class TileViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var imageView: ImageView = itemView.findViewById<View>(R.id.iv_mosaic_single_item) as ImageView

    }
}
