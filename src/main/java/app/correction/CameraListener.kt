/*
 * Two outcomes of the camera; the saved path may be null.
 */
package app.correction

/** Parent of CameraFragment: the saved picture's path, or the camera cancelled. */
interface CameraListener {
    fun onPictureSaved(filePath: String?)

    fun onCancel()
}
