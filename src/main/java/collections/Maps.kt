package collections

/**
 * Returns the empty read-only map.
 */
fun <K, V> emptyMap(): Map<K, V> = @Suppress("UNCHECKED_CAST") (kotlin.collections.emptyMap<Any?, Any?>() as Map<K, V>)

/**
 * Optimizes read-only map instance for better memory footprint.
 *
 * Returns the empty map for no entries, a singleton map for one entry,
 * otherwise this map as is.
 */
fun <K, V> Map<K, V>.optimizeReadOnlyMap(): Map<K, V> =
	when (size) {
		0 -> emptyMap()
		1 -> toMap()
		else -> this
	}

/**
 * Puts all the given [pairs] into this map.
 *
 * @param pairs the pairs to be put into the map.
 */
internal inline fun <K, V> MutableMap<in K, in V>.putAll(pairs: Iterable<Pair<K, V>>) {
	// A later pair whose key is already present overwrites the earlier value.
	for ((key, value) in pairs) {
		put(key, value)
	}
}

/**
 * Returns a new map containing all the specified [pairs].
 */
internal inline fun <K, V> pairsToMap(pairs: Iterable<Pair<K, V>>): Map<K, V> {
	if (pairs is Collection<*>) {
		return when (pairs.size) {
			0 -> emptyMap()
			// Lists are indexed directly; other collections take the first element from an
			// iterator.
			1 -> mapOf((if (pairs is List<Pair<K, V>>) pairs[0] else pairs.iterator().next()))
			else -> pairs.toMapTo(LinkedHashMap<K, V>((pairs.size / 0.75f + 1f).toInt()))
		}
	}
	// The size is unknown before iterating, so the map is built first and then shrunk for zero or
	// one entry.
	return pairs.toMapTo(LinkedHashMap<K, V>()).optimizeReadOnlyMap()
}

/**
 * Populates and returns the [destination] map with key-value pairs
 * from the given collection of key-value pairs.
 *
 * @param destination the [MutableMap] to populate with key-value pairs.
 *
 */
@Suppress("NOTHING_TO_INLINE")
internal inline fun <K, V, M : MutableMap<in K, in V>> Iterable<Pair<K, V>>.toMapTo(
	destination: M
): M {
	destination.putAll(pairs = this)
	return destination
}

/**
 * Returns a read-only copy of [map].
 * The returned map preserves the entry iteration order of the original map.
 */
public fun <K, V> copyToMap(map: Map<out K, V>): Map<K, V> = when (map.size) {
	0 -> emptyMap()
	1 -> map.toMap()
	else -> map.copyToLinkedHashMap()
}

/**
 * Returns a new LinkedHashMap with the same key-value pairs as in this map.
 */
public fun <K, V> Map<out K, V>.copyToLinkedHashMap(): Map<K, V> = LinkedHashMap(this)
