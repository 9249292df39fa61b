/*
 * Fills a RecyclerView with mosaic tile images that Picasso loads from each MosaicTileModel's
 * thumbnail path. Each row holds one ImageView, looked up once in TileViewHolder, and the adapter
 * has no click handling.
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

class HomeSubAdapter(mContext: Context, mMosaicList: List<*>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context
    private val tiles: List<*>
    private val inflater: LayoutInflater

    init {
        this.context = mContext
        this.tiles = mMosaicList
        inflater = LayoutInflater.from(mContext)
    }

    /**
     * Returns false for both null and the empty string, so either one sends bindTile to its
     * fallback branch.
     */
    private fun isNotEmpty(s: String?): Boolean {
        return s != null && s.length > 0
    }

    override fun getItemCount(): Int {
        return tiles.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tileViewHolder = holder as TileViewHolder
        bindTile(tileViewHolder, position)

    }

    fun bindTile(holder: TileViewHolder, position: Int) {
        try {
            // With a non-empty path the remote thumbnail is loaded, with tile_bg shown while
            // loading and on failure; RoundedCornersTransformation is given the arguments 30 and
            // 0.
            if (isNotEmpty((tiles[position] as MosaicTileModel).tileThumbPath)) {
                Picasso.with(context).load((tiles[position] as MosaicTileModel).tileThumbPath)
                    .placeholder(R.drawable.tile_bg).error(R.drawable.tile_bg)
                    .transform(RoundedCornersTransformation(30, 0)).into(holder.image)
            } else {
                // Without a path, the tile_bg drawable itself is loaded through the same
                // transformation, so blank tiles are processed the same way as loaded ones.
                Picasso.with(context).load(R.drawable.tile_bg).error(R.drawable.tile_bg)
                    .placeholder(R.drawable.tile_bg).transform(RoundedCornersTransformation(30, 0)).into(holder.image)
            }

        } catch (e: Exception) {
            // Any exception, such as an element that is not a MosaicTileModel, is logged here
            // instead of propagating out of the bind.
            AppLog.logException("HomeSubAdapter", e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): TileViewHolder {
        val view = inflater.inflate(R.layout.home_mosaic_single_item_layout, parent, false)
        return TileViewHolder(view)
    }

    inner class TileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val image: ImageView

        init {
            image = itemView.findViewById<View>(R.id.iv_home_mosaic_single_item) as ImageView
        }
    }

    companion object
}
