package com.galnezo.reminderlist.widgets

import android.view.View
import android.view.ViewStub
import androidx.annotation.IdRes
import app.theme.show

/**
 * A view of type [T] that stays a ViewStub in [root] until it is first needed.
 */
class FreeQuotaComponentHolder<T : View>(
    private val root: View,
    @IdRes private val stubId: Int,
    @IdRes private val viewId: Int,
) {
    private var view: T? = null

    /**
     * The view, inflated from its stub on first use.
     */
    fun component(): T {
        return view ?: (root.findViewById<View>(viewId) ?: root.findViewById<ViewStub>(stubId).inflate())
            .let {
                @Suppress("UNCHECKED_CAST")
                (it as T).also { inflated -> view = inflated }
            }
    }

    /**
     * Whether the view shows; hiding a view that was never inflated leaves it a stub.
     */
    var isShown: Boolean
        get() = view?.visibility == View.VISIBLE
        set(value) {
            if (value) component().show() else view?.show(false)
        }
}
