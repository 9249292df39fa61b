/*
 * Single callback with no arguments; the implementer decides what follows.
 */
package listeners

/** Told when a message thread has no messages left. */
interface MessageActionListener {
    fun onMessageHistoryEmpty()
}
