package coroutines.context

/**
 * Interceptor of coroutine continuations.
 */
interface ContinuationInterceptor : CoroutineContext.Element {

    /**
     * Key Types for [ContinuationInterceptor] instances.
     */
    companion object Key : CoroutineContext.Key<ContinuationInterceptor>

    /**
     * Returns continuation that wraps the original [continuation], thus intercepting
     * all resumptions.
     */
    fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>

    /**
     * Releases a continuation that [interceptContinuation] returned.
     */
    fun releaseInterceptedContinuation(continuation: Continuation<*>)

    @Suppress("UNCHECKED_CAST")
    public override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        // a polymorphic key matches when this key is its sub-key and the cast succeeds
        if (key is AbstractCoroutineContextKey<*, *>) {
            return if (key.isSubKey(this.key)) key.tryCast(this) as? E else null
        }
        /**
         * A plain key matches only the companion Key itself. Any other key yields null.
         */
        return if (ContinuationInterceptor === key) this as E else null
    }

    /**
     * This mirrors get: the interceptor is removed exactly when get would have returned it for
     * this key.
     */
    public override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        return if (key is AbstractCoroutineContextKey<*, *>) {
            if (key.isSubKey(this.key) && key.tryCast(this) != null) EmptyCoroutineContext else this
        } else {
            if (ContinuationInterceptor === key) EmptyCoroutineContext else this
        }
    }
}
