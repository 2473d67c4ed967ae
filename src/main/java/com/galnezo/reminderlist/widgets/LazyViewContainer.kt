package com.galnezo.reminderlist.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

/**
 * Holds one layout at a time, inflated only when it is first asked for; asking for another
 * layout replaces it.
 */
class LazyViewContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @LayoutRes
    private var currentLayout = 0

    /**
     * Makes [layoutRes] the content, inflating it unless it is the content already, and gives its
     * root view to [onInflated] either way.
     */
    fun inflate(@LayoutRes layoutRes: Int, onInflated: (View) -> Unit) {
        if (currentLayout != layoutRes || childCount == 0) {
            removeAllViews()
            LayoutInflater.from(context).inflate(layoutRes, this, true)
            currentLayout = layoutRes
        }
        onInflated(getChildAt(0))
    }
}
