// Stand-in for androidx.recyclerview:recyclerview-selection (not served by the registry): only the
// members that the app calls, written from its callers.
package androidx.recyclerview.selection

import android.view.MotionEvent

/**
 * Tells the selection tracker which item, if any, a touch event is over.
 */
abstract class ItemDetailsLookup<K> {

    abstract fun getItemDetails(e: MotionEvent): ItemDetails<K>?

    /**
     * The adapter position and the selection key of one item.
     */
    abstract class ItemDetails<K> {
        abstract fun getPosition(): Int

        abstract fun getSelectionKey(): K?
    }
}
