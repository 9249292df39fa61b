/*
 * Binds a list of MosaicModel entries into RecyclerView rows, each with a name, a description, a
 * creation date and a nested three-column staggered grid of tiles driven by MosaicTileAdapter.
 * When isMyMosaics is false, rows 0 to 2 become section headers with fixed strings and a tinted
 * background, and only later rows show model text. When it is true, every row shows model text.
 * Because holders are recycled, each bind first resets colours and text and always replaces the
 * nested tile adapter. Taps anywhere in a row reach MosaicViewHolder.onClick, which drops them
 * while a walkthrough runs and otherwise reports the row position to the listener given to
 * setListener.
 */
package app.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.listeners.ItemClickListener
import app.network.SharedPrefDataSupplier
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.MosaicModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.DateTimeUtils
import java.net.URLDecoder

/**
 * mosaicModels is read by position for every row, header rows included, so the item count is
 * simply its size.
 */
class MyMosaicAdapter(
    private val context: Context,
    private val mosaicModels: List<MosaicModel>,
    private val isMyMosaics: Boolean
) : RecyclerView.Adapter<MyMosaicAdapter.MosaicViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Stays null until setListener is called, and row taps are ignored while it is null.
     */
    private var listener: ItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MosaicViewHolder {
        val view = inflater.inflate(R.layout.mosaic_list_single_item_layout, parent, false)
        return MosaicViewHolder(view)
    }

    /**
     * Can be called at any time, also with null, because onClick reads the field when the tap
     * happens rather than at bind time.
     */
    fun setListener(listener: ItemClickListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return mosaicModels.size
    }

    override fun onBindViewHolder(holder: MosaicViewHolder, position: Int) {
        bindMosaicHolder(holder, position)
    }

    /**
     * Any exception while binding, such as a malformed percent escape rejected by URLDecoder, is
     * caught and logged, and the row keeps whatever was set before the failure.
     */
    private fun bindMosaicHolder(holder: MosaicViewHolder, position: Int) {
        try {
            // Header rows are picked by holder.adapterPosition, while model data is read with the
            // position argument. A header row still uses mosaicModels[position] for its tile grid
            // below.
            if (!isMyMosaics) {
                // The first three rows are section headers
                if (holder.adapterPosition == 0) {
                    holder.nameView.text = context.getString(R.string.tv_mosaic_my_tiles_header)
                    holder.descriptionView.text = ""
                    holder.createdTimeView.text = ""
                    // A header gets a translucent tint and a transparent separator (colour 0). The
                    // data branch resets both, since a recycled holder can move between header and
                    // data rows.
                    holder.itemContainer.setBackgroundColor(Color.parseColor("#20000000"))
                    holder.separator.setBackgroundColor(0)
                } else if (holder.adapterPosition == 1) {
                    holder.nameView.text = context.getString(R.string.tv_mosaic_other_header)
                    holder.descriptionView.text = ""
                    holder.createdTimeView.text = ""
                    holder.itemContainer.setBackgroundColor(Color.parseColor("#20000000"))
                    holder.separator.setBackgroundColor(0)
                } else if (holder.adapterPosition == 2) {
                    holder.nameView.text = context
                        .getString(R.string.tv_mosaic_i_have_app_header)
                    holder.descriptionView.text = ""
                    holder.createdTimeView.text = ""
                    holder.itemContainer.setBackgroundColor(Color.parseColor("#20000000"))
                    holder.separator.setBackgroundColor(0)
                } else {
                    // For a data row, header styling is undone first and the three texts are
                    // cleared, so a recycled holder never keeps an earlier row's values when a
                    // model field is null or empty.
                    holder.itemContainer.setBackgroundColor(0)
                    holder.separator.setBackgroundColor(
                        context.resources.getColor(
                            R.color.mosaic_seperator_color
                        )
                    )
                    holder.nameView.text = ""
                    holder.descriptionView.text = ""
                    holder.createdTimeView.text = ""
                    if (isNonEmpty(mosaicModels[position].mosaicName)) {
                        // Names are stored URL-encoded. For example, "Blue%20Sky+Tiles" decodes to
                        // "Blue Sky Tiles", because both "%20" and "+" become spaces.
                        val name = URLDecoder.decode(mosaicModels[position].mosaicName, "UTF-8")
                        holder.nameView.text = name
                    }
                    if (isNonEmpty(mosaicModels[position].description)) {
                        val description = URLDecoder.decode(mosaicModels[position].description, "UTF-8")
                        // After decoding, literal two-character "\n" sequences and real newline
                        // characters both become the platform line separator.
                        holder.descriptionView.text = (description.replace(
                            "(\\r|\\n|\\r\\n)+",
                            " "
                        ).replace("\\n", System.getProperty("line.separator"))
                        .replace("\n", System.getProperty("line.separator")))
                    }
                    if (isNonEmpty(mosaicModels[position].createdDate)) {
                        holder.createdTimeView.text = DateTimeUtils.formatDateUs(
                            mosaicModels[position].createdDate)
                    }
                }
            } else {
                // With isMyMosaics true there are no header rows, so positions 0 to 2 are bound as
                // data rows exactly like the branch above.
                holder.itemContainer.setBackgroundColor(0)
                holder.separator.setBackgroundColor(
                    context.resources.getColor(
                        R.color.mosaic_seperator_color
                    )
                )
                holder.nameView.text = ""
                holder.descriptionView.text = ""
                holder.createdTimeView.text = ""
                if (isNonEmpty(mosaicModels[position].mosaicName)) {
                    val name = URLDecoder.decode(mosaicModels[position].mosaicName, "UTF-8")
                    holder.nameView.text = name
                }
                if (isNonEmpty(mosaicModels[position].description)) {
                    val description = URLDecoder.decode(mosaicModels[position].description, "UTF-8")
                    holder.descriptionView.text = (description.replace(
                        "(\\r|\\n|\\r\\n)+",
                        " "
                    ).replace("\\n", System.getProperty("line.separator"))
                    .replace("\n", System.getProperty("line.separator")))
                }
                if (isNonEmpty(mosaicModels[position].createdDate)) {
                    holder.createdTimeView.text = DateTimeUtils.formatDateUs(
                        mosaicModels[position].createdDate)
                }
            }
            // The tile grid is rebuilt on every bind, with a new adapter and a new three-span
            // vertical StaggeredGridLayoutManager.
            val tileModel = mosaicModels[position].tiles
            if (tileModel != null && tileModel.size > 0) {
                holder.tileContainer.isEnabled = true
                val mosaicTileAdapter = MosaicTileAdapter(context, tileModel)
                holder.tileContainer.adapter = mosaicTileAdapter
                val staggeredGridLayoutManager =
                    StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
                holder.tileContainer.layoutManager = staggeredGridLayoutManager
            } else {
                // Null or empty tiles still get an empty adapter, so a recycled holder stops
                // showing the tiles of the row it displayed before.
                holder.tileContainer.isEnabled = true
                val mosaicTileAdapter = MosaicTileAdapter(context, ArrayList())
                holder.tileContainer.adapter = mosaicTileAdapter
                val staggeredGridLayoutManager =
                    StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
                holder.tileContainer.layoutManager = staggeredGridLayoutManager
            }
            // This replaces the holder's own listener on itemView with one that routes through the
            // holder's onClick, so the position is looked up at click time.
            holder.itemView.setOnClickListener { view ->
                holder.onClick(view)
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    inner class MosaicViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val tileContainer: RecyclerView = itemView
            .findViewById(R.id.rv_mosaic_tile_container)
        val nameView: TextView = itemView.findViewById(R.id.tv_mosaic_name)
        val descriptionView: TextView = itemView
            .findViewById(R.id.tv_mosaic_description)
        val itemContainer: RelativeLayout = itemView
            .findViewById(R.id.ll_mosaic_single_item_container)
        val createdTimeView: TextView = itemView
            .findViewById(R.id.tv_mosaic_created_time)
        /**
         * rootLayout and overlayView are kept only so that init can register the click handler on
         * them.
         */
        private val rootLayout: LinearLayout = itemView.findViewById(R.id.ll_root)
        val separator: View = itemView.findViewById(R.id.mosaic_list_separator)
        private val overlayView: View = itemView.findViewById(R.id.view)
        /**
         * A SharedPrefDataSupplier is built on each tap, and the tap is dropped while
         * walkthroughRunning is true. Otherwise adapterPosition is read at tap time, so inserts or
         * moves made after binding still report the current index.
         */
        override fun onClick(view: View) {
            val sharedPrefDataSupplier = SharedPrefDataSupplier(context)
            if (sharedPrefDataSupplier.walkthroughRunning) {
                return
            } else if (listener != null) {
                listener!!.onItemClick(view, adapterPosition)
            }
        }

        /**
         * The same handler is set on the containers, the texts, the nested grid, the root, the
         * overlay and itemView, so a tap on any child leads to one onItemClick call.
         * bindMosaicHolder later sets itemView's listener again.
         */
        init {
            itemContainer.isEnabled = true
            tileContainer.isEnabled = true
            itemContainer.setOnClickListener(this)
            tileContainer.setOnClickListener(this)
            nameView.setOnClickListener(this)
            descriptionView.setOnClickListener(this)
            createdTimeView.setOnClickListener(this)
            rootLayout.setOnClickListener(this)
            overlayView.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }
    }

    /**
     * Null and "" both count as empty. Whitespace-only text counts as non-empty and is shown.
     */
    private fun isNonEmpty(s: String?): Boolean {
        return s != null && s.isNotEmpty()
    }

    /**
     * Forwards an explicit position to the listener with a debug log, and does nothing when no
     * listener is set.
     */
    private fun onItemClick(position: Int, view: View) {
        if (listener != null) {
            AppLog.debug(TAG, " click ")
            listener!!.onItemClick(view, position)
        }
    }

    companion object {
        private const val TAG = "MyMosaicAdapter"
    }
}
