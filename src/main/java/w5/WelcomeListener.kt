/*
 * Single callback with no arguments that the host implements to react.
 */
package w5

/** The welcome step's start button. */
interface WelcomeListener {
    fun onStartClicked()
}
