/*
 * Puts a coroutine context's thread-context elements onto the current thread and takes them off
 * again. The token that updateThreadContext returns must later go to restoreThreadContext with the
 * same context. That token is the marker when there are no elements, the old value itself when
 * there is exactly one element, and a ThreadState holding every old value otherwise.
 */
package coroutinecontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

@JvmField
internal val NO_THREAD_ELEMENTS = Symbol("NO_THREAD_ELEMENTS")

/**
 * The fold starts at 0, yields the element itself for the first element found, then 2, 3 and so
 * on; elements A, B, C give A, then 2, then 3.
 */
private val countAll = { countAll: Any?, element: CoroutineContext.Element ->
    if (element is ThreadContextElement<*>) {
        val n = if (countAll is Int) countAll else 1
        if (n == 0) element else n + 1
    } else countAll
}

private val findOne = {
        element: ThreadContextElement<*>?, next: CoroutineContext.Element ->
    element ?: (next as? ThreadContextElement<*>)
}

private val updateState = { state: ThreadState, element: CoroutineContext.Element ->
    if (element is ThreadContextElement<*>) {
        val oldValue = element.updateThreadContext(state.context)
        state.append(element, oldValue)
    }
    state
}

internal fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    if (oldState === NO_THREAD_ELEMENTS) return
    if (oldState is ThreadState) {
        oldState.restore(context)
        return
    }
    // A single element: find it in the context and restore it
    val threadState = context.fold(null, findOne)
    @Suppress("UNCHECKED_CAST")
    (threadState as ThreadContextElement<Any?>).restoreThreadContext(context, oldState)
}

internal fun initialThreadState(context: CoroutineContext): Any =
    context.fold(0, countAll)!!

internal fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    val state = oldState ?: initialThreadState(context)
    return when {
        state === 0 -> NO_THREAD_ELEMENTS
        state is Int -> context.fold(ThreadState(context, state), updateState)
        else -> {
            @Suppress("UNCHECKED_CAST")
            (state as ThreadContextElement<Any?>).updateThreadContext(context)
        }
    }
}
