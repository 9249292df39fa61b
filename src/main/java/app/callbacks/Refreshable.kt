/*
 * SearchFragment calls this just before it hands a search to its host.
 */
package app.callbacks

/** A host that refreshes its state before a screen's action (checked with `is`). */
interface Refreshable {
    fun refresh()
}
