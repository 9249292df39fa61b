/*
 * Binds a list of CommentsTiles to RecyclerView rows that show an avatar, a name, linkified
 * comment text, a relative time and a delete icon. onCreateViewHolder inflates a row, and
 * CommentsViewHolder looks up its views and attaches click handling once. onBindViewHolder then
 * fills those views for each position through bindComment. The ClickListener given to setListener
 * receives both the holders' clicks and the hash links built into the comment text, so it should
 * be set before rows are bound. The list passed to the constructor is stored directly, and no
 * method replaces it.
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
import com.zenrovel.mosaic.models.CommentsTiles
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.DateTimeUtils
import com.zenrovel.mosaic.utilities.HashLinkUtils
import com.zenrovel.mosaic.utilities.RoundedCornersTransformation
import app.network.SharedPrefDataSupplier
import java.net.URLDecoder

class CommentsAdapter(mContext: Context, dataList: List<CommentsTiles>) : RecyclerView.Adapter<CommentsAdapter.CommentsViewHolder>() {
    private val context: Context
    private val inflater: LayoutInflater
    private var comments: List<CommentsTiles> = emptyList()
    private var listener: ClickListener? = null
    init {
        this.context = mContext
        this.comments = dataList
        this.inflater = LayoutInflater.from(context)

    }


    /**
     * True only for a non-null string with at least one character, so a whitespace-only string
     * such as " " still counts as non-empty.
     */
    private fun isNonEmpty(string: String?): Boolean {
        return string != null && string.isNotEmpty()
    }

    override fun getItemCount(): Int {
        return comments.size
    }

    override fun onBindViewHolder(viewHolder: CommentsViewHolder, i: Int) {
        bindComment(viewHolder, i)
    }

    // Bind all data to recycler view row
    fun bindComment(commentsHolder: CommentsViewHolder, i: Int) {
        try {
            // Only active commenters with a non-empty profile image URL get their own picture.
            // Every other row loads the bundled placeholder drawable, which also replaces any
            // image left over from a recycled row.
            if (comments[i].isActive && isNonEmpty(comments[i].profileImage)) {
                Picasso.with(context).load(comments[i].profileImage).transform(RoundedCornersTransformation(10, 0)).into(commentsHolder.avatarImage)
            } else {
                Picasso.with(context).load(R.drawable.user_profile_image).transform(RoundedCornersTransformation(10, 0)).into(commentsHolder.avatarImage)
            }

            if (isNonEmpty(comments[i].getDisplayName(context))) {
                commentsHolder.nameText.text = comments[i].getDisplayName(context)
            } else {
                commentsHolder.nameText.text = ""
            }

            if (isNonEmpty(comments[i].commentDescription)) {
                // The description is decoded from URL encoding as UTF-8 before hash links are
                // built. A malformed sequence throws, the catch below logs it, and the fields set
                // after this point keep their previous values.
                val description = URLDecoder.decode(comments[i].commentDescription, "UTF-8")
                commentsHolder.commentText.text = HashLinkUtils.getSpannableStringWithHashLink2(listener, description)
                // LinkMovementMethod is what makes the clickable spans in the text respond to
                // taps.
                commentsHolder.commentText.movementMethod = LinkMovementMethod.getInstance()
            }

            if (isNonEmpty(comments[i].createdDate)) {
                // Without a creation date, the row falls back to the localized just-now string
                // instead of computing a relative time.
                commentsHolder.timeText.text = DateTimeUtils.getTimeAgo(comments[i].createdDate, context)
            } else {
                commentsHolder.timeText.text = context.getString(R.string.justnow)
            }

            val originUserID = comments[i].userId
            // Reads the logged-in user id from shared preferences on every bind.
            val currentUserID = SharedPrefDataSupplier(context).loginUserId

            if (originUserID === currentUserID) {
                commentsHolder.deleteIcon.setImageResource(R.drawable.trash)
                commentsHolder.deleteIcon.visibility = View.VISIBLE
                commentsHolder.deleteIcon.isEnabled=true;
            } else {
                // INVISIBLE keeps the icon's space in the row, so the layout does not shift
                // between rows. Disabling the icon keeps a hidden icon from taking clicks.
                commentsHolder.deleteIcon.visibility = View.INVISIBLE
                commentsHolder.deleteIcon.isEnabled=false;
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CommentsViewHolder {
        val view = inflater.inflate(R.layout.comments_single_item_layout, null)
        return CommentsViewHolder(view)
    }

    fun setListener(listener: ClickListener?) {
        this.listener = listener
    }

    inner class CommentsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val avatarImage: ImageView
        val nameText: TextView
        val commentText: TextView
        val timeText: TextView
        val deleteIcon: ImageView

        init {
            avatarImage = itemView.findViewById(R.id.iv_commentator_image)
            nameText = itemView.findViewById(R.id.tv_commentator_name)
            commentText = itemView.findViewById(R.id.tv_commentator_comment)
            timeText = itemView.findViewById(R.id.tv_commentator_time)
            deleteIcon = itemView.findViewById(R.id.iv_delete_icon)
            // Only the avatar and the delete icon are clickable, and taps elsewhere on the row are
            // not handled here.
            deleteIcon.setOnClickListener(this)
            avatarImage.setOnClickListener(this)
        }

        /**
         * The avatar and the delete icon both call onItemClick. The listener tells them apart by
         * view id, and the click is dropped when no listener is set.
         */
        override fun onClick(view: View) {
             when (view.id) {
                R.id.iv_commentator_image -> if (listener != null) {
                    listener!!.onItemClick(view, layoutPosition)
                }
                R.id.iv_delete_icon -> if (listener != null) {
                    listener!!.onItemClick(view, layoutPosition)
                }
            }
        }
    }

    companion object {
        private val TAG = "CommentsAdapter"
    }


}
