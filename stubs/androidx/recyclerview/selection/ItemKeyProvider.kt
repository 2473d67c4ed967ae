// Stand-in for androidx.recyclerview:recyclerview-selection (not served by the registry): only the
// members that the app calls, written from its callers.
package androidx.recyclerview.selection

/**
 * Maps between adapter positions and selection keys.
 */
abstract class ItemKeyProvider<K>(private val scope: Int) {

    abstract fun getKey(position: Int): K?

    /**
     * The position of [key], or [androidx.recyclerview.widget.RecyclerView.NO_POSITION].
     */
    abstract fun getPosition(key: K): Int

    companion object {
        const val SCOPE_MAPPED = 0
        const val SCOPE_CACHED = 1
    }
}
