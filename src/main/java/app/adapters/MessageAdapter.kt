/*
 * Lists message history rows, each showing the other party's name, the subject with the message
 * text, and a formatted creation date taken from a MessageModel. The signed-in user's id is read
 * once from SharedPrefDataSupplier at construction and compared with each message's sender to
 * choose which name to show. Taps on the delete icon, the row container or the whole item view all
 * reach one onClick, which hands the tapped view and its adapterPosition to the listener, so the
 * listener can tell the icon from the row by the view it receives.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ItemClickListener
import app.network.SharedPrefDataSupplier
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.MessageModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.DateTimeUtils
import java.net.URLDecoder

class MessageAdapter(mContext: Context, mMesageList: List<*>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context
    private val messages: List<*>
    private val inflater: LayoutInflater
    private var listener: ItemClickListener? = null
    private val notificationStore: SharedPrefDataSupplier
    private val currentUserId: Int

    init {
        this.context = mContext
        this.messages = mMesageList
        this.inflater = LayoutInflater.from(mContext)
        this.notificationStore=SharedPrefDataSupplier(mContext)
        // The id is cached in a val, so a change of signed-in user only takes effect in a newly
        // built adapter.
        this.currentUserId=notificationStore.getLoginUserId()
    }

    private fun isNotEmpty(s: String?): Boolean {
        return s != null && s.length > 0
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mViewHolder = holder as MessageViewHolder
        bindMessage(mViewHolder, position)

    }

    fun bindMessage(holder: MessageViewHolder, position: Int) {
        try {
            // The row is cleared first, so a row with null or empty text stays blank.
            holder.artist.text = ""
            holder.message.text = ""
            holder.date.text = ""
            if (isNotEmpty((messages[position] as MessageModel).messageText)) {
                // If the signed-in user sent the message, the recipient's name is shown; otherwise
                // the sender's name is shown.
                val fromUserId=(messages[position] as MessageModel).fromUserId
                // Show the other party of the conversation
                if(currentUserId==fromUserId){
                    holder.artist.text = (messages[position] as MessageModel).toMosaicName
                }else{
                    holder.artist.text = (messages[position] as MessageModel).fromMosaicName
                }

                var messageText = (messages[position] as MessageModel).messageText
                if (messageText != null) {
                    val lineSeparator = System.getProperty("line.separator")
                    // The pattern is the two characters backslash and n, so stored text "a\nb"
                    // becomes two lines joined by the platform line separator.
                    messageText = messageText.replace("\\n", lineSeparator)
                }

                if ((messages[position] as MessageModel).subject != null && !(messages[position] as MessageModel).subject.equals("", true)) {
                    // Subject and text are URL-decoded as UTF-8, so "Hi%20there" becomes "Hi
                    // there" and "+" becomes a space; a malformed escape throws and is handled by
                    // the catch below.
                    val decodedSubject = URLDecoder.decode((messages[position] as MessageModel).subject, "UTF-8")
                    val decodedMessage = URLDecoder.decode(messageText, "UTF-8")

                    holder.message.text = decodedSubject + " : " + decodedMessage
                } else {
                    // Without a subject, a localized placeholder is shown in parentheses and the
                    // text appears without URL decoding.
                    holder.message.text = "( " + this.context.resources.getString(R.string.tv_messageDetailFragment_no_subject) + ") : " + messageText
                }
                holder.date.text = DateTimeUtils.formatDateUs((messages[position] as MessageModel).createdDate)
            }

        } catch (e: Exception) {
            AppLog.logException("MessageAdapter", e)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): MessageViewHolder {

        // Passing the parent with attachToRoot false applies the root's layout parameters inside
        // the RecyclerView while leaving it to the RecyclerView to add the view.
        val view = inflater.inflate(R.layout.message_history_signle_item_layout, parent, false)
        return MessageViewHolder(view)
    }

    fun setListener(listener: ItemClickListener) {
        this.listener = listener
    }

    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        internal var artist: TextView
        internal var message: TextView
        internal var date: TextView
        internal var container: RelativeLayout
        internal var deleteIcon: ImageView

        init {
            artist = itemView.findViewById<View>(R.id.tv_message_single_item_artist) as TextView
            message = itemView.findViewById<View>(R.id.tv_message_single_item_message) as TextView
            date = itemView.findViewById<View>(R.id.tv_message_single_item_date) as TextView
            deleteIcon = itemView.findViewById<View>(R.id.iv_message_single_item_delete) as ImageView
            container = itemView.findViewById<View>(R.id.rl_main) as RelativeLayout

            deleteIcon.setOnClickListener(this)
            container.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (listener != null) {
                val pos = adapterPosition
                listener!!.onItemClick(v, pos)
            }
        }
    }


    companion object
}
