package app.theme

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.widget.NestedScrollView

/**
 * Focuses the view and opens the soft keyboard for it.
 */
fun View.showKeyboard() {
    requestFocus()
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Closes the soft keyboard of the view's window.
 */
fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Closes the soft keyboard as soon as the content is scrolled vertically.
 */
fun NestedScrollView.hideKeyboardOnScroll() {
    setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { view, _, scrollY, _, oldScrollY ->
        if (scrollY != oldScrollY) view.hideKeyboard()
    })
}

/**
 * Lets a touch on the field focus it for editing.
 */
fun EditText.requestEditFocus() {
    isFocusable = true
    isFocusableInTouchMode = true
}
