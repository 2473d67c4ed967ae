/*
 * Turns flings into left or right swipe callbacks while enabled. onDown returns the flag, so when
 * disabled the down is reported as unhandled. onFling fires onSwipe when horizontal motion
 * dominates and passes the thresholds.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.view.GestureDetector
import android.view.MotionEvent

/**
 * 检测水平滑动手势的监听器
 */
internal class SwipeGestureListener(
    private val onSwipe: (SwipeDirection) -> Unit
) : GestureDetector.SimpleOnGestureListener() {
    
    private var enabled = true
    
    fun setEnabled(enable: Boolean) {
        enabled = enable
    }
    
    /**
     * Raw pixels and pixels per second, not scaled by screen density.
     */
    private val minDistance = 100
    private val minVelocity = 500
    
    override fun onDown(e: MotionEvent?): Boolean {
        // 返回 true 才能接收后续事件
        return enabled
    }
    
    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent?,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        if (!enabled) return false
        
        // e1 为 null 时只检查速度
        if (e1 == null) {
            // For example, velocityX -800 and velocityY 200 pass both checks and give LEFT.
            if (Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > minVelocity) {
                if (velocityX > 0) {
                    onSwipe(SwipeDirection.RIGHT)
                    return true
                } else {
                    onSwipe(SwipeDirection.LEFT)
                    return true
                }
            }
            return false
        }
        if (e2 == null) return false
        
        val diffX = e2.x - e1.x
        val diffY = e2.y - e1.y
        
        if (Math.abs(diffX) > Math.abs(diffY)) {
            // 水平滑动为主
            if (Math.abs(diffX) > minDistance && Math.abs(velocityX) > minVelocity) {
                if (diffX > 0) {
                    // 向右滑动
                    onSwipe(SwipeDirection.RIGHT)
                } else {
                    // 向左滑动
                    onSwipe(SwipeDirection.LEFT)
                }
            }
            // A mostly horizontal fling is consumed even when it is too short or too slow to fire
            // onSwipe, for example diffX 80 against the 100 minimum.
            return true
        }
        return false
    }
}
