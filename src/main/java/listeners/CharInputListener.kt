/*
 * Two callbacks: one passes an int code, the other takes no arguments.
 */
package listeners

/** Character input and idle events of the my-tiles screen (no caller yet). */
interface CharInputListener {
    fun onCharInput(resultCode: Int)

    fun onUserIdle()
}
