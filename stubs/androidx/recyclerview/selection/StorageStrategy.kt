// Stand-in for androidx.recyclerview:recyclerview-selection (not served by the registry): only the
// members that the app calls, written from its callers.
package androidx.recyclerview.selection

import android.os.Bundle

/**
 * Saves a selection to a Bundle and reads it back.
 */
abstract class StorageStrategy<K> {

    abstract fun asBundle(selection: Selection<K>): Bundle

    abstract fun asSelection(state: Bundle): Selection<K>?

    private class StringStorageStrategy : StorageStrategy<String>() {
        override fun asBundle(selection: Selection<String>): Bundle = Bundle().apply {
            putStringArrayList(SELECTION_ENTRIES, ArrayList(selection.toList()))
        }

        override fun asSelection(state: Bundle): Selection<String>? =
            state.getStringArrayList(SELECTION_ENTRIES)?.let { Selection(it) }
    }

    companion object {
        private const val SELECTION_ENTRIES = "androidx.recyclerview.selection.entries"

        @JvmStatic
        fun createStringStorage(): StorageStrategy<String> = StringStorageStrategy()
    }
}
