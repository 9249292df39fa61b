/*
 * Both open calls take the artist as nullable, and openTile also takes an optional tile list
 * beside the single tile. showMessage takes nothing, and onMessage takes an existing message.
 */
package app.listeners

import com.zenrovel.mosaic.models.ApprArtistModel
import com.zenrovel.mosaic.models.ArtistTileModel
import com.zenrovel.mosaic.models.MessageModel
import com.zenrovel.mosaic.models.MosaicModel

/** Host of the artist detail and tile detail screens. */
interface ArtistActionListener {
    fun openMosaic(mosaic: MosaicModel, artist: ApprArtistModel?)

    fun openTile(tile: ArtistTileModel, tiles: List<ArtistTileModel>?, artist: ApprArtistModel?)

    fun showMessage()

    fun onMessage(message: MessageModel)

    fun openSearch()
}
