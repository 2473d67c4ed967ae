/*
 * Helpers that resolve a SnackbarMessage, either a string resource or plain text, to a String
 * through a Context, build such messages, and turn strings into HTML or swap marked blocks.
 */
package app.theme

import android.content.Context
import android.os.Build
import android.text.Html
import android.widget.TextView

fun String.emptyAsNull() = if (isEmpty()) null else this

fun Context.getString(text: SnackbarMessage): String = when (text) {
    is SnackbarMessage.ResourceText -> getString(text.resId)
    is SnackbarMessage.PlainText -> text.text.toString()
}

fun String.replaceBlock(block: String, replace: (String) -> String): String {
    // Non-greedy and without newline matching, so "a{b}x{end_b}c" with uppercase gives "aXc".
    // Every block is replaced with the text derived from the first one.
    val pattern = "\\{$block\\}(.+?)\\{end_$block\\}"
    return Regex(pattern).find(this)?.let {
        val replaced = replace(it.groupValues[1])
        val removePattern = "\\{$block\\}.+?\\{end_$block\\}"
        Regex(removePattern).replace(this, replaced)
    } ?: this
}

fun TextView.setText(text: SnackbarMessage) {
    setText(context.getString(text))
}

fun fromResource(id: Int): SnackbarMessage {
    return SnackbarMessage.ResourceText(id)
}

fun fromCharSequence(charSequence: CharSequence): SnackbarMessage {
    return SnackbarMessage.PlainText(charSequence)
}

fun String.toHtml(): CharSequence {
    // The mode-taking overload exists from API 24 (N). Older devices use the one-argument form.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT)
    } else {
        Html.fromHtml(this)
    }
}

fun SnackbarMessage.toString(context: Context): String = context.getString(this)

/** The text as it shows, resolved against [context]. */
fun SnackbarMessage.toDisplayString(context: Context): String = context.getString(this)

/** Receiver form of [fromResource]: `R.string.x.fromResource()`. */
@JvmName("fromResourceId")
fun Int.fromResource(): SnackbarMessage = fromResource(this)
