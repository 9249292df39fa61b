/*
 * Declares two parameterless callbacks that take no data and return nothing.
 */
package app.correction

/** Parent of RotationFragment: j() accepts the picture, c() cancels. */
interface CaptureResultListener {
    fun j()

    fun c()
}
