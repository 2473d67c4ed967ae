package com.galnezo.reminderlist.features.timeline.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView LayoutManager that reports over-scroll attempts.
 *
 * Какой это [RecyclerView.LayoutManager]
 *
 * Это кастомный [LayoutManager], который расширяет стандартный:
 * - [LinearLayoutManager]
 *
 * Иначе говоря, он не заменяет [LinearLayoutManager], а перехватывает его методы
 * (например, [scrollVerticallyBy]) и добавляет дополнительную логику.
 *
 */
class OverscrollLayoutManager(context: Context) : LinearLayoutManager(context) {

    /**
     * These flags make the listener fire once per run of blocked scrolls, not on every frame at
     * the edge.
     */
    private var lastScrolledUp = false
    private var lastScrolledDown = false

    /* ----------------- public API ----------------- */

    // property so the owner can assign a handler explicitly
    var overscrollListener: (ScrollDirection) -> Unit = {}

    /* ----------------- RecyclerView lifecycle ----------------- */

    override fun scrollVerticallyBy(
        dy: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): Int {
        val scrolled = super.scrollVerticallyBy(dy, recycler, state)

        // Worked example: dy = 30 and scrolled = 10 give delta 20, so DOWN; dy = -30 and scrolled
        // = -5 give delta -25, so UP.
        val delta = dy - scrolled      // positive ⇢ list tried to move down but reached bottom

        when {
            delta < 0 -> {
                if (!lastScrolledUp) overscrollListener(ScrollDirection.UP)
                lastScrolledUp = true
                lastScrolledDown = false
            }
            delta > 0 -> {
                if (!lastScrolledDown) overscrollListener(ScrollDirection.DOWN)
                lastScrolledDown = true
                lastScrolledUp = false
            }
            else -> {
                // A scroll that is fully consumed, including dy = 0, clears both flags so the next
                // overscroll reports again.
                lastScrolledUp = false
                lastScrolledDown = false
            }
        }
        // Returns only the consumed distance, as RecyclerView expects.
        return scrolled
    }
}
