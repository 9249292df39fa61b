/*
 * One call; the tile to edit may be passed as null.
 */
package app.listeners

import com.zenrovel.mosaic.models.WaterFlowRespModel

/** Opens the upload screen to edit a tile. */
interface Navigator {
    fun openUploadTile(tile: WaterFlowRespModel?)
}
