/*
 * Supplies rows to an AdapterView from a list of arbitrary objects, showing each element's text
 * and, when enabled, a check mark beside one chosen position. Each row is built once and then
 * reused through a view holder stored in the view's tag. A tap on a row goes through the
 * companion's onRowClicked to the fragment, which must implement OnItemSelectedListener and
 * receives the row position.
 */
package app.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenrovel.mosaic.R

 class CustomListAdapter (mFragment: Fragment, private val activity: Activity,
                                private val dataList: ArrayList<*>, private var selectedPosition: Int,
                                private var showCheckMark: Boolean) : BaseAdapter() {
    private val listener: OnItemSelectedListener

    init {
        // The cast throws ClassCastException during construction if the fragment does not
        // implement OnItemSelectedListener.
        listener = mFragment as OnItemSelectedListener
        // The inflater lives in the companion object, so all instances share it and each new
        // adapter replaces it.
        inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    // Reports one row per element; an empty list shows no rows
    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }



    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val vi: View
        val holder: ListItemViewHolder
        // A newly built row starts with its check mark hidden until the selection check below
        // decides otherwise.
        if (convertView == null) {
            vi = inflater!!.inflate(R.layout.list_item, null)
            holder = ListItemViewHolder()
            holder.rowLayout = vi.findViewById(R.id.rl_row) as RelativeLayout
            holder.textMain = vi.findViewById(R.id.text_main_seen) as TextView
            holder.checkMark = vi.findViewById(R.id.imgCheckMark) as ImageView
            holder.checkMark!!.visibility=View.INVISIBLE
            vi.tag = holder
        } else {
            vi = convertView
            holder = convertView.tag as ListItemViewHolder

        }
        holder.textMain!!.text = dataList[position].toString()


        if (showCheckMark) {
            // With selectedPosition 2, row 2 gets a visible mark and every other row an invisible
            // one, which still takes up its space in the layout.
            if (selectedPosition == position) {
                holder.checkMark!!.visibility=View.VISIBLE
            }else{
                holder.checkMark!!.visibility=View.INVISIBLE
            }
        }
        holder.rowLayout!!.setOnClickListener { onRowClicked(this, position,it) }
        return vi
    }

    class ListItemViewHolder {
        var textMain: TextView? = null
        var rowLayout: RelativeLayout? = null
        var checkMark: ImageView? = null
    }

    interface OnItemSelectedListener {
        fun onItemSelected(text: Int)
    }

    companion object {
        private var inflater: LayoutInflater? = null
        private fun onRowClicked(adapter: CustomListAdapter, position: Int, actualView:View) {
            adapter.listener.onItemSelected(position)
        }
    }
}
