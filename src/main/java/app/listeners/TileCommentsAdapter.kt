/*
 * Details need a non-null item, while tag and query searches accept null text.
 */
package app.listeners

import com.zenrovel.mosaic.models.T3ItemModel

/** Host of the T3 search screen. */
interface TileCommentsAdapter {
    fun showTileDetails(item: T3ItemModel)

    fun openSearch()

    fun searchByTag(tag: String?)

    fun searchByQuery(query: String?)
}
