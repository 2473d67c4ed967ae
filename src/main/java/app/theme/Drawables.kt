package app.theme

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat

/**
 * The drawable that the theme attribute [attr] names, for use as the view's background; by
 * default the theme's selectable item background.
 */
fun View.defaultBackground(@AttrRes attr: Int = android.R.attr.selectableItemBackground): Drawable? {
    val value = TypedValue()
    context.theme.resolveAttribute(attr, value, true)
    return ContextCompat.getDrawable(context, value.resourceId)
}

/**
 * The drawable [id], tinted with the theme colour of [attr].
 */
fun Context.tinted(@DrawableRes id: Int, @AttrRes attr: Int): Drawable? =
    ContextCompat.getDrawable(this, id)?.mutate()?.also { DrawableCompat.setTint(it, resolveColor(attr)) }

/**
 * Fills a shape drawable with [color]; other drawables are tinted with it.
 */
fun Drawable.setColor(color: Int) {
    if (this is GradientDrawable) setColor(color) else DrawableCompat.setTint(this, color)
}

/**
 * Outlines a shape drawable with a [width] pixels wide line of [color].
 */
fun Drawable.setStroke(width: Int, color: Int) {
    (this as GradientDrawable).setStroke(width, color)
}

object TintHelper {
    fun applyTint(drawable: Drawable, color: Int) = drawable.setColor(color)

    /**
     * Only an outline [width] pixels wide takes [color].
     */
    fun applyTintOffset(drawable: Drawable, width: Int, color: Int) = drawable.setStroke(width, color)
}

object TintUtils {
    /**
     * Drops the tint of the image, which then shows its own colours.
     */
    fun resetTint(view: ImageView) = ImageViewCompat.setImageTintList(view, null)
}

/**
 * Shows [text], or hides the view when there is none.
 */
fun TextView.setTextOrGone(text: SnackbarMessage?) {
    if (text != null) setText(text)
    show(text != null)
}

fun CompoundButton.setCheckedState() {
    isChecked = true
}
