/*
 * Two callbacks: a finished mosaic, which may be null, and an edit.
 */
package app.callbacks

import com.zenrovel.mosaic.models.MosaicModel

/** Host of the create-mosaic screen. */
interface CreateMosaicListener {
    fun onMosaicReady(mosaic: MosaicModel?)

    fun onMosaicEdited()
}
