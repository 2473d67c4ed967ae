package app.theme

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import java.util.WeakHashMap

private const val DEFAULT_DURATION = 300L

/**
 * Animations of a view's rotation and height.
 */
object ViewAnimations {

    /**
     * Turns [view] to [degrees]; at once when [isAnimated] is false.
     */
    fun rotate(view: View, degrees: Int, isAnimated: Boolean = true) {
        view.animate().cancel()
        if (isAnimated) {
            view.animate().rotation(degrees.toFloat()).setDuration(DEFAULT_DURATION).start()
        } else {
            view.rotation = degrees.toFloat()
        }
    }

    /** The height each view was laid out with before its first change here. */
    private val fullHeights = WeakHashMap<View, Int>()

    /**
     * Resizes [view] to its laid-out height plus [offset] pixels (negative shrinks it, 0 gives it
     * back its full height), so the views below it move with it.
     */
    fun animateHeight(view: View, offset: Int, isAnimated: Boolean = true) {
        view.animate().cancel()
        // A view that is still being inflated has no layout params yet: it is sized once attached.
        val params = view.layoutParams
        if (params == null) {
            view.post { animateHeight(view, offset, false) }
            return
        }
        val target = fullHeights.getOrPut(view) { params.height } + offset
        if (isAnimated) {
            ValueAnimator.ofInt(params.height, target).setDuration(DEFAULT_DURATION).apply {
                addUpdateListener {
                    params.height = it.animatedValue as Int
                    view.requestLayout()
                }
            }.start()
        } else {
            params.height = target
            view.requestLayout()
        }
    }

    /**
     * Hides the bottom [height] pixels of [view] by making it that much shorter.
     */
    fun animateHeightDefault(view: View, height: Int, isAnimated: Boolean = true) =
        animateHeight(view, -height, isAnimated)
}

/**
 * Shows the view with a fade from transparent, then calls [onEnd].
 */
fun View.fadeIn(duration: Long = DEFAULT_DURATION, onEnd: () -> Unit = {}) {
    animate().cancel()
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(duration).withEndAction(onEnd).start()
}

/**
 * Fades the view out, sets it [View.GONE], then calls [onEnd].
 */
fun View.fadeOut(duration: Long = DEFAULT_DURATION, onEnd: () -> Unit = {}) =
    fadeAway(View.GONE, duration, onEnd)

/**
 * Fades the view in when [visibility] is [View.VISIBLE]; otherwise fades it out and then sets
 * [visibility]. [onEnd] runs when the fade ends.
 */
fun View.animateVisibility(visibility: Int, onEnd: () -> Unit = {}) {
    if (visibility == View.VISIBLE) fadeIn(onEnd = onEnd) else fadeAway(visibility, DEFAULT_DURATION, onEnd)
}

/**
 * Shakes the view sideways, as a sign that its content is not accepted.
 */
fun View.shake() {
    val distance = DimensHelper.dpToPx(this, 8).toFloat()
    ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0f, distance, -distance, distance, -distance, 0f)
        .setDuration(400L)
        .start()
}

/**
 * Draws attention to the view: it grows a little and shrinks back, [repeat] times, each pulse
 * taking [duration] ms.
 */
fun View.pulse(repeat: Int = 1, duration: Long = DEFAULT_DURATION) {
    val scaleX = ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, 1.1f, 1f)
    val scaleY = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1f, 1.1f, 1f)
    for (animator in listOf(scaleX, scaleY)) {
        animator.duration = duration
        animator.repeatCount = repeat - 1
        animator.start()
    }
}

/**
 * A fade cut short by the next one (cancel) skips its end action, leaving the view to that one.
 */
private fun View.fadeAway(endVisibility: Int, duration: Long, onEnd: () -> Unit) {
    animate().cancel()
    animate().alpha(0f).setDuration(duration).withEndAction {
        visibility = endVisibility
        alpha = 1f
        onEnd()
    }.start()
}
