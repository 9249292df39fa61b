/*
 * Records each element together with the value it replaced on the thread, so that every
 * replacement can be undone later. Arrays are sized to the counted elements, and append must run
 * at most n times.
 */
package coroutinecontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

internal class ThreadState(
    @JvmField val context: CoroutineContext,
    n: Int
) {
    private var index = 0 // index in values & elements
    private val values = arrayOfNulls<Any?>(n)
    private val elements = arrayOfNulls<ThreadContextElement<Any?>>(n)

    fun append(element: ThreadContextElement<*>, oldValue: Any?) {
        values[index] = oldValue
        @Suppress("UNCHECKED_CAST")
        elements[index] = element as ThreadContextElement<Any?>
        ++index
    }

    fun restore(context: CoroutineContext) {
        // Restores in reverse order, so the element updated last is undone first.
        for (i in elements.indices.reversed()) {
            elements[i]!!.restoreThreadContext(context, values[i])
        }
    }
}
