/*
 * Stores a coroutine context as a left-leaning chain: each node holds one element plus the context
 * built before it. fold visits elements oldest first. get, equality and size walk the left links
 * in loops rather than by recursion. Nodes are never changed; minusKey rebuilds only along the
 * path to the removed element.
 */
package coroutines.context

import java.io.Serializable

/**
 * A context made of a [left] context and one more [element].
 */
internal class CombinedContext(
    private val left: CoroutineContext,
    private val element: CoroutineContext.Element
) : CoroutineContext, Serializable {

    private fun containsElement(element: CoroutineContext.Element): Boolean = get(element.key) == element

    /**
     * Every element of the other chain must be found here by its key with an equal value. The
     * innermost left is always a plain Element.
     */
    private fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!containsElement(cur.element)) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return containsElement(next as CoroutineContext.Element)
            }
        }
    }

    // number of elements; a combined context holds at least two
    private fun size(): Int {
        var cur = this
        var size = 2
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    /**
     * Checks the newest element first, then walks left until reaching a plain element.
     */
    override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    /**
     * For [A, B, C], removing B's key gives left [A, B], which becomes A, and the result is [A,
     * C]. An unchanged left returns this same node.
     */
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    private object Formatter : Function2<String, CoroutineContext.Element, String> {

        override fun invoke(acc: String, element: CoroutineContext.Element): String =
            if (acc.isEmpty()) element.toString() else "$acc, $element"
    }

    /**
     * Equal size plus containment makes equality ignore element order.
     */
    override fun equals(other: Any?): Boolean =
        this === other || other is CombinedContext && other.size() == size() && other.containsAll(this)

    /**
     * The sum gives the same value for any order, matching equals.
     */
    override fun hashCode(): Int =
        left.hashCode() + element.hashCode()

    override fun toString(): String = "[" + fold("", Formatter) + "]"

}
