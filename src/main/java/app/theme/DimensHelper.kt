package app.theme

import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.annotation.DimenRes
import kotlin.math.roundToInt

/**
 * Converts density-independent sizes to pixels.
 */
object DimensHelper {

    /**
     * [dp] density-independent pixels in pixels for the display of [context], rounded.
     */
    fun dpToPx(context: Context, dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).roundToInt()

    fun dpToPx(view: View, dp: Int): Int = dpToPx(view.context, dp)

    /**
     * The dimension resource [id] in whole pixels.
     */
    fun getPixelSize(context: Context, @DimenRes id: Int): Int = context.resources.getDimensionPixelSize(id)

    fun getPixelSize(view: View, @DimenRes id: Int): Int = getPixelSize(view.context, id)

    fun toPixels(view: View, dp: Int): Int = dpToPx(view, dp)
}

fun Context.dpToPx(dp: Int): Int = DimensHelper.dpToPx(this, dp)

fun View.dpToPx(dp: Int): Int = DimensHelper.dpToPx(this, dp)
