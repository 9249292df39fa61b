/*
 * Both gestures report the tile's view, which may be null, and its strip position.
 */
package app.callbacks

import android.view.View

/** Gestures on a tile of the mosaic editor's tile strip: long click drags it, swipe down adds it. */
interface MosaicActionListener {
    fun onTileLongClick(view: View?, position: Int)

    fun onTileSwipeDown(view: View?, position: Int)
}
