/*
 * Copies a collection into an array by walking its iterator, without trusting the reported size to
 * match the elements it yields. toArray returns a new Any? array cut to the count actually read,
 * or a shared empty array. toArrayInto reuses the caller's array when it is large enough, or else
 * allocates one of the same component type.
 */
package util.collect

import java.lang.reflect.Array as ReflectArray
import java.util.Arrays

/**
 * Zero-length, so it can be shared by every empty result without anything being written into it.
 */
private val EMPTY_ARRAY: Array<Any?> = arrayOfNulls(0)

fun Collection<*>.toArray(): Array<Any?> {
  val size = size
  if (size != 0) {
    val iterator = iterator()
    if (iterator.hasNext()) {
      var newArray = arrayOfNulls<Any>(size)
      var i = 0
      while (true) {
        newArray[i] = iterator.next()
        i++
        if (i >= newArray.size) {
          if (!iterator.hasNext()) {
            return newArray
          }
          // The collection had more elements than its size reported: grow by about half
          var newCapacity = (i * 3 + 1) ushr 1
          // An overflowed capacity is no larger than i, so it is clamped to Int.MAX_VALUE - 2,
          // unless i has already reached that limit.
          if (newCapacity <= i) {
            newCapacity = Int.MAX_VALUE - 2
            if (i >= Int.MAX_VALUE - 2) {
              throw OutOfMemoryError()
            }
          }
          newArray = Arrays.copyOf(newArray, newCapacity)
        } else if (!iterator.hasNext()) {
          // Fewer elements than the size reported: with size 5 and three elements yielded, the
          // result has length 3.
          return Arrays.copyOf(newArray, i)
        }
      }
    }
  }
  return EMPTY_ARRAY
}

fun Collection<*>.toArrayInto(array: Array<Any?>): Array<Any?> {
  val a = array
  val size = size
  if (size == 0) {
    if (a.size > 0) {
      // A null in the first slot tells the caller that no elements were copied.
      a[0] = null
    }
    return a
  }
  val iterator = iterator()
  if (iterator.hasNext()) {
    @Suppress("UNCHECKED_CAST")
    var newArray =
      if (size <= a.size) {
        a
      } else {
        // The new array keeps the runtime component type of the caller's array.
        ReflectArray.newInstance(a.javaClass.componentType, size) as Array<Any?>
      }
    var i = 0
    while (true) {
      newArray[i] = iterator.next()
      i++
      if (i >= newArray.size) {
        if (!iterator.hasNext()) {
          return newArray
        }
        // The collection had more elements than its size reported: grow by about half
        var newCapacity = (i * 3 + 1) ushr 1
        if (newCapacity <= i) {
          newCapacity = Int.MAX_VALUE - 2
          if (i >= Int.MAX_VALUE - 2) {
            throw OutOfMemoryError()
          }
        }
        newArray = Arrays.copyOf(newArray, newCapacity)
      } else if (!iterator.hasNext()) {
        // When filling the caller's array, mark the end of the copied elements
        if (newArray === a) {
          // i is below the array length here, so the marker slot always exists.
          a[i] = null
          return a
        }
        return Arrays.copyOf(newArray, i)
      }
    }
  }
  // Reached when size was nonzero but the iterator yielded nothing.
  if (a.size > 0) {
    a[0] = null
  }
  return a
}
