/*
 * Single callback with no arguments; the implementing host switches steps.
 */
package listeners

/** Moves sign-up on to its finish (welcome) step. */
interface SignUpListener {
    fun showFinishStep()
}
