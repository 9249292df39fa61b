/*
 * Keeps up to maxSize reusable objects as a stack. release pushes onto the end of items, and
 * acquire pops the most recent one, or returns null when the pool is empty.
 */
package pool

/**
 * An implementation of a Pool for any object class
 */
class ObjectPool(maxSize: Int) : Pool {

    private val items : Array<Any?>

    init {
        if (maxSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        items = arrayOfNulls(maxSize)
    }
    private var count = 0

    override fun acquire() : Any? {
        var instance : Any? = null
        if (count > 0) {
            val lastItemIndex = count - 1
            instance = items[lastItemIndex]

            items[lastItemIndex] = null
            count--
        }

        return instance
    }

    override fun release(instance: Any) : Boolean {
        // Identity check, so releasing the same instance twice throws, but an equal distinct
        // object is accepted.
        if (contains(instance)) {
            throw IllegalStateException("Already in the pool!")
        }

        if (count < items.size) {
            items[count] = instance
            count++
            return true
        }

        // Full pool: the instance is not kept. With maxSize 2, releasing a, b then c returns false
        // for c, and the next acquire returns b.
        return false
    }

    private  operator
    fun contains(`object` : Any) : Boolean {
        for (i in 0 until count) {
            if (items[i] === `object`) { // Check for reference instead of using equals
                return true
            }
        }
        return false
    }
}
