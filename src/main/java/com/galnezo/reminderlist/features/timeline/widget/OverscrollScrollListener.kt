/*
 * Listens to a RecyclerView laid out by OverscrollLayoutManager and calls scrolled when the first
 * visible position changes. Overscroll events are handed straight to the layout manager's
 * listener. Reports are blocked while locked, which is the starting state until unlock, and during
 * programmatic smooth scrolls until scrolling goes idle. attach must be called before any scroll
 * callbacks arrive.
 */
package com.galnezo.reminderlist.features.timeline.widget

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSmoothScroller

class OverscrollScrollListener(
    private val recyclerView: RecyclerView,
    private val scrolled: (Int) -> Unit,
    overScroll: (ScrollDirection) -> Unit
) : RecyclerView.OnScrollListener(), TimelineScroller {

    /**
     * The cast throws if the view's layout manager is not an OverscrollLayoutManager, so it must
     * be set before construction.
     */
    private val layoutManager = recyclerView.layoutManager as OverscrollLayoutManager

    /**
     * 0 is the value of RecyclerView.SCROLL_STATE_IDLE, so the listener starts out treated as
     * idle.
     */
    private var scrollState = 0

    /**
     * Starts at -1 so the first valid position always counts as a change.
     */
    private var lastPosition = -1
    private var suppressNotify = false
    private var locked = true

    private val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {
        override fun getVerticalSnapPreference(): Int {
            // -1 is LinearSmoothScroller.SNAP_TO_START, which aligns the target item with the top.
            return -1
        }

        override fun onStart() {
            super.onStart()

            // Set when a smooth scroll begins so that positions passed during the animation are
            // not reported. onScrollStateChanged clears it at idle.
            suppressNotify = true
        }
    }

    init {
        this.layoutManager.overscrollListener = overScroll
    }

    override fun attach() {
        recyclerView.addOnScrollListener(this)
    }

    override fun scrollTo(index: Int, smoothly: Boolean) {
        // Requests made while the user drags or the list is settling are dropped.
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE)
            return

        if (layoutManager.findFirstVisibleItemPosition() != index) {
            if (smoothly) {
                smoothScroller.targetPosition = index
                layoutManager.startSmoothScroll(smoothScroller)
            } else {
                layoutManager.scrollToPositionWithOffset(index, 0)
            }
        }
    }

    override fun onSettleChanged(isSettling: Boolean) = Unit

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        scrollState = newState
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            suppressNotify = false
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val firstItem = layoutManager.findFirstVisibleItemPosition()
        if (firstItem < 0)
            return

        // While locked, lastPosition is not updated either. For example, with lastPosition 3, a
        // locked scroll to 5 followed by unlock means the next onScrolled reports 5.
        if (firstItem != lastPosition && !locked) {
            lastPosition = firstItem

            // Suppressed changes still update lastPosition, so they are not reported later once
            // suppression ends.
            if (!suppressNotify) {
                scrolled(firstItem)
            }
        }
    }

    override fun detach() {
        recyclerView.removeOnScrollListener(this)
    }

    override fun lock() {
        locked = true
    }

    override fun unlock() {
        // Unlocks only after the messages already queued on the view have run.
        recyclerView.post { locked = false }
    }
}
