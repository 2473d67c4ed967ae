// Stand-in for androidx.recyclerview:recyclerview-selection (not served by the registry): only the
// members that the app calls, written from its callers.
package androidx.recyclerview.selection

/**
 * The selected keys, in the order they were selected.
 */
class Selection<K> internal constructor(keys: Collection<K> = emptyList()) : Iterable<K> {
    internal val keys = LinkedHashSet(keys)

    override fun iterator(): Iterator<K> = keys.toList().iterator()

    fun size(): Int = keys.size

    fun isEmpty(): Boolean = keys.isEmpty()

    fun contains(key: K?): Boolean = keys.contains(key)
}
