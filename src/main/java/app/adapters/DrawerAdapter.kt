/*
 * Binds a list of DrawerModel entries to RecyclerView rows, each with an icon and a title, and
 * shows an unread-notification badge on one position. bindItem reads the notification count from
 * SharedPrefDataSupplier each time a row is bound, so the badge shows the stored value as of that
 * bind. A row tap goes from NavViewHolder to the ItemClickListener given to setListener, along
 * with the tapped view and its position; with no listener set, taps do nothing.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ItemClickListener
import app.network.SharedPrefDataSupplier
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.DrawerModel
import com.zenrovel.mosaic.utilities.AppLog

class DrawerAdapter(mContext: Context, modelDataList: List<*>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context = mContext
    private var drawerItems: List<*> = emptyList<Any>()
    private var inflater: LayoutInflater? = null
    private var listener: ItemClickListener? = null
    private val logTag = "DrawerAdapter"

    init {
        this.drawerItems = modelDataList
    }

    override fun getItemCount(): Int {
        return drawerItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val navigationViewHolder = holder as NavViewHolder
        bindItem(navigationViewHolder, position)

    }

    fun bindItem(holder: NavViewHolder, position: Int) {
        try {
            // The model's count field is passed as a drawable resource id; any failure here, such
            // as an element that is not a DrawerModel, is caught and logged below.
            holder.icon.setBackgroundResource(((drawerItems[position] as DrawerModel).count))
            holder.name.setText((drawerItems[position] as DrawerModel).title)
            // Only the notifications entry shows its unread count
            if (position == 11 && SharedPrefDataSupplier((context)).getAppNotificationCount() > 0) {
                holder.notificationContainer.visibility = View.VISIBLE
                holder.notificationCount.setText("" + SharedPrefDataSupplier((context.applicationContext)).getAppNotificationCount())
            } else {
                // Holders are reused, so the badge must be hidden here, or a holder that showed it
                // at position 11 would keep it when bound to another position.
                holder.notificationContainer.visibility = View.GONE
            }
        } catch (e: Exception) {
            AppLog.logException(logTag, e)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): NavViewHolder {

        // A fresh inflater is taken for every holder, and the row is inflated without a parent, so
        // its root layout parameters are not applied against the RecyclerView.
        inflater = LayoutInflater.from(context)
        val view = inflater!!.inflate(R.layout.navigation_single_item_layout, null)
        return NavViewHolder(view)
    }

    fun setListener(listener: ItemClickListener) {
        this.listener = listener
    }

    inner class NavViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        internal var icon: ImageView
        internal var name: TextView
        internal var root: RelativeLayout
        internal var notificationContainer: FrameLayout
        internal var notificationCount: TextView

        init {

            icon = itemView.findViewById<View>(R.id.iv_navigation_icon) as ImageView
            name = itemView.findViewById<View>(R.id.tv_navigation_item_name) as TextView
            root = itemView.findViewById<View>(R.id.rl_navigation_root) as RelativeLayout
            notificationContainer = itemView.findViewById<View>(R.id.fl_notification_container) as FrameLayout
            notificationCount = itemView.findViewById<View>(R.id.tv_notification_count) as TextView

            root.setOnClickListener(this)
        }

        override fun onClick(view: View) {

            if (listener != null) {

                // layoutPosition is the position as last laid out, which can differ from the
                // adapter position while updates are pending.
                val pos = layoutPosition
                listener!!.onItemClick(view, pos)

            }

        }
    }
}
