/*
 * Mosaic and artist targets must be non-null and a tile may be null, while the published-tangle,
 * subscription and search calls take no argument.
 */
package app.listeners

import com.zenrovel.mosaic.models.ApprArtistModel
import com.zenrovel.mosaic.models.MosaicModel
import com.zenrovel.mosaic.models.TilesRespModel

/** Opens what a notification points at. */
interface NotificationNavigator {
    fun openMosaicDetails(mosaic: MosaicModel)

    fun openArtistProfile(artist: ApprArtistModel)

    fun openTileDetails(tile: TilesRespModel?)

    fun openPublishedTangle()

    fun openSubscription()

    fun openSearch()
}
