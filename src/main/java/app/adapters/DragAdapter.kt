/*
 * Shows tile thumbnails in a RecyclerView and forwards two gestures on each thumbnail to a
 * MosaicActionListener: a long press and a downward swipe. Each gesture is reported with the
 * holder's adapter position. Binding only loads the thumbnail, so the list given to the
 * constructor is the only data source.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.MosaicActionListener
import com.squareup.picasso.Picasso
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.MosaicTileModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.RoundedCornersTransformation
import com.zenrovel.mosaic.utilities.SwipeTouchListener

class DragAdapter(mContext: Context, mMosaicTileModelList: List<MosaicTileModel>) : RecyclerView.Adapter<DragAdapter.DragViewHolder>() {
    private val inflater: LayoutInflater
    private val context: Context
    private val tiles: List<MosaicTileModel>
    private val logTag = "BWDragAdapter"
    private var listener: MosaicActionListener? = null

    init {
        context = mContext
        tiles = mMosaicTileModelList
        inflater = LayoutInflater.from(context)

    }

    private fun isNonEmpty(string: String?): Boolean {
        return string != null && string.isNotEmpty()
    }

    override fun getItemCount(): Int {
        return tiles.size
    }

    override fun onBindViewHolder(holder: DragViewHolder, i: Int) {
        bindItem(holder, i)
    }

    fun bindItem(dragViewHolder: DragViewHolder, i: Int) {
        try {

            // With a thumb path, Picasso shows tile_bg until the rounded thumbnail arrives. With
            // none, no request is made and the image view is left untouched.
            if (isNonEmpty(tiles[i].tileThumbPath)) {
                Picasso.with(context).load(tiles[i].tileThumbPath).placeholder(R.drawable.tile_bg).transform(RoundedCornersTransformation(10, 0)).into(dragViewHolder.imageView)
            }

        } catch (e: Exception) {
            AppLog.logException(logTag, e)
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): DragViewHolder {
        val view = inflater.inflate(R.layout.edit_mosaic_drag_item_layout, viewGroup, false)
        return DragViewHolder(view)
    }

    fun setListener(listener: MosaicActionListener?) {
        this.listener = listener
    }

    inner class DragViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnLongClickListener{

        val imageView: ImageView

        init {
            imageView = itemView.findViewById(R.id.iv_edit_mosaic_drag_image)

            imageView.setOnLongClickListener(this)
            // Both listeners sit on the same image view. The touch listener receives events first,
            // and the long press fires only if those events still reach the view's own handling.
            imageView.setOnTouchListener(DragTouchHandler(context))
        }

        override fun onLongClick(view: View): Boolean {
            // adapterPosition is read at the moment of the gesture, so it reflects the item's
            // current place after moves. Returning false reports the long press as not consumed.
            listener!!.onTileLongClick(view, adapterPosition)
            return false
        }

        protected inner class DragTouchHandler(context: Context) : SwipeTouchListener(context) {
            override fun onSwipeDown() {
                // Passes the holder's imageView, not the touched view, together with the current
                // adapter position.
                listener!!.onTileSwipeDown(imageView, adapterPosition)
            }
        }
    }


}
