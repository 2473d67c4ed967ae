/*
 * Feeds every touch event to a GestureDetector for swipes and also turns a tap into a RecyclerView
 * click. It remembers the last ACTION_DOWN position. An ACTION_UP at the same whole-pixel
 * coordinates on a RecyclerView goes to sendClick, and onTouch returns that result instead of the
 * detector's.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.reminderlist.widgets.recyclerview.sendClick

/**
 * 处理滑动和点击事件的触摸监听器
 */
class SwipeTouchListener(
    context: Context,
    onSwipe: (SwipeDirection) -> Unit
) : View.OnTouchListener {

    private val gestureListener = SwipeGestureListener(onSwipe)
    private val gestureDetector = GestureDetector(context, gestureListener)

    /**
     * Set only by ACTION_DOWN events and never cleared, so they always describe the most recent
     * down.
     */
    private var downAction: Int? = null
    private var downX: Float? = null
    private var downY: Float? = null

    private fun recordDown(event: MotionEvent?) {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            downAction = event.action
            downX = event.x
            downY = event.y
        }
    }

    fun setEnabled(enable: Boolean) {
        gestureListener.setEnabled(enable)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        val gestureConsumed = gestureDetector.onTouchEvent(event)
        // Positions are compared after truncation to Int, so a finger that moves from 10.2 to 10.9
        // still counts as a tap.
        if (event?.action == MotionEvent.ACTION_UP
            && downAction == MotionEvent.ACTION_DOWN
            && event.x.toInt() == downX?.toInt()
            && event.y.toInt() == downY?.toInt()
        ) {
            if (v is RecyclerView) {
                return v.sendClick(event.x, event.y).apply {
                    recordDown(event)
                }
            }
        }
        recordDown(event)
        return gestureConsumed
    }
}
