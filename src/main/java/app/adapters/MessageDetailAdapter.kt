/*
 * Shows a conversation's messages as a list, one row per message, each with the sender name, the
 * message body and a relative time. RecyclerView calls onCreateViewHolder to inflate a row and
 * wire its views, then onBindViewHolder, which hands the row to bind to fill it from messages.
 * Taps on a row go to listener with the row's adapter position, but only while a listener is set.
 */
package app.adapters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ItemClickListener
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.MessageConversationModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.DateTimeUtils
import java.net.URLDecoder

class MessageDetailAdapter(
    private val context: Context,
    private val messages: List<MessageConversationModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var listener: ItemClickListener? = null

    /**
     * True only when the receiver is non-null and has at least one character, so null and "" both
     * count as empty and the model fields can be tested without a separate null check.
     */
    private fun String?.isNotEmpty(): Boolean {
        return this != null && this.length > 0
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        // The cast holds because onCreateViewHolder only ever creates MessageViewHolder rows.
        bind(viewHolder as MessageViewHolder, i)
    }

    private fun bind(holder: MessageViewHolder, i: Int) {
        try {
            // The row is cleared first, so a row with null or empty text stays blank.
            holder.artistView.text = ""
            holder.messageView.text = ""
            holder.dateView.text = ""
            if (messages[i].messageText.isNotEmpty()) {
                holder.artistView.text=messages[i].fromMosaicName;
                // The stored text is URL-encoded, so it is decoded before rendering, e.g.
                // "Hi%20%3Cb%3Eall%3C%2Fb%3E" becomes "Hi <b>all</b>", which Html.fromHtml then
                // shows with "all" in bold. A malformed escape throws, and the catch below logs
                // it, leaving the row with only what was set before the failure.
                val messageText = URLDecoder.decode(messages[i].messageText, "UTF-8")
                holder.messageView.text = Html.fromHtml(messageText)
                if (messages[i].createdDate.isNotEmpty()) {
                    holder.dateView.text = DateTimeUtils.getTimeAgo(messages[i].createdDate, context)

                } else {
                    // A message with text but no created date shows the R.string.justnow text
                    // instead of a relative time.
                    holder.dateView.text = context.resources.getString(R.string.justnow)
                }
            }
        } catch (e: Exception) {
            AppLog.logException("MessageDetailAdapter", e)
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.message_detail_history_signle_item_layout, viewGroup, false)
        return MessageViewHolder(view)
    }

    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        internal var artistView: TextView
        internal var messageView: TextView
        internal var dateView: TextView

        init {

            artistView = itemView.findViewById<View>(R.id.tv_message_detail_single_item_artist) as TextView
            messageView = itemView.findViewById<View>(R.id.tv_message_detail_single_item_message) as TextView
            dateView = itemView.findViewById<View>(R.id.tv_message_detail_single_item_date) as TextView
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (listener != null) {
                // The adapter position is passed on as is, so it can be RecyclerView.NO_POSITION
                // if the row is tapped while an adapter change is still pending.
                listener!!.onItemClick(v, getAdapterPosition())
            }
        }
    }
}
