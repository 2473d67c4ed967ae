package com.galnezo.reminderlist.features.timeline.widget

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.n

/**
 * Reports the first visible position to scrolled, but only while unlocked and outside a scroll
 * started by smoothScroller. The recycler's layout manager must be an OverscrollLayoutManager, or
 * construction throws ClassCastException.
 */
class OverscrollScrollListener(
    private val recyclerView: RecyclerView,
    private val scrolled: (Int) -> Unit,
    overScroll: (ScrollDirection) -> Unit
) : RecyclerView.u(), TimelineScroller {

    private val layoutManager = recyclerView.layoutManager as OverscrollLayoutManager

    private var scrollState = 0

    private var lastPosition = -1
    private var suppressNotify = false
    /**
     * Starts locked, so nothing is reported until unlock() runs.
     */
    private var locked = true

    private val smoothScroller = object : n(recyclerView.context) {
        override fun B(): Int {
            return -1
        }

        override fun m() {
            super.m()

            // Stays set until the scroll state returns to idle, so positions passed during this
            // scroll aren't reported.
            suppressNotify = true
        }
    }

    init {
        this.layoutManager.setOverscrollListener(overScroll)
    }

    override fun attach() {
        recyclerView.d1(this)
    }

    override fun scrollTo(index: Int, smoothly: Boolean) {
        // Requests made while a scroll is in progress are dropped, not queued.
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE)
            return

        if (layoutManager.W1() != index) {
            if (smoothly) {
                smoothScroller.p(index)
                layoutManager.K1(smoothScroller)
            } else {
                layoutManager.A2(index, 0)
            }
        }
    }

    override fun onSettleChanged(isSettling: Boolean) = Unit

    override fun d(recyclerView: RecyclerView, newState: Int) {
        scrollState = newState
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            suppressNotify = false
        }
    }

    override fun e(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val firstItem = layoutManager.W1()
        if (firstItem < 0)
            return

        // lastPosition advances even when the callback is suppressed, so a settled position isn't
        // reported again by later scroll events.
        if (firstItem != lastPosition && !locked) {
            lastPosition = firstItem

            if (!suppressNotify) {
                scrolled(firstItem)
            }
        }
    }

    fun detach() {
        recyclerView.l(this)
    }

    override fun lock() {
        locked = true
    }

    override fun unlock() {
        // Unlocks only after the messages already queued on the view have run.
        recyclerView.post { locked = false }
    }
}
