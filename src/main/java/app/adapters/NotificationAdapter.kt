/*
 * Shows a RecyclerView list of notifications, one row per NotificationModel in the caller's list.
 * onCreateViewHolder inflates a row, and its holder wires clicks on five child views to one
 * handler. onBindViewHolder resets the recycled row, then fills it according to the notification's
 * uniqueNotificationId. That id chooses the description string, whether a single tile thumbnail or
 * a two-column grid of mosaic tiles shows, and which images Picasso loads. Mosaic rows get their
 * own nested MosaicThumbTilesAdapter through bindMosaicTiles. Taps go to an ItemClickListener
 * registered through setClickListener, which may be set at any time because the holder reads it
 * only when tapped.
 */
package app.adapters

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ItemClickListener
import com.squareup.picasso.Picasso
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.NotificationModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.DateTimeUtils
import com.zenrovel.mosaic.utilities.RoundedCornersTransformation

class NotificationAdapter(
    mContext: Context,
    mNotificationDataList: MutableList<NotificationModel>
) : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

    /**
     * Null until setClickListener is called; while it is null, taps on a row do nothing.
     */
    private var listener: ItemClickListener? = null
    private val context: Context = mContext
    /**
     * Holds the caller's list object itself, not a copy, so placeholder tiles written by
     * bindMosaicTiles are visible to the caller, and getItemCount follows the caller's later
     * additions or removals.
     */
    private val notifications: MutableList<NotificationModel> = mNotificationDataList
    private val inflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view = inflater.inflate(R.layout.notification_single_item_layout, parent, false)
        return NotificationViewHolder(view)
    }

    /**
     * True only for a non-null string of length one or more; a blank string such as a single space
     * still counts as not empty.
     */
    private fun isNotEmpty(s: String?): Boolean {
        return s != null && (s.isNotEmpty())
    }

    /**
     * Mutates the model: a notification with a null or empty tile array gets four copies of one
     * fixed android.resource URI written into it, so later binds of the same row skip this branch
     * and show the same four entries. A fresh two-column GridLayoutManager and a fresh
     * MosaicThumbTilesAdapter replace whatever the recycled nested list held, so four tiles lay
     * out as two rows of two.
     */
    private fun bindMosaicTiles(index: Int, listView: RecyclerView) {
        // Fall back to four placeholder tiles when the mosaic has none
        if (notifications[index].mosaicTiles == null || notifications[index].mosaicTiles?.size ?: 0 < 1) {
            val uri = Uri.parse("android.resource://com.zenrovel.mosaic/2131231000")
            notifications[index].mosaicTiles = arrayOf(uri.toString(), uri.toString(), uri.toString(), uri.toString())
        }
        val adapter = MosaicThumbTilesAdapter(context, notifications[index].mosaicTiles)
        listView.layoutManager = GridLayoutManager(context, 2)
        listView.adapter = adapter
    }

    override fun getItemCount(): Int {
        return this.notifications.size
    }

    /**
     * Holders are recycled, so every optional view and text is reset first; without this a row
     * could keep the mosaic grid or user name of an earlier notification. Any exception while
     * binding is logged and swallowed, leaving the row in whatever state it had reached.
     */
    override fun onBindViewHolder(holder: NotificationViewHolder, index: Int) {
        try {
            holder.mosaicTiles.visibility = View.GONE
            holder.overlayView.visibility = View.GONE
            holder.tileImage.visibility = View.GONE
            holder.userName.text = ""
            holder.description.text = ""

            // Leaves the name blank when getDisplayName returns null or an empty string.
            if (isNotEmpty(notifications[index].getDisplayName(context))) {
                holder.userName.text = notifications[index].getDisplayName(context)
            }

            // Matching is case-insensitive; an id that matches none of the branches keeps the
            // reset state, with no tile, no grid and an empty description.
            if (isNotEmpty(notifications[index].uniqueNotificationId)) {
                // Admin rows show no user name even when one was set just above.
                if (notifications[index].uniqueNotificationId.equals("ADMIN_PUBLISED_TANGLE", true)) {
                    holder.tileImage.visibility = View.GONE
                    holder.userName.text = ""
                    holder.description.text = context.getString(R.string.tv_notification_message_artwork_tangle)
                } else if (notifications[index].uniqueNotificationId.equals("ADD_TILE_NOTIFICATION", true)) {
                    holder.tileImage.visibility = View.VISIBLE
                    holder.description.text = context.getString(R.string.tv_notification_message_artwork)
                } else if (notifications[index].uniqueNotificationId.equals("COMMENT_USER_NOTIFICATION", true)) {
                    holder.tileImage.visibility = View.VISIBLE
                    holder.description.text = context.getString(R.string.tv_notification_message_tile_comment)
                } else if (notifications[index].uniqueNotificationId.equals("MOSAIC_COMMENT_USER_NOTIFICATION", true)) {
                    holder.tileImage.visibility = View.GONE
                    holder.description.text = context.getString(R.string.tv_notification_message_mosaic_comment)
                    // In each of the four mosaic branches, the nested grid and the overlay view
                    // are made visible together; the overlay also receives clicks through the
                    // holder's init.
                    bindMosaicTiles(index, holder.mosaicTiles)
                    holder.mosaicTiles.visibility = View.VISIBLE
                    holder.overlayView.visibility = View.VISIBLE
                } else if (notifications[index].uniqueNotificationId.equals("TILE_APPRECIATION_NOTIFICATION", true)) {
                    holder.tileImage.visibility = View.VISIBLE
                    holder.description.text = context.getString(R.string.tv_notification_message_tile_appreciation)
                } else if (notifications[index].uniqueNotificationId.equals("MOSAIC_APPRECIATION_NOTIFICATION", true)) {
                    holder.tileImage.visibility = View.GONE
                    holder.description.text = context.getString(R.string.tv_notification_message_mosaic_appreciation)

                    bindMosaicTiles(index, holder.mosaicTiles)
                    holder.mosaicTiles.visibility = View.VISIBLE
                    holder.overlayView.visibility = View.VISIBLE
                } else if (notifications[index].uniqueNotificationId.equals("USER_APPRECIATION_NOTIFICATION", true)) {
                    holder.tileImage.visibility = View.GONE
                    holder.description.text = context.getString(R.string.tv_notification_message_user_appreciation)
                } else if (notifications[index].uniqueNotificationId.equals("MESSAGE_USER_NOTIFICATION", true)) {
                    holder.tileImage.visibility = View.GONE
                    holder.description.text = context.getString(R.string.tv_notification_message_message)
                } else if (notifications[index].uniqueNotificationId.equals("ADD_MOSAIC_NOTIFICATION", true)) {
                    holder.tileImage.visibility = View.GONE
                    holder.description.text = context.getString(R.string.tv_notification_mosaic_created)

                    bindMosaicTiles(index, holder.mosaicTiles)
                    holder.mosaicTiles.visibility = View.VISIBLE
                    holder.overlayView.visibility = View.VISIBLE
                } else if (notifications[index].uniqueNotificationId.equals("ADD_MOSAIC_COMMENT_REF_NOTIFICATION", true)) {
                    holder.tileImage.visibility = View.GONE
                    holder.description.text = context.getString(R.string.tv_notification_message_mentioned)
                    bindMosaicTiles(index, holder.mosaicTiles)
                    holder.mosaicTiles.visibility = View.VISIBLE
                    holder.overlayView.visibility = View.VISIBLE
                } else if (notifications[index].uniqueNotificationId.equals("ADD_TILE_COMMENT_REF_NOTIFICATION", true) || notifications[index].uniqueNotificationId.equals("ADD_TILE_REF_NOTIFICATION", true)) {
                    holder.tileImage.visibility = View.VISIBLE
                    holder.description.text = context.getString(R.string.tv_notification_message_mentioned)
                }
            }

            // A remote profile photo is used only for an active account with a non-empty path, and
            // a failed load falls back to the default profile drawable. Every other case loads a
            // local drawable.
            if (notifications[index].isAccountActive && isNotEmpty(notifications[index].profileImage)) {
                Picasso.with(context).load(notifications[index].profileImage)
                    .error(R.drawable.user_profile_image)
                    .transform(RoundedCornersTransformation(30, 0))
                    .into(holder.userImage)
            } else {
                // A null id makes this false, because Kotlin's nullable String.equals returns true
                // for a null receiver only when the other string is also null.
                if (notifications[index].uniqueNotificationId.equals("ADMIN_PUBLISED_TANGLE", true)) {
                    Picasso.with(context).load(R.drawable.zenrovel_txt_logo)
                        .error(R.drawable.zenrovel_txt_logo)
                        .placeholder(R.drawable.zenrovel_txt_logo)
                        .transform(RoundedCornersTransformation(30, 0))
                        .into(holder.userImage)
                } else {
                    Picasso.with(context).load(R.drawable.user_profile_image)
                        .error(R.drawable.user_profile_image)
                        .placeholder(R.drawable.user_profile_image)
                        .transform(RoundedCornersTransformation(30, 0))
                        .into(holder.userImage)
                }
            }

            // These five ids are exactly the ones that made tileImage visible above, so the
            // thumbnail is loaded only into a shown view; for other rows the view stays GONE with
            // whatever image it held before.
            if (notifications[index].uniqueNotificationId.equals("ADD_TILE_NOTIFICATION", true) || notifications[index].uniqueNotificationId.equals("COMMENT_USER_NOTIFICATION", true) || notifications[index].uniqueNotificationId.equals("TILE_APPRECIATION_NOTIFICATION", true) || notifications[index].uniqueNotificationId.equals("ADD_TILE_REF_NOTIFICATION", true) || notifications[index].uniqueNotificationId.equals("ADD_TILE_COMMENT_REF_NOTIFICATION", true)) {
                if (isNotEmpty(notifications[index].tileThumbPath)) {
                    Picasso.with(context).load(notifications[index].tileThumbPath)
                        .error(R.drawable.tile_bg)
                        .transform(RoundedCornersTransformation(50, 0))
                        .into(holder.tileImage)
                } else {
                    Picasso.with(context).load(R.drawable.tile_bg)
                        .error(R.drawable.tile_bg)
                        .placeholder(R.drawable.tile_bg)
                        .transform(RoundedCornersTransformation(50, 0))
                        .into(holder.tileImage)
                }
            }

            // A missing or empty createdDate shows the just-now string instead of a computed age.
            if (isNotEmpty(notifications[index].createdDate)) {
                holder.timerText.text = DateTimeUtils.getTimeAgo(notifications[index].createdDate, context)
            } else {
                holder.timerText.text = context.resources.getString(R.string.justnow)
            }
        } catch (ex: Exception) {
            AppLog.logException("NotificationAdapter", ex)
        }
    }

    fun setClickListener(clickListener: ItemClickListener?) {
        this.listener = clickListener
    }

    /**
     * Registers itself as the click handler for five child views, so a tap on any of them reports
     * the same adapter position; userName and timerText are not registered directly.
     */
    inner class NotificationViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val userImage: ImageView = itemView.findViewById(R.id.iv_notify_user_image)
        val tileImage: ImageView = itemView.findViewById(R.id.iv_notify_tile)
        val mosaicTiles: RecyclerView = itemView.findViewById(R.id.rvMosaicTiles)
        val timerText: TextView = itemView.findViewById(R.id.tv_notification_timer_time)
        val userName: TextView = itemView.findViewById(R.id.tv_notification_user_name)
        val description: TextView = itemView.findViewById(R.id.tv_notification_description)
        private val textContainer: RelativeLayout = itemView.findViewById(R.id.rl_text_container)
        val overlayView: View = itemView.findViewById(R.id.view)

        init {
            textContainer.setOnClickListener(this)
            userImage.setOnClickListener(this)
            tileImage.setOnClickListener(this)
            description.setOnClickListener(this)
            overlayView.setOnClickListener(this)
        }

        /**
         * view.id lets the listener tell which part was tapped. adapterPosition is read at tap
         * time and is RecyclerView.NO_POSITION (-1) if the row was removed or not yet laid out, so
         * the listener must check it before indexing.
         */
        override fun onClick(view: View) {
            listener?.let {
                if (view.id == R.id.iv_notify_user_image) {
                    // Block repeated taps on the profile image for a second
                    userImage.isClickable = false
                    // Handler() binds to the calling thread's looper, the main thread for click
                    // callbacks, so the image becomes clickable again on the UI thread after 1000
                    // ms; the tap that started the lockout is still forwarded below.
                    Handler().postDelayed({
                        userImage.isClickable = true
                    }, 1000)
                }
                it.onItemClick(view, this@NotificationViewHolder.adapterPosition)
            }
        }
    }
}
