/*
 * Shows ArtistTileModel thumbnails as images with rounded corners, loaded through Picasso.
 * bindTile loads the thumbnail URL only when isUsableUrl accepts it; otherwise it loads the
 * tile_bg drawable. tile_bg also serves as the placeholder and the error image, so every tile
 * shows the same background until its image arrives. Taps on an image are passed to the
 * ItemClickListener set through setItemClickListener, along with the adapter position.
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
import com.zenrovel.mosaic.models.ArtistTileModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.RoundedCornersTransformation
import app.listeners.ItemClickListener

class ArtistDetTileAdapter(private val context: Context, private val items: List<ArtistTileModel>) : RecyclerView.Adapter<ArtistDetTileAdapter.TileViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var listener: ItemClickListener? = null

    // Rejects null, empty and the literal text "null" (case-insensitive).
    private fun isUsableUrl(url: String?): Boolean {
        // The starting false is always overwritten by the if-expression; for example null and ""
        // give false, "NULL" gives false and "a.jpg" gives true.
        var text: Boolean = false
        text = if (url != null && url.length > 0) {
            !url.equals("null", true)
        } else
            false
        return text
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): TileViewHolder {
        val view = inflater.inflate(R.layout.artist_det_tile_single_itme_lyaout, parent, false)
        return TileViewHolder(view)
    }


    override fun onBindViewHolder(tileViewHolder: TileViewHolder, i: Int) {
        bindTile(tileViewHolder, i)
    }

    fun setItemClickListener(listener: ItemClickListener?) {
        this.listener = listener
    }


    /**
     * Only the image view is registered for clicks, so taps elsewhere in the tile are not
     * reported.
     */
    inner class TileViewHolder : RecyclerView.ViewHolder, View.OnClickListener {
        internal var imageView: ImageView

        constructor(itemView: View) : super(itemView) {
            imageView = itemView.findViewById<View>(R.id.iv_artist_det_tile_image) as ImageView
            imageView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // adapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed.
            listener?.onItemClick(v, adapterPosition)
        }
    }

    fun bindTile(tileViewHolder: TileViewHolder, position: Int) {
        try {
            if (isUsableUrl(items[position].getThumbPath())) {
                Picasso.with(context)
                        .load(items[position].getThumbPath())
                        .error(R.drawable.tile_bg)
                        .placeholder(R.drawable.tile_bg)
                        .transform(RoundedCornersTransformation(30, 0))
                        .into(tileViewHolder.imageView)
            } else {
                // Loading the drawable through Picasso keeps the same transformation, and replaces
                // any pending URL request for this recycled ImageView.
                Picasso.with(context)
                        .load(R.drawable.tile_bg)
                        .error(R.drawable.tile_bg)
                        .placeholder(R.drawable.tile_bg)
                        .transform(RoundedCornersTransformation(30, 0))
                        .into(tileViewHolder.imageView)
            }
        } catch (ex: Exception) {
            // tag resolves to the companion object's constant.
            AppLog.logException(tag, ex)
        }

    }

    companion object {
        private const val tag = "ArtistDetTileAdapter"
    }


}
