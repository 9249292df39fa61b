/*
 * openTile takes the chosen tile together with a mutable list of tiles.
 */
package app.listeners

import com.zenrovel.mosaic.models.WaterFlowRespModel

/** Host of the waterfall screen. */
interface WaterfallNavigator {
    fun openSearch()

    fun openTile(tile: WaterFlowRespModel, tiles: ArrayList<WaterFlowRespModel>)
}
