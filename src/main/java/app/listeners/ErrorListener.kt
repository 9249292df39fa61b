/*
 * Both message calls accept null text; every other call except openArtistProfile, which needs a
 * non-null artist, carries no data.
 */
package app.listeners

import com.zenrovel.mosaic.models.ApprArtistModel

/** Host of the tile details screen: notices, leaving after a confirmed action, gated actions. */
interface ErrorListener {
    fun showNotice(msg: String?)

    fun showError(msg: String?)

    fun onMosaicTileAction()

    fun onTileRequestAction()

    fun onHomeTileAction()

    fun onDefaultTileAction()

    fun onLoadFailed()

    fun showSubscriptionAlert()

    fun openArtistProfile(artist: ApprArtistModel)
}
