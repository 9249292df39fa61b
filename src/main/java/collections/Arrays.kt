package collections

/**
 * Returns new array of the specified [size] with the same type as the [reference] array and with all elements being `null`.
 */
fun <T> arrayOfNulls(reference: Array<T>, size: Int): Array<T> {
	// Uses the reference's runtime component type, so the cast to Array<T> holds.
	@Suppress("UNCHECKED_CAST")
	return java.lang.reflect.Array.newInstance(reference.javaClass.componentType, size) as Array<T>
}
