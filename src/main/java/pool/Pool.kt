/*
 * Untyped contract: callers cast what acquire returns, and release accepts any non-null object.
 */
package pool

/**
 * A pool of reusable objects: acquire hands one out (null when empty), release takes one back
 * (false when the pool is full).
 */
interface Pool {
    fun acquire(): Any?

    fun release(instance: Any): Boolean
}
