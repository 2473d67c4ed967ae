package com.galnezo.reminderlist.features.timeline.widget

/**
 * Scrolls the timeline list and reports its scroll position while attached. Reports are held back
 * between lock and unlock, while the items are replaced.
 */
interface TimelineScroller {
    fun attach()
    fun detach()
    fun scrollTo(index: Int, smoothly: Boolean)
    fun onSettleChanged(isSettling: Boolean)
    fun lock()
    fun unlock()
}
