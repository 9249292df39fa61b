/*
 * Shows a list of ApprArtistModel items as rows, each with a status text and a profile image
 * loaded through Picasso with a RoundedCornersTransformation. RecyclerView calls
 * onCreateViewHolder to inflate a row, then onBindViewHolder, which hands the row to bindArtist to
 * fill it. Taps on the image reach whatever ItemClickListener was last passed to
 * setItemClickListener, together with the adapter position. Exceptions thrown while binding or
 * handling a click are logged through AppLog and never rethrown.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.ApprArtistModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.RoundedCornersTransformation
import app.listeners.ItemClickListener

class ArtistAdapter (private val context: Context, private val items: List<ApprArtistModel>) : RecyclerView.Adapter<ArtistAdapter.ArtistViewHolder>() {
    private  val tag: String = "ArtistAdapter"
    /**
     * Stays null until setItemClickListener is called; onClick uses a safe call, so taps before
     * then do nothing.
     */
    private var listener: ItemClickListener? = null

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns true only for a non-null string with at least one character; a string holding only
     * spaces still counts as text.
     */
    private fun HasText(text: String?): Boolean {
        if (text != null && text!!.length > 0) return true

        return false
    }

    /**
     * The parent is passed so the row gets its layout params, but attachToRoot is false because
     * RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ArtistViewHolder {
        val view = inflater.inflate(R.layout.artist_single_item_layout, parent, false)
        return ArtistViewHolder(view)
    }

    override fun onBindViewHolder(artistViewHolder: ArtistViewHolder, i: Int) {
        bindArtist(artistViewHolder, i)

    }

    fun setItemClickListener(listener: ItemClickListener?) {
        this.listener = listener
    }



    /**
     * Finds the two views once per holder; only the image is registered for clicks, not the whole
     * row.
     */
    inner class ArtistViewHolder : RecyclerView.ViewHolder, View.OnClickListener {
        internal var  nameView : TextView
        internal var  imageView : ImageView
        constructor(itemView: View) : super(itemView) {
            this.nameView = itemView.findViewById<View>(R.id.tv_artist_name) as TextView
            this.imageView = itemView.findViewById<View>(R.id.iv_artist_image_view) as ImageView
            this.imageView.setOnClickListener(this)
        }

        override fun onClick(view : View) {
            try {
                // adapterPosition can be RecyclerView.NO_POSITION (-1) while an item is being
                // removed, and it is passed on unchanged.
                listener?.onItemClick(view, this.adapterPosition)
            } catch (e : Exception) {
                AppLog.logException(tag, e)
            }

        }
    }



    fun bindArtist(artistViewHolder: ArtistViewHolder, position : Int) {
        try {
            // An empty or null status clears the text, so a recycled holder never keeps the
            // previous artist's name.
            if (HasText(items[position].getStatusText(context))) {
                artistViewHolder.nameView.setText(items[position].getStatusText(context))
            } else {
                artistViewHolder.nameView.setText("")
            }

            // A remote image is requested only for an active artist with a non-empty URL; a failed
            // load falls back to user_profile_image.
            if (items[position].isActive() && HasText(items[position].getProfileImage())) {
                Picasso.with(context)
                        .load(items[position].getProfileImage())
                        .error(R.drawable.user_profile_image)
                        .transform(RoundedCornersTransformation(15, 0))
                        .into(artistViewHolder.imageView)
            } else {
                // Inactive artists, or those without a URL, get the local drawable through
                // Picasso, which keeps the same corner transformation and replaces any earlier
                // request aimed at this ImageView.
                Picasso.with(context)
                        .load(R.drawable.user_profile_image)
                        .error(R.drawable.user_profile_image)
                        .placeholder(R.drawable.user_profile_image)
                        .transform(RoundedCornersTransformation(15, 0))
                        .into(artistViewHolder.imageView)
            }
        } catch (ex: Exception) {
            AppLog.logException(tag, ex)
        }
    }
}
