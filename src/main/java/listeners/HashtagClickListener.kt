/*
 * Callbacks through which step-out screens pass hashtag taps, search requests (whose parameters
 * may be null) and chosen step-outs to their host.
 */
package listeners

import app.search.AdvancedSearchModel
import com.zenrovel.mosaic.models.TangleStepOutModel

/** Host of the step-out screens. */
interface HashtagClickListener {
    fun onHashtagClick(hashTag: String)

    fun openSearch()

    fun onSearch(searchParams: AdvancedSearchModel?)

    fun onStepOutClick(stepOut: TangleStepOutModel)
}
