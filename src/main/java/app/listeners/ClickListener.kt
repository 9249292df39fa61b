/*
 * Row clicks report the view and position; link clicks report only the tag's text, which may be
 * null.
 */
package app.listeners

import android.view.View

/** Row clicks of the tile and comment lists, and clicks on #hashtag and @mention links. */
interface ClickListener {
    fun onItemClick(view: View?, position: Int)

    fun onHashTagClick(hashTag: String?)

    fun onMentionClick(mention: String?)
}
