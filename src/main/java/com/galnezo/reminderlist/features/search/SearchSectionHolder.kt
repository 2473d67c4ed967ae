/*
 * Base for one search page. It holds the page's inner RecyclerView and empty-page view, and it is
 * its own LifecycleOwner so it can observe the shared search state. startObserving raises the
 * lifecycle and registers the observer, and destroyLifecycle ends it. Between these two calls,
 * each state with initialized set is passed to the subclass's render. Subclasses use
 * showEmptyState and getRecyclerView to switch between the list and the empty view.
 */
package com.galnezo.reminderlist.features.search

import android.os.Parcelable
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.DeviceUtils
import app.theme.DimensHelper
import app.theme.find
import app.theme.fromCharSequence
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.widgets.EmptyPageState
import com.galnezo.reminderlist.widgets.EmptyPageView

abstract class SearchSectionHolder(
    view: ViewGroup,
    private val data: LiveData<SearchState>,
) : RecyclerView.ViewHolder(view), LifecycleOwner {

    private val recyclerView: RecyclerView = view.find(R.id.recyclerview)
    private val emptyPageView: EmptyPageView = view.find(R.id.empty_page_view)
    private val lifecycleRegistry = LifecycleRegistry(this)

    init {
        // On tablets the inner list gets 8dp of padding on both sides.
        if (DeviceUtils.isTablet(view)) {
            setHorizontalPadding(DimensHelper.dpToPx(view, 8))
        }

        // The lifecycle starts at INITIALIZED, so nothing is observed until startObserving is
        // called.
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
    }

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    abstract fun render(state: SearchState)

    /**
     * The list is hidden when the result is empty. An empty result in TAG mode shows only a
     * drawable, and an empty result in QUERY mode shows a message with the query in quotes (query
     * cat inserts "cat"). In every other case a null state goes to the empty view.
     */
    open fun showEmptyState(isEmpty: Boolean, state: SearchState) {
        recyclerView.show(!isEmpty)
        val emptyState =
            when {
                isEmpty && state.mode == SearchMode.TAG ->
                    EmptyPageState.fromDrawable(R.drawable.ic_undraw_empty_xct9)
                isEmpty && state.mode == SearchMode.QUERY -> {
                    EmptyPageState(
                        fromCharSequence(itemView.context.getString(
                            R.string.search_no_results_for_query,
                            "\"${state.query}\"",
                        )),
                        fromCharSequence(""),
                        R.drawable.ic_undraw_blank_canvas_3rbb,
                    )
                }
                else -> null
            }

        emptyPageView.setState(emptyState)
    }

    protected fun getRecyclerView() = recyclerView

    // Moves the lifecycle up to RESUMED so the LiveData observer becomes active
    open fun startObserving() {
        // The states are set one after another in rising order up to RESUMED.
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED

        // With the owner already RESUMED, LiveData delivers its latest value, if it has one,
        // straight to the observer.
        data.observe(this, stateObserver)
    }

    open fun destroyLifecycle() {
        // DESTROYED makes LiveData remove stateObserver; startObserving must run again before the
        // page can render.
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

    fun restoreScrollState(state: Parcelable?) {
        state?.also {
            (recyclerView.layoutManager as LinearLayoutManager).onRestoreInstanceState(it)
        }
    }

    /**
     * Requires a LinearLayoutManager, and throws if it returns no state.
     */
    fun saveScrollState() =
        (recyclerView.layoutManager as LinearLayoutManager).onSaveInstanceState()!!

    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    fun setHorizontalPadding(padding: Int) {
        // Sets start and end padding and keeps the current top and bottom padding.
        recyclerView.setPaddingRelative(
            padding,
            recyclerView.paddingTop,
            padding,
            recyclerView.paddingBottom,
        )
    }

    fun setVerticalPadding(padding: Int) {
        recyclerView.setPaddingRelative(
            recyclerView.paddingStart,
            padding,
            recyclerView.paddingEnd,
            padding,
        )
    }

    private val stateObserver = object : Observer<SearchState> {
        override fun onChanged(state: SearchState) {
            // States that are not initialized are ignored, so the page keeps its last rendering.
            if (state?.initialized == true) {
                render(state)
            }
        }
    }
}
