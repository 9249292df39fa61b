/*
 * Callbacks from the upload screen; the tile passed on an update may be null.
 */
package w5

import com.zenrovel.mosaic.models.TilesRespModel

/** Host of the upload tile screen. */
interface UploadTileListener {
    fun onImageSelected(selected: Boolean)

    fun onTileUpdated(tile: TilesRespModel?)

    fun onBackPressed(isEditMode: Boolean)
}
