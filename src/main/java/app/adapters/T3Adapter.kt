/*
 * Binds a list of T3ItemModel rows into RecyclerView cards that show a title, a URL-decoded
 * description with clickable hash links, an optional network thumbnail and a relative date.
 * onCreateViewHolder inflates t3singleitem, and the ViewHolder wires its click targets once.
 * onBindViewHolder then resets the shown views and refills them from dataList at the holder's
 * adapter position, choosing one of three card layouts from tangleType, videoUrl and image. The
 * ClickListener given to setListener is shared by the hash-link text, the holder's onClick and
 * onImageClick, so it must be set before binding for links to reach it.
 */
package app.adapters

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.network.ImageLoaderProvider

import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.T3ItemModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.CustomNetworkImageView
import com.zenrovel.mosaic.utilities.DateTimeUtils
import com.zenrovel.mosaic.utilities.HashLinkUtils
import com.zenrovel.mosaic.utilities.SquareScalableRecyclerView

import com.android.volley.toolbox.ImageLoader as ImageCache

import core.SessionManager

import app.listeners.ClickListener
import app.listeners.CommentActionListener

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * RecyclerView adapter for [T3ItemModel] items.
 */
class T3Adapter(private val context: Context, private var dataList: List<T3ItemModel>,
                private val clickListener: CommentActionListener?) : RecyclerView.Adapter<T3Adapter.ViewHolder>() {
    /**
     * Read by onClick and onImageClick when a tap happens, but handed to the hash-link spans only
     * at bind time, so rows bound before setListener keep the old value.
     */
    private var listener: ClickListener? = null
    private val itemsCache = ArrayList<Any>()
    private val hiddenItems = ArrayList<Any>()
    private var imageLoader: ImageLoaderProvider = ImageLoaderProvider(context)
    private var imageRequestQueue: ImageCache? = imageLoader.imageLoader
    /**
     * Reassigned on every onCreateViewHolder call from the adapter's context.
     */
    private var inflater: LayoutInflater? = null
    private var bindingInProgress = false


    /**
     * Resets before filling because holders are recycled. The description, thumbnail and play icon
     * would otherwise show a previous row's content when the new item lacks it. The whole body
     * sits in one try, so any exception aborts the remaining steps. That includes an index error
     * when adapterPosition is not a valid index into dataList. The row then keeps whatever was
     * already reset or filled.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Disabled by default. Only the video and image branches re-enable it, so a card
            // without a picture ignores thumbnail taps.
            holder.thumbnail.isEnabled = false
            bindingInProgress = true
            holder.messagesText.text = ""
            holder.messagesText.visibility = View.VISIBLE
            // The mosaic list is hidden on every bind and never shown here.
            holder.mosaicRecycler.visibility = View.GONE
            holder.thumbnail.visibility = View.GONE
            if (isValid(dataList[holder.adapterPosition].description)) {
                try {
                    // Standard form decoding turns "+" into a space and %XX into bytes, so
                    // "hi%20%23tag" becomes "hi #tag". A malformed escape throws
                    // IllegalArgumentException, which this inner catch does not handle. The outer
                    // catch then skips the title, thumbnail and date.
                    val description: String = URLDecoder.decode(dataList[holder.adapterPosition].description, "UTF-8")
                    holder.messagesText.text = HashLinkUtils.getSpannableStringWithHashLink2(listener, description)
                    // LinkMovementMethod is what makes the clickable spans react to taps.
                    // Unlimited lines and no ellipsis are set only here, so rows with no valid
                    // description keep the holder's previous values.
                    holder.messagesText.movementMethod = LinkMovementMethod.getInstance()
                    holder.messagesText.maxLines = Integer.MAX_VALUE
                    holder.messagesText.ellipsize = null
                } catch (e: UnsupportedEncodingException) {
                    AppLog.logException(TAG, e)
                }
            }
            holder.titleText.text = ""
            val title: String?
            if (isValid(dataList[holder.adapterPosition].title)) {
                try {
                    title = dataList[holder.adapterPosition].title
                    holder.titleText.text = title
                } catch (e: Exception) {
                    AppLog.logException(TAG, e)
                }
            }
            // Case-insensitive, so "tm" and "Im" also take the image branch. Any other tangleType
            // uses videoUrl to decide between the video card and the text-only card.
            if (!dataList[holder.adapterPosition].tangleType.equals("TM", true) && !dataList[holder.adapterPosition].tangleType.equals("IM", true)) {
                if (isValid(dataList[holder.adapterPosition].videoUrl)) {
                    holder.thumbnail.isEnabled = true
                    if (imageRequestQueue == null) {
                        imageRequestQueue = imageLoader.imageLoader
                    }
                    // Builds the thumbnail URL by placing videoThumb inside a fixed image path.
                    // The image is loaded through SessionManager's imageCache, which may be null
                    // if no instance is present.
                    holder.thumbnail.setImageUrl(
                            "http://img.youtube.com/vi/" + dataList[holder.adapterPosition].videoThumb + "/0.jpg",
                            SessionManager.Instance.get()?.imageCache)
                    holder.thumbnail.visibility = View.VISIBLE
                    holder.playIcon.visibility = View.VISIBLE
                    // Each branch builds fresh WRAP_CONTENT params with the same margin on all
                    // four sides. Whatever params the root had before are replaced. getDimension
                    // returns pixels as a float, and toInt truncates it.
                    val params = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT)
                    params.setMargins(context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                            context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                            context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                            context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt())
                    holder.rootLayout.layoutParams = params
                    // Uses the full background only when the item has both an image and a
                    // description. A video item with no image gets the small background even
                    // though a thumbnail is shown.
                    if (isValid(dataList[holder.adapterPosition].image) && isValid(dataList[holder.adapterPosition].description)) {
                        holder.rootLayout.setBackgroundResource(R.drawable.signup_bg)
                    } else {
                        holder.rootLayout.setBackgroundResource(R.drawable.signup_bg_small)
                    }
                } else {
                    // Text-only card for types other than TM and IM: no picture, no play icon, and
                    // the very small background.
                    holder.thumbnail.isEnabled = false
                    holder.thumbnail.visibility = View.GONE
                    holder.playIcon.visibility = View.GONE
                    val params = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT)
                    params.setMargins(context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                            context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                            context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                            context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt())
                    holder.rootLayout.layoutParams = params
                    holder.rootLayout.setBackgroundResource(R.drawable.signup_bg_verysmall)
                }
            } else if (isValid(dataList[holder.adapterPosition].image)) {
                holder.thumbnail.isEnabled = true
                holder.thumbnail.visibility = View.VISIBLE
                // Overridden further down by the GONE assignment, so image cards end with the play
                // icon hidden.
                holder.playIcon.visibility = View.VISIBLE
                if (imageRequestQueue == null) {
                    imageRequestQueue = imageLoader.imageLoader
                }
                holder.thumbnail.setImageUrl(dataList[holder.adapterPosition].image,
                        SessionManager.Instance.get()?.imageCache
                )
                holder.thumbnail.visibility = View.VISIBLE
                holder.playIcon.visibility = View.GONE
                val params = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT)
                params.setMargins(context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt())
                holder.rootLayout.layoutParams = params
                // image is already known to be valid in this branch, so the choice depends only on
                // description. For example, description "null" gives signup_bg_small.
                if (isValid(dataList[holder.adapterPosition].image) && isValid(dataList[holder.adapterPosition].description)) {
                    holder.rootLayout.setBackgroundResource(R.drawable.signup_bg)
                } else {
                    holder.rootLayout.setBackgroundResource(R.drawable.signup_bg_small)
                }
            } else {
                // TM or IM item with no usable image. The thumbnail stays disabled from the reset
                // at the top.
                holder.thumbnail.visibility = View.GONE
                holder.playIcon.visibility = View.GONE
                val params = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT)
                params.setMargins(context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt())
                holder.rootLayout.layoutParams = params
                holder.rootLayout.setBackgroundResource(R.drawable.signup_bg_verysmall)
            }
            holder.dateText.text = ""
            if (isValid(dataList[holder.adapterPosition].createdAt)) {
                // Uses the text returned by DateTimeUtils.getTimeAgo for createdAt. The field
                // stays empty when createdAt fails isValid.
                holder.dateText.setText(DateTimeUtils.getTimeAgo(dataList[holder.adapterPosition].createdAt, context))
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        inflater = LayoutInflater.from(context)
        // Inflated with no parent, so the XML root's layout_ attributes are not applied.
        // onBindViewHolder sets rootLayout's params itself.
        val view = inflater!!.inflate(R.layout.t3singleitem, null)
        return ViewHolder(view)
    }

    /**
     * Can be called at any time. Later taps use the new listener, but hash links pick it up only
     * on the next bind.
     */
    fun setListener(listener: ClickListener?) {
        this.listener = listener
    }

    /**
     * Looks up all card views once. Taps on the image container and the play icon go to onClick
     * with the layout position. Taps on the thumbnail go to onImageClick, which filters by
     * tangleType.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val imageContainer: RelativeLayout
        private val walkView: View
        val titleText: TextView
        val messagesText: TextView
        val thumbnail: CustomNetworkImageView
        val mosaicRecycler: SquareScalableRecyclerView
        private val progressBar: ProgressBar
        val rootLayout: RelativeLayout
        val playIcon: ImageView
        val dateText: TextView
        private val firstRowContainer: LinearLayout
        private val imageContainerLayout: LinearLayout
        /**
         * Forwards layoutPosition only when a listener is set.
         */
        override fun onClick(view: View) {
            if (listener != null) {
                listener!!.onItemClick(view, layoutPosition)
            }
        }

        init {
            imageContainer = itemView.findViewById(R.id.rl_image_container)
            walkView = itemView.findViewById(R.id.view_walk)
            titleText = itemView.findViewById(R.id.tv_t3_tile)
            messagesText = itemView.findViewById(R.id.tv_t3_tile_messages)
            thumbnail = itemView.findViewById(R.id.iv_t3_tile_image)
            mosaicRecycler = itemView.findViewById(R.id.rv_t3_mosaic_image)
            progressBar = itemView.findViewById(R.id.progress_loading)
            rootLayout = itemView.findViewById(R.id.rl_t3_adapter_root)
            playIcon = itemView.findViewById(R.id.iv_play)
            dateText = itemView.findViewById(R.id.tv_t3_tile_date_txt)
            firstRowContainer = itemView.findViewById(R.id.ll_t3_tile_first_raw_container)
            imageContainerLayout = itemView.findViewById(R.id.ll_t3_tile_image_container)
            mosaicRecycler.visibility = View.GONE
            // The container and the play icon forward clicks for every item type. The thumbnail's
            // handler forwards only TM and IM items, so a video thumbnail tap does nothing while a
            // play icon tap does.
            imageContainerLayout.setOnClickListener(this@ViewHolder)
            thumbnail.isClickable = true
            thumbnail.setOnClickListener { v -> onImageClick(this@T3Adapter, this@ViewHolder, v) }
            playIcon.setOnClickListener(this@ViewHolder)
        }
    }

    // image clicks are only forwarded for mosaic items
    private fun onImageClick(adapter: T3Adapter, holder: ViewHolder, view: View) {
        // Reads the item through adapterPosition at tap time and matches tangleType
        // case-insensitively before calling the listener.
        if ((adapter.dataList[holder.adapterPosition].tangleType.equals("TM", true) || adapter.dataList[holder.adapterPosition].tangleType.equals("IM", true))
                && adapter.listener != null) {
            adapter.listener!!.onItemClick(view, holder.adapterPosition)
        }
    }

    // true for non-empty text other than the literal "null"
    private fun isValid(value: String?): Boolean {
        // The "null" check ignores case, so "NULL" is rejected. A single space passes.
        return value != null && value.length > 0 && !value.equals("null", true)
    }

    companion object {
        private const val TAG = "T3Adapter"
    }
}
