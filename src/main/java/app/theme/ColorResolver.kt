package app.theme

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.core.graphics.ColorUtils

/**
 * Reads colours from the current theme's attributes, and parses and compares colour values.
 */
object ColorResolver {

    /**
     * The colour that the theme of [context] gives the attribute [attr]; a colour state list
     * gives its default colour.
     */
    fun resolveColor(context: Context, @AttrRes attr: Int): Int = context.theme.resolve(attr)

    fun resolveColor(view: View, @AttrRes attr: Int): Int = resolveColor(view.context, attr)

    /**
     * The theme colour of [attr] with its alpha replaced by [alpha] (0-255).
     */
    fun resolveColorWithAlpha(context: Context, @AttrRes attr: Int, alpha: Int): Int =
        ColorUtils.setAlphaComponent(resolveColor(context, attr), alpha)

    /**
     * Parses a colour such as "#RRGGBB" or "#AARRGGBB"; null when it does not parse.
     */
    fun parseColor(color: String): Int? = try {
        Color.parseColor(color)
    } catch (e: IllegalArgumentException) {
        null
    } catch (e: IndexOutOfBoundsException) {
        null
    }

    /**
     * Whether [color] is light enough that dark text reads better on it.
     */
    fun isLightColor(color: Int): Boolean = ColorUtils.calculateLuminance(color) > 0.5

    /**
     * Whether the system is in night mode (the configuration of [context]).
     */
    fun isSystemInDarkTheme(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /**
     * Animates from colour [from] to colour [to] over [duration] ms, giving each frame's colour to
     * [onUpdate].
     */
    fun animate(from: Int, to: Int, duration: Long, onUpdate: (Int) -> Unit): ValueAnimator =
        ValueAnimator.ofArgb(from, to).apply {
            this.duration = duration
            addUpdateListener { onUpdate(it.animatedValue as Int) }
            start()
        }
}

/**
 * The colour that this theme gives the attribute [attr]; a colour state list gives its default
 * colour.
 */
fun Resources.Theme.resolve(@AttrRes attr: Int): Int {
    val value = TypedValue()
    resolveAttribute(attr, value, true)
    return if (value.resourceId != 0 && value.type !in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) {
        resources.getColorStateList(value.resourceId, this).defaultColor
    } else {
        value.data
    }
}

fun Context.resolveColor(@AttrRes attr: Int): Int = ColorResolver.resolveColor(this, attr)

fun View.resolveColor(@AttrRes attr: Int): Int = ColorResolver.resolveColor(this, attr)
