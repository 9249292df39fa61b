/*
 * Single callback that carries the clicked row's position to the implementer.
 */
package listeners

/** A click on a step-out row. */
interface ApiResponseListener {
    fun onStepClick(position: Int)
}
