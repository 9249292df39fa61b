/*
 * Shows thumbnails from WaterFlowRespModel items, loaded by Picasso into a RecyclerView with one
 * ImageView per row. A tap on an image passes that view and the holder's adapterPosition to the
 * ItemClickListener given to setListener.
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
import com.zenrovel.mosaic.models.WaterFlowRespModel
import com.zenrovel.mosaic.utilities.RoundedCornersTransformation

class WaterfallAdapter(mContext: Context, items: ArrayList<*>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context
    private val items: ArrayList<*>?
    private val inflater: LayoutInflater
    private var listener: ItemClickListener? = null

    init {
        this.context = mContext
        this.items = items
        this.inflater = LayoutInflater.from(mContext)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so bindImage is never called while items is null.
        return if (items != null)
            items.size
        else
            0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mImageHolder = holder as ImageViewHolder
        bindImage(mImageHolder, position)

    }

    fun bindImage(holder: ImageViewHolder, position: Int) {
        // tile_bg is shown while loading and no error image is set; RoundedCornersTransformation
        // is given 10 and 0 here, where HomeSubAdapter uses 30 and 0.
        Picasso.with(context).load((items?.get(position) as WaterFlowRespModel?)?.thumbPath)
            .placeholder(R.drawable.tile_bg).transform(RoundedCornersTransformation(10, 0)).into(holder.image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ImageViewHolder {

        // Passing the parent with attachToRoot false applies the root's layout parameters while
        // the RecyclerView adds the view itself.
        val view = inflater.inflate(R.layout.waterfall_list_single_item_layout, parent, false)
        return ImageViewHolder(view)
    }

    fun setListener(listener: ItemClickListener) {
        this.listener = listener
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var image: ImageView

        init {

            image = itemView.findViewById<View>(R.id.iv_waterfall_single_item) as ImageView

            image.setOnClickListener { v ->
                if (listener != null) {
                    // With no listener set, taps on the image are ignored.
                    listener!!.onItemClick(v, adapterPosition)
                }
            }
        }
    }

}
