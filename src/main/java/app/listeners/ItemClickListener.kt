/*
 * One callback with the clicked view, possibly null, and the row position.
 */
package app.listeners

import android.view.View

/** A click on a RecyclerView row or on one of its child views. */
interface ItemClickListener {
    fun onItemClick(view: View?, position: Int)
}
