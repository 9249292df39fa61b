/*
 * Shows a list of MosaicModel items, each row holding a nested RecyclerView of that mosaic's
 * tiles. On every bind, bindMosaic builds a fresh MosaicTileAdapter and a three-column vertical
 * StaggeredGridLayoutManager for the nested list. Because of this, a recycled row never shows the
 * previous mosaic's tiles. Taps on the row, its root layout or its divider all go to the listener
 * given to setItemClickListener, together with the adapter position.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.MosaicModel
import com.zenrovel.mosaic.utilities.AppLog
import app.listeners.ItemClickListener

class ArtistDetMosaicAdapter(private val context: Context, private val items: List<MosaicModel>) : RecyclerView.Adapter<ArtistDetMosaicAdapter.MosaicViewHolder>() {
    private val tag: String = "ArtistDetMosaicAdapter"
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var listener: ItemClickListener? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): MosaicViewHolder {
        val view = inflater.inflate(R.layout.artist_det_mosaic_single_itme_lyaout, parent, false)
        return MosaicViewHolder(view)
    }

    override fun onBindViewHolder(mosaicViewHolder: MosaicViewHolder, i: Int) {
        bindMosaic(mosaicViewHolder, i)
    }

    fun setItemClickListener(listener: ItemClickListener?) {
        this.listener = listener
    }

    fun bindMosaic(holder: MosaicViewHolder, position: Int) {
        try {
            // bringToFront raises the root layout in its parent's drawing order, and invalidate
            // asks for a redraw so the new order is shown.
            holder.rootLayout.bringToFront()
            holder.rootLayout.invalidate()

            // tiles may be null; the null case and the empty case both end in an empty tile
            // adapter, so old tiles are cleared either way.
            val tileModels = items[position].tiles

            if (tileModels != null && tileModels.size > 0) {
                holder.recyclerView.isEnabled = true
                val tileAdapter = MosaicTileAdapter(context, tileModels)
                holder.recyclerView.setAdapter(tileAdapter)

                // Uses three columns stacked vertically; with tiles of equal height, seven tiles
                // fill three rows and the last row holds one tile.
                val manager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
                holder.recyclerView.layoutManager = manager
            } else {
                holder.recyclerView.isEnabled = true
                val tileAdapter = MosaicTileAdapter(context, ArrayList())
                holder.recyclerView.setAdapter(tileAdapter)

                val manager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
                holder.recyclerView.layoutManager = manager
            }
        } catch (ex: Exception) {
            AppLog.logException(tag, ex)
        }

    }


    /**
     * One holder acts as the click listener for three views, and the tapped view is passed along,
     * so the listener can tell them apart by id.
     */
    inner class MosaicViewHolder : RecyclerView.ViewHolder, View.OnClickListener {
        internal var recyclerView: RecyclerView
        internal var rootLayout: LinearLayout
        internal var divider: View

        constructor(itemView: View) : super(itemView) {
            recyclerView = itemView.findViewById<View>(R.id.rv_artist_mosaic_container) as RecyclerView
            rootLayout = itemView.findViewById<View>(R.id.ll_artist_mosaic_root) as LinearLayout
            divider = itemView.findViewById<View>(R.id.view)
            itemView.setOnClickListener(this)
            rootLayout.setOnClickListener(this)
            divider.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // There is no try/catch here, so a listener exception propagates.
            listener?.onItemClick(view, adapterPosition)
        }
    }
}
