/*
 * A single callback taking a display title and an HTML file name.
 */
package app.callbacks

/** Shows a bundled web page (terms, privacy policy) under the given title. */
interface FragmentHost {
    fun openWebPage(title: String, htmlFileName: String)
}
