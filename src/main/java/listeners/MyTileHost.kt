/*
 * Callbacks through which the my-tiles screen asks its host to toggle selection, retry uploads,
 * open screens, and add searched or listed tiles to a mosaic; the response arguments may be null.
 */
package listeners

import app.search.AdvancedSearchModel
import com.zenrovel.mosaic.models.WaterFlowRespModel
import com.zenrovel.mosaic.models.WaterFlowResponse

/** Host of the my-tiles screen. */
interface MyTileHost {
    fun setSelectionMode(selectionMode: Boolean)

    fun retryPendingUpload()

    fun openDralaVia(tile: WaterFlowRespModel?, tiles: MutableList<WaterFlowRespModel>)

    fun openSubscription()

    fun openSearch()

    fun addSearchTilesToMosaic(response: WaterFlowResponse?, searchParams: AdvancedSearchModel?)

    fun addTilesToMosaic(mosaicId: Int, response: WaterFlowResponse?)
}
