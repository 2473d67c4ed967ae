// Stand-in for androidx.recyclerview:recyclerview-selection (not served by the registry): only the
// members that the app calls, written from its callers.
package androidx.recyclerview.selection

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the selected keys of a RecyclerView. A long press on an item selects it; while anything is
 * selected, a tap on an item selects or deselects it, and a tap away from the items clears the
 * selection. Items that change state are redrawn.
 */
class SelectionTracker<K> private constructor(
    private val selectionId: String,
    private val recyclerView: RecyclerView,
    private val keyProvider: ItemKeyProvider<K>,
    private val detailsLookup: ItemDetailsLookup<K>,
    private val storage: StorageStrategy<K>,
    private val predicate: SelectionPredicate<K>,
) {
    private val selection = Selection<K>()
    private val observers = mutableListOf<SelectionObserver<K>>()

    fun addObserver(observer: SelectionObserver<K>) {
        observers.add(observer)
    }

    fun hasSelection(): Boolean = !selection.isEmpty()

    /**
     * A copy of the current selection.
     */
    fun getSelection(): Selection<K> = Selection(selection.keys)

    fun isSelected(key: K?): Boolean = selection.contains(key)

    fun select(key: K): Boolean {
        if (selection.contains(key) || !predicate.canSetStateForKey(key, true)) return false
        if (!predicate.canSelectMultiple()) clearSelection()
        selection.keys.add(key)
        onItemStateChanged(key, true)
        notifySelectionChanged()
        return true
    }

    fun deselect(key: K): Boolean {
        if (!selection.contains(key) || !predicate.canSetStateForKey(key, false)) return false
        selection.keys.remove(key)
        onItemStateChanged(key, false)
        notifySelectionChanged()
        return true
    }

    fun clearSelection(): Boolean {
        if (selection.isEmpty()) return false
        val cleared = selection.keys.toList()
        selection.keys.clear()
        cleared.forEach { onItemStateChanged(it, false) }
        notifySelectionChanged()
        return true
    }

    fun onSaveInstanceState(state: Bundle) {
        if (selection.isEmpty()) return
        state.putBundle(stateKey(), storage.asBundle(selection))
    }

    fun onRestoreInstanceState(state: Bundle?) {
        val restored = state?.getBundle(stateKey())?.let { storage.asSelection(it) } ?: return
        selection.keys.addAll(restored.keys)
        restored.keys.forEach { onItemStateChanged(it, true) }
        observers.forEach { it.onSelectionRestored() }
    }

    private fun stateKey() = "androidx.recyclerview.selection:$selectionId"

    private fun onItemStateChanged(key: K, selected: Boolean) {
        val position = keyProvider.getPosition(key)
        // The adapter hears notifyItemChanged with no payload, whereas the library passes
        // SelectionTracker.SELECTION_CHANGED_MARKER so that a bound item can rebind only its
        // selected state.
        if (position != RecyclerView.NO_POSITION) recyclerView.adapter?.notifyItemChanged(position)
        observers.forEach { it.onItemStateChanged(key, selected) }
    }

    private fun notifySelectionChanged() {
        observers.forEach { it.onSelectionChanged() }
    }

    /**
     * The item under [e] when it has a key and an adapter position.
     */
    private fun itemUnder(e: MotionEvent): ItemDetailsLookup.ItemDetails<K>? =
        detailsLookup.getItemDetails(e)?.takeIf { it.getSelectionKey() != null && it.getPosition() >= 0 }

    private fun onLongPress(e: MotionEvent) {
        val key = itemUnder(e)?.getSelectionKey() ?: return
        if (predicate.canSetStateAtPosition(keyProvider.getPosition(key), true)) select(key)
    }

    private fun onSingleTapUp(e: MotionEvent): Boolean {
        if (!hasSelection()) return false
        val details = detailsLookup.getItemDetails(e)
        val key = details?.getSelectionKey()
        if (details == null || key == null) {
            clearSelection()
            return true
        }
        // Details without a position (a placeholder for empty space) neither toggle nor clear.
        if (details.getPosition() < 0) return true
        if (isSelected(key)) deselect(key) else if (predicate.canSetStateAtPosition(details.getPosition(), true)) select(key)
        return true
    }

    /**
     * In this stub, long press and single tap are the only input the selection takes. The
     * library's tracker also extends a selection by dragging after a long press, selects ranges
     * and handles mouse band selection.
     */
    private fun attach() {
        val gestures = GestureDetector(recyclerView.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) = this@SelectionTracker.onLongPress(e)

            override fun onSingleTapUp(e: MotionEvent): Boolean = this@SelectionTracker.onSingleTapUp(e)
        })
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // A tap that the selection takes is not passed on to the item as a click.
                return gestures.onTouchEvent(e)
            }
        })
    }

    class Builder<K>(
        private val selectionId: String,
        private val recyclerView: RecyclerView,
        private val keyProvider: ItemKeyProvider<K>,
        private val detailsLookup: ItemDetailsLookup<K>,
        private val storage: StorageStrategy<K>,
    ) {
        private var predicate: SelectionPredicate<K> = SelectionPredicates.selectAnything()

        fun withSelectionPredicate(predicate: SelectionPredicate<K>): Builder<K> = apply { this.predicate = predicate }

        fun build(): SelectionTracker<K> =
            SelectionTracker(selectionId, recyclerView, keyProvider, detailsLookup, storage, predicate).apply { attach() }
    }

    abstract class SelectionObserver<K> {
        open fun onItemStateChanged(key: K, selected: Boolean) {}

        open fun onSelectionChanged() {}

        open fun onSelectionRestored() {}
    }

    abstract class SelectionPredicate<K> {
        abstract fun canSetStateForKey(key: K, nextState: Boolean): Boolean

        abstract fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean

        abstract fun canSelectMultiple(): Boolean
    }

    private object SelectionPredicates {
        fun <K> selectAnything() = object : SelectionPredicate<K>() {
            override fun canSetStateForKey(key: K, nextState: Boolean) = true
            override fun canSetStateAtPosition(position: Int, nextState: Boolean) = true
            override fun canSelectMultiple() = true
        }
    }
}
