/*
 * Four navigation callbacks; only opening the editor takes an argument, a non-null mosaic.
 */
package app.callbacks

import com.zenrovel.mosaic.models.MosaicModel

/** Host of the my-mosaics screen. */
interface MyMosaicsCallback {
    fun showHomeScreen()

    fun showMosaicEditor(mosaic: MosaicModel)

    fun openSearch()

    fun createNewMosaic()
}
