/*
 * Seven navigation callbacks from the home feed. Tile, query and link arguments may be null, while
 * the T3 item and the artist must not be; openSearch alone takes nothing.
 */
package app.listeners

import com.zenrovel.mosaic.models.ApprArtistModel
import com.zenrovel.mosaic.models.T3ItemModel
import com.zenrovel.mosaic.models.TilesRespModel

/** Host of the home feed. */
interface HomeHost {
    fun onTileCommentsRequested(tile: TilesRespModel?)

    fun onTileOpened(tile: TilesRespModel?)

    fun searchMosaicsByName(query: String?)

    fun handleLinkText(text: String?)

    fun openSearch()

    fun onT3ItemDetailRequested(item: T3ItemModel)

    fun showArtistDetailModel(artist: ApprArtistModel)
}
