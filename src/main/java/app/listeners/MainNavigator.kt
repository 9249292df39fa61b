/*
 * Two calls; a message thread opens from a non-null MessageModel.
 */
package app.listeners

import com.zenrovel.mosaic.models.MessageModel

/** Opens search or a message thread. */
interface MainNavigator {
    fun openSearch()

    fun openMessageDetail(message: MessageModel)
}
