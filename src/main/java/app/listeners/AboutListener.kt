/*
 * Two callbacks: search, and a selected URL given as a non-null string.
 */
package app.listeners

/** Host of the about screens. */
interface AboutListener {
    fun onSearchClicked()

    fun onUrlSelected(url: String)
}
