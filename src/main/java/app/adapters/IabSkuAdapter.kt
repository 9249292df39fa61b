/*
 * Shows in-app purchase SKUs from a list of IabSkuDetailModel objects, one button per row, each
 * labelled with its title and price. A button tap passes the holder's adapterPosition to the
 * ItemClickListener given to setListener.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ItemClickListener
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.IabSkuDetailModel

class IabSkuAdapter(mContext: Context, mIabSkuList: ArrayList<*>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context
    private val skuList: ArrayList<*>
    private var inflater: LayoutInflater
    private var listener: ItemClickListener? = null

    init {
        this.context = mContext
        this.skuList = mIabSkuList
        inflater = LayoutInflater.from(mContext)
    }

    override fun getItemCount(): Int {
        return skuList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val skuViewHolder = holder as SkuViewHolder
        bindSku(skuViewHolder, position)

    }

    fun bindSku(holder: SkuViewHolder, position: Int) {
        // The label is the title, a slash, then the price, so "Gold" and "1.99" give "Gold/1.99";
        // with a null title the button text is left unchanged.
        if ((skuList[position] as IabSkuDetailModel).title != null)
            holder.button.setText(
                (skuList[position] as IabSkuDetailModel).title + "/"
                        + (skuList[position] as IabSkuDetailModel).price
            )
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): SkuViewHolder {

        inflater = LayoutInflater.from(context)
        // The row is inflated without a parent, so the layout parameters of its root are not
        // applied against the RecyclerView.
        val view = inflater.inflate(R.layout.iab_product_info_single_item_layout, null)
        return SkuViewHolder(view)
    }

    fun setListener(listener: ItemClickListener) {
        this.listener = listener
    }

    inner class SkuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var button: Button

        init {
            button = itemView.findViewById<View>(R.id.btn_alert_dialog_sub_info) as Button

            button.setOnClickListener { v ->
                if (listener != null) {
                    // adapterPosition is RecyclerView.NO_POSITION (-1) once the holder is no
                    // longer bound to an item, and that value is passed on unchanged.
                    listener!!.onItemClick(v, adapterPosition)
                }
            }

        }
    }


}
