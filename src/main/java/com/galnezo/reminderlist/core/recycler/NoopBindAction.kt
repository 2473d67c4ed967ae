/*
 * A bind callback shaped like ItemBinder.onBind that ignores all its arguments and draws nothing.
 */
package com.galnezo.reminderlist.core.recycler

import android.view.View

internal object NoopBindAction : (View, List<Any>, Int) -> Unit {

    override fun invoke(p1: View, p2: List<Any>, p3: Int) {

    }
}
