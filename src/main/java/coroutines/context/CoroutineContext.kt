package coroutines.context

/**
 * Persistent context for the coroutine. It is an indexed set of [Element] instances.
 * Every element in this set has a unique [Key].
 */
interface CoroutineContext {

    /**
     * Returns the element with the given [key] from this context or `null`.
     */
    operator fun <E : Element> get(key: Key<E>): E?

    /**
     * Accumulates entries of this context starting with [initial] value and applying [operation]
     * from left to right to current accumulator value and each element of this context.
     */
    fun <R> fold(initial: R, operation: (R, Element) -> R): R

    /**
     * Returns a context containing elements from this context and elements from other [context].
     * The elements from this context with the same key as in the other one are dropped.
     */
    operator fun plus(context: CoroutineContext): CoroutineContext =
            if (context === EmptyCoroutineContext) this else // fast path
                context.fold(this, PlusFunction::combine)

    /**
     * Returns a context containing elements from this context, but without an element with
     * the specified [key].
     */
    fun minusKey(key: Key<*>): CoroutineContext

    /**
     * A strongly typed key for [Element].
     */
    interface Key<E : Element?>


    /**
     * An element of the [CoroutineContext]. An element of the coroutine context is a singleton context by itself.
     */
    interface Element : CoroutineContext {
        /**
         * A key of this coroutine context element.
         */
        val key: Key<*>
        /**
         * An element answers only to its own key. The unchecked cast holds because Key<E> ties the
         * key to the type E.
         */
        override operator fun <E : Element> get(key: Key<E>): E? =
            @Suppress("UNCHECKED_CAST")
            if (this.key == key) this as E else null
        /**
         * A single element is a one-entry context, so the operation runs exactly once.
         */
        override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
            operation(initial, this)
        /**
         * Removing its own key leaves the empty context. Any other key returns this same instance
         * unchanged.
         */
        override fun minusKey(key: Key<*>): CoroutineContext =
            if (this.key == key) EmptyCoroutineContext else this
    }
}

internal object PlusFunction {
    /**
     * Called once per element of the right-hand context. An existing element with the same key is
     * dropped, so the newer one wins.
     */
    fun combine(acc: CoroutineContext, element: CoroutineContext.Element): CoroutineContext {
        // keep the interceptor last in the context
        val removed = acc.minusKey(element.key)
        // If acc held only an element with this key, the result is just the new element.
        if (removed === EmptyCoroutineContext)
            return element
        // CombinedContext.get checks the outermost element first, so an interceptor kept outermost
        // is found in one step.
        val interceptor = removed[ContinuationInterceptor]
        return if (interceptor == null) {
            CombinedContext(removed, element)
        } else {
            val left = removed.minusKey(ContinuationInterceptor)
            if (left === EmptyCoroutineContext) {
                CombinedContext(element, interceptor)
            } else {
                CombinedContext(
                        CombinedContext(left, element),
                        interceptor
                )
            }
        }
    }
}
