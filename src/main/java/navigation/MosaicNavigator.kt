/*
 * Navigation callbacks of the editor; openSearch takes the mosaic and the drag data, either of
 * which may be null.
 */
package navigation

import com.zenrovel.mosaic.models.MosaicModel
import com.zenrovel.mosaic.models.MosaicScrollTileResponse

/** Host of the mosaic editor. */
interface MosaicNavigator {
    fun navigateToHome()

    fun navigateBack()

    fun openSearch(mosaic: MosaicModel?, dragData: MosaicScrollTileResponse?)
}
