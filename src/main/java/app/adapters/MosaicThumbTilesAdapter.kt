/*
 * Shows a row of tile thumbnails from an array of image URLs and does not handle taps.
 * getItemCount sizes the list from urls. bind loads the URL at each position with Picasso and
 * shows the tile_bg drawable while it loads or if the load fails.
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
import com.zenrovel.mosaic.utilities.AppLog

class MosaicThumbTilesAdapter(private val context: Context, private var urls: Array<String>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        // The count comes straight from urls, so it must be non-null whenever RecyclerView asks
        // for the size.
        return urls!!.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        bind(viewHolder as ThumbTileViewHolder, i)
    }

    private fun bind(holder: ThumbTileViewHolder, i: Int) {
        try {
            // This guard checks that urls exists and has an entry at i before indexing; for
            // example, with 3 URLs, positions 0 to 2 load their URL.
            if (urls != null && urls!!.size > i) {
                Picasso.with(context)
                        .load(urls!![i])
                        .error(R.drawable.tile_bg)
                        .placeholder(R.drawable.tile_bg)
                        .into(holder.imageView)
            } else {
                // With no URL for the position, the bundled tile_bg drawable is loaded directly,
                // so the cell looks the same as a failed load.
                Picasso.with(context)
                        .load(R.drawable.tile_bg)
                        .placeholder(R.drawable.tile_bg)
                        .error(R.drawable.tile_bg)
                        .into(holder.imageView)
            }
        } catch (e: Exception) {
            AppLog.logException("MosaicThumbTilesAdapter", e)
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.notification_mosaic_tiles_thumnail_single_item, viewGroup, false)
        return ThumbTileViewHolder(view)
    }

    inner class ThumbTileViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var imageView: ImageView

        init {
            imageView = itemView.findViewById<View>(R.id.iv_notification_mosaic_single_item) as ImageView
        }
    }
}
