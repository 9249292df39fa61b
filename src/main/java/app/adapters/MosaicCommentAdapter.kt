/*
 * Shows the comments on a mosaic, one row per comment, each with an avatar, display name, comment
 * text, relative time and a delete icon. onBindViewHolder hands each row to bind, which fills it
 * from comments and the logged-in user id. It also passes listener into the hash-link spans of the
 * comment text. Taps on the delete icon and the avatar, and taps on links in the text, all reach
 * the same listener set through setListener. So setListener has to be called before rows are
 * bound, or the link spans built during bind receive no listener.
 */
package app.adapters

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ClickListener
import com.squareup.picasso.Picasso
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.MosaicComment
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.DateTimeUtils
import com.zenrovel.mosaic.utilities.HashLinkUtils
import com.zenrovel.mosaic.utilities.RoundedCornersTransformation
import app.network.SharedPrefDataSupplier
import java.net.URLDecoder

class MosaicCommentAdapter(private val context: Context, dataList: List<MosaicComment>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the list given to the constructor by reference, so getItemCount and bind see whatever
     * that list contains at the time they run.
     */
    private var comments: List<MosaicComment> = emptyList()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var listener: ClickListener? = null

    init {
        comments = dataList

    }

    /**
     * True only for a non-null string with at least one character, so null and "" take the same
     * else branches in bind.
     */
    private fun String?.isNotEmpty(): Boolean {
        return this != null && this.length > 0
    }

    override fun getItemCount(): Int {
        return this.comments.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        bind(viewHolder as CommentViewHolder, i)
    }

    private fun bind(commentsHolder: CommentViewHolder, i: Int) {
        try {
            // Only an active commenter with a non-empty image URL gets a remote avatar. Every
            // other row loads the bundled user_profile_image drawable instead, so a recycled row
            // never keeps the previous commenter's picture.
            if (comments[i].isActive && comments[i].profileImage.isNotEmpty()) {
                Picasso.with(context)
                        .load(comments[i].profileImage)
                        .transform(RoundedCornersTransformation(10, 0))
                        .into(commentsHolder.avatarView)//User Avtar Image URL
            }
            else {
                Picasso.with(context)
                        .load(R.drawable.user_profile_image)
                        .transform(RoundedCornersTransformation(10, 0))
                        .into(commentsHolder.avatarView)
            }
            if (comments[i].getDisplayName(context).isNotEmpty()) {
                commentsHolder.nameView.setText(comments[i].getDisplayName(context))//User Name
            }
            else {
                // Cleared explicitly because rows are recycled, and a row without a name would
                // otherwise keep the name of the comment it showed before.
                commentsHolder.nameView.setText("")
            }
            if (comments[i].commentDescription.isNotEmpty()) {  //User Comment
                // The description is stored URL-encoded, e.g. "nice%20%23sunset" decodes to "nice
                // #sunset". The decoded text is then turned into a spannable whose hash links call
                // back into listener.
                var messageText = URLDecoder.decode(comments[i].commentDescription, "UTF-8")
                commentsHolder.commentView.setText(HashLinkUtils.getSpannableStringWithHashLink2(listener, messageText))
                // Clickable spans only react to taps when the TextView has LinkMovementMethod set.
                commentsHolder.commentView.setMovementMethod(LinkMovementMethod.getInstance())
            }
            if (comments[i].createdDate.isNotEmpty()) { //Comment Created Date
                commentsHolder.timeView.setText(DateTimeUtils.getTimeAgo(comments[i].createdDate, context))
            }
            else {
                commentsHolder.timeView.setText(context.getString(R.string.justnow))
            }
            // The logged-in user id is read again for each bound row, and it decides whether the
            // delete icon is offered.
            val userId = SharedPrefDataSupplier(context).getLoginUserId()
            if (comments[i].userId == userId) {
                commentsHolder.deleteIcon.setImageResource(R.drawable.trash)
                commentsHolder.deleteIcon.visibility = View.VISIBLE
                commentsHolder.deleteIcon.isEnabled = true
            }
            else {
                // INVISIBLE rather than GONE keeps the icon's space in the layout, so rows stay
                // aligned whether or not the comment is the user's own. Disabling the icon also
                // stops it from taking taps.
                commentsHolder.deleteIcon.visibility = View.INVISIBLE
                commentsHolder.deleteIcon.setEnabled(false)
            }
        } catch (e: Exception) {
            AppLog.logException("MosaicCommentAdapter", e)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.comments_single_item_layout, viewGroup, false)
        return CommentViewHolder(view)
    }

    fun setListener(listener: ClickListener) {
        this.listener = listener
    }

    inner class CommentViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        internal var avatarView: ImageView
        internal var nameView: TextView
        internal var commentView: TextView
        internal var timeView: TextView
        internal var deleteIcon: ImageView

        init {
            avatarView = itemView.findViewById<View>(R.id.iv_commentator_image) as ImageView
            nameView = itemView.findViewById<View>(R.id.tv_commentator_name) as TextView
            commentView = itemView.findViewById<View>(R.id.tv_commentator_comment) as TextView
            timeView = itemView.findViewById<View>(R.id.tv_commentator_time) as TextView
            deleteIcon = itemView.findViewById<View>(R.id.iv_delete_icon) as ImageView
            // Three views get this holder as their click listener, but onClick only forwards taps
            // from the delete icon and the avatar; a tap on the name matches no branch and does
            // nothing.
            deleteIcon.setOnClickListener(this)
            nameView.setOnClickListener(this)
            avatarView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            val id = view.id

            when (id) {
                R.id.iv_delete_icon -> if (listener != null) {
                    // The layout position is the position the user sees on screen, so the listener
                    // gets the index of the row that was actually tapped.
                    listener!!.onItemClick(view, getLayoutPosition())
                }
                R.id.iv_commentator_image -> if (listener != null) {
                    listener!!.onItemClick(view, getLayoutPosition())
                }

            }
        }
    }
}
