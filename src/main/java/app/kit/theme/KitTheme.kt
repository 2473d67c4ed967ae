package app.kit.theme

import android.view.View
import app.theme.deltaUpdate as themeDeltaUpdate
import app.theme.fadeIn as themeFadeIn
import app.theme.fadeOut as themeFadeOut
import app.theme.setTagProperty as themeSetTagProperty

/*
 * The view helpers of app.theme under the package that the board's list controller imports them from.
 */

fun <V : View, T> V.deltaUpdate(key: String, value: T, onUpdate: (V, T?, T) -> Unit) = themeDeltaUpdate(key, value, onUpdate)

fun View.fadeIn(onEnd: () -> Unit) = themeFadeIn(onEnd = onEnd)

fun View.fadeOut(onEnd: () -> Unit) = themeFadeOut(onEnd = onEnd)

fun View.setTagProperty(key: String, value: Any?) = themeSetTagProperty(key, value)
