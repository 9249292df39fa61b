/*
 * Two parameterless callbacks; no picture or path is passed through them.
 */
package app.correction

/** Parent of KeystoneFragment: c() cancels, x() accepts the corrected picture. */
interface KeystoneListener {
    fun c()

    fun x()
}
