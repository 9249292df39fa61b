/*
 * SearchFragment passes its freshly built model; the parameter also admits null.
 */
package app.listeners

import app.search.AdvancedSearchModel

/** Runs a search with the given parameters. */
interface SearchListener {
    fun onSearch(searchParams: AdvancedSearchModel?)
}
