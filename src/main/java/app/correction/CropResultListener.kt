/*
 * Three parameterless callbacks; none passes data back to the parent.
 */
package app.correction

/** Parent of CropImageFragment: c() cancels, D() cancels a crop-only edit, I() accepts the crop. */
interface CropResultListener {
    fun c()

    fun D()

    fun I()
}
