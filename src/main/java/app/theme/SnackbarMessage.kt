package app.theme

import androidx.annotation.StringRes

/**
 * A text shown to the user, either a string resource or a text given as it is. It is resolved
 * against a context only when shown (see [getString] and [toString]).
 */
sealed class SnackbarMessage {
    data class ResourceText(@StringRes val resId: Int) : SnackbarMessage()
    data class PlainText(val text: CharSequence) : SnackbarMessage()
}
