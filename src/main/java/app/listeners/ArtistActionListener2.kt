/*
 * Two callbacks: a chosen artist, never null, and the search action.
 */
package app.listeners

import com.zenrovel.mosaic.models.ApprArtistModel

/** Host of the appreciated artists list. */
interface ArtistActionListener2 {
    fun onArtistClicked(artist: ApprArtistModel)

    fun onSearchClicked()
}
