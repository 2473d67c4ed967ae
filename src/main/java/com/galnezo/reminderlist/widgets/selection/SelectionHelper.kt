/*
 * Wraps a SelectionTracker over string keys for one list, wiring in the adapter's key provider, a
 * selection predicate and a touch lookup. startSelection enables the predicate and selects a
 * marker key, so selection mode can be on with no real items. Each tracker change turns the touch
 * lookup on or off and then tells the listeners. Listeners receive the active flag and the
 * selected keys, with the marker left out. saveState stores an active flag beside the tracker's
 * own state, and restoreState re-enables the predicate before the tracker restores its keys.
 */
package com.galnezo.reminderlist.widgets.selection

import android.os.Bundle
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.RecyclerView

class SelectionHelper(
    private val id: String,
    recyclerView: RecyclerView,
    private val adapter: SelectionSource,
    private val predicate: ConditionalSelectionPredicate<String> = AlwaysSelectablePredicate(),
    private val lookup: RecyclerTouchSelector<String> = DetailsTouchSelector(recyclerView)
) {
    private val tracker =
        SelectionTracker.Builder<String>(
            id,
            recyclerView,
            adapter.selection,
            lookup,
            StorageStrategy.createStringStorage()
        ).withSelectionPredicate(predicate).build()

    private val listeners: MutableList<(Boolean, List<String>) -> Unit> = mutableListOf()

    private fun notifyListeners() {
        // For example, a selection of the marker and "a" reports true and ["a"].
        val selected = hasSelection()
        lookup.setActive(selected)
        // The empty key only marks selection mode and is not reported
        listeners.forEach { it(selected, getSelection().filter { it.isNotEmpty() }) }
    }

    init {
        tracker.addObserver(object : SelectionTracker.SelectionObserver<String>() {
            override fun onSelectionChanged() {
                notifyListeners()
            }

            override fun onSelectionRestored() {
                notifyListeners()
            }
        })
        adapter.addObserver(tracker)
        // A tracker that already holds a selection at construction turns the lookup on here, since
        // no change event has fired yet.
        if (tracker.hasSelection()) {
            lookup.setActive(true)
        }
    }

    /**
     * Clearing fires the observer, so listeners hear false before the predicate is disabled.
     */
    fun clear() {
        tracker.clearSelection()
        predicate.setEnabled(false)
    }

    fun hasSelection() = !tracker.getSelection().isEmpty()

    /**
     * Returns a function that removes this listener again.
     */
    fun addListener(onChanged: (Boolean, List<String>) -> Unit): () -> Unit {
        listeners.add(onChanged)
        return { listeners.remove(onChanged) }
    }

    fun restoreState(state: Bundle) {
        // Enabling comes before onRestoreInstanceState, so the restored keys meet an enabled
        // predicate.
        if (state.getBoolean("bulk_selection_helper_${id}_active", false)) {
            predicate.setEnabled(true)
        }
        tracker.onRestoreInstanceState(state)
    }


    fun saveState(state: Bundle) {
        state.putBoolean("bulk_selection_helper_${id}_active", tracker.hasSelection())
        tracker.onSaveInstanceState(state)
    }

    fun refresh() {
        adapter.clearSelection()
    }

    fun select(id: String) {
        tracker.select(id)
    }

    fun getSelection(): Set<String> {
        // Copies the keys into a new set, so later tracker changes do not show in a set already
        // returned.
        return tracker.getSelection().iterator().asSequence().toSet()
    }

    fun startSelection() {
        predicate.setEnabled(true)
        tracker.select("")
    }

}
