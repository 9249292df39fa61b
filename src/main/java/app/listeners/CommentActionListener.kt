/*
 * showWalkthrough takes mutable ArrayLists, not read-only lists, for both the views and their
 * texts; the other two calls carry no data.
 */
package app.listeners

import android.view.View

/**
 * Walkthrough listener: showWalkthrough receives the views to highlight and their texts;
 * WalkthroughHelper calls onBackPressed() when the overlay has run to its end (the screen goes on
 * to the next walkthrough step) and refreshMainActivity() when the user leaves it.
 */
interface CommentActionListener {
    fun refreshMainActivity()

    fun showWalkthrough(viewsList: ArrayList<View>, messagesList: ArrayList<String>)

    fun onBackPressed()
}
