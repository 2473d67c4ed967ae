package app.theme

import android.content.res.ColorStateList
import android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat

fun EditText.onAction(actions: Array<Int>, onAction: (EditText, Int) -> Unit) {
    setOnEditorActionListener { _, actionId, _ ->
        if (actionId in actions) {
            onAction(this, actionId)
            // Returning true consumes the action; other action ids fall through to the default
            // editor handling.
            true
        } else {
            false
        }
    }
}

fun EditText.makeMultilineWithoutEnter(maxLines: Int) {
    // Turning off horizontal scrolling lets the text wrap; a maxLines of zero or less keeps the
    // current limit.
    setHorizontallyScrolling(false)
    if (maxLines > 0)
        setMaxLines(maxLines)
}

fun TextView.setDrawableTintColor(color: Int) {
    TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(color))
}

@Suppress("DEPRECATION", "RedundantSuppression")
fun ImageView.setTintColor(color: Int) {
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color))
}

fun ImageView.setTint(color: Int) {
    setTintColor(resolveColor(color))
}

fun TextView.strikeThrough(strike: Boolean) {
    // Only the strike flag is set or cleared; other paint flags are kept.
    paintFlags = if (strike) paintFlags or STRIKE_THRU_TEXT_FLAG else paintFlags and STRIKE_THRU_TEXT_FLAG.inv()
}

fun ViewGroup.performChildClick(x: Float, y: Float): Boolean {
    for (child in children) {
        val x1 = left + child.left
        val y1 = top + child.top
        val x2 = left + child.right
        val y2 = top + child.bottom
        // The first child in index order whose bounds strictly contain the point wins, visible or
        // not. A nested group's descendants get the click first; the child itself is clicked only
        // if none handled it.
        if (x1 < x && x < x2 && y1 < y && y < y2) {
            return if (child is ViewGroup) {
                child.performChildClick(x - left, y - top)
            } else {
                false
            } || child.performClick()
        }
    }
    return false
}

val ViewGroup.children get() = (0 until childCount).map(::getChildAt)

/**
 * Returns whether any child has [View.getVisibility] equal to [View.VISIBLE]
 */
fun ViewGroup.anyChildVisible() = children.any { it.visibility == View.VISIBLE }

fun EditText.text() = text.trim().toString()
fun EditText.clearText() = setText("".toEditable())

fun String.toEditable(): Editable = Editable.Factory.getInstance().newEditable(this)

fun View.show(visible: Boolean = true) {
    this.visibility = if (visible) View.VISIBLE else View.GONE
}

// Updates a layouts padding, but does nothing if the padding is the same
fun View.updatePaddingBottom(paddingBottom: Int) {
    if (this.paddingBottom == paddingBottom) return
    setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)
}

fun View.updatePaddingTop(paddingTop: Int) {
    if (this.paddingTop == paddingTop) return
    setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)
}

/**
 * Sets the [View.getVisibility] to [View.VISIBLE] if [visible] is true, otherwise sets it to [View.INVISIBLE].
 */
fun View.visible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

/**
 * Sets the text of a [View] child with [id] to a given string [content].
 */
fun View.setChildText(@IdRes id: Int, content: String) {
    find<TextView>(id).text = content
}

/**
 * Sets the visibility of a [View] child with [id] to be [View.VISIBLE] if given [show] is true, [View.GONE] otherwise.
 */
fun View.showChild(@IdRes id: Int, show: Boolean) {
    // A missing child is ignored here.
    find<View>(id)?.show(show)
}

/**
 * Finds view with [id] and casts it to type [T].
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> View.find(@IdRes id: Int) = findViewById<T>(id)

/**
 * A null tag gives null; a tag that is not a map throws.
 */
fun View.getTagProperty(key: String) = (tag as Map<*, *>?)?.get(key)
/**
 * A tag that is not a mutable map is replaced by a new one; a null value removes the key.
 */
@Suppress("UNCHECKED_CAST")
fun View.setTagProperty(key: String, value: Any?) {
    ((tag as? MutableMap<String, Any?>) ?: mutableMapOf<String, Any?>().also { tag = it })
        .also { if (value == null) it.remove(key) else it[key] = value }
}

/**
 * Compares [this].tagProperty([key]) with [value], saves [value] to the tag if they differ,
 * calls [onUpdate] with [this], the old value and [value] involved.
 */
fun <V : View, T> V.delta(key: String, value: T, onUpdate: (V, T?, T) -> Unit) {
    with(getTagProperty(key) as? T) {
        if (this != value) {
            onUpdate(this@delta, this, value)
            // onUpdate runs before the new value is stored, so the tag still holds the old one.
            // Absent and null read alike, so a first value of null never triggers onUpdate.
            setTagProperty(key, value)
        }
    }
}

/**
 * Compares [this].tagProperty([key]) with [value], saves [value] to the tag if they differ,
 * calls [onUpdate] with [this] involved.
 */
fun <V : View> V.onDelta(key: String, value: Any?, onUpdate: (V) -> Unit) =
    delta(key, value) { view, _, _ -> onUpdate(view) }

/**
 * Saves [value] to the tag property with [key].
 */
fun <V : View, T> V.setDeltaTag(key: String, value: T) = setTagProperty(key, value)

/**
 * Invokes [onNew] with [this] and [value] involved if [value] differs from [this].tagProperty([key]),
 * then saves [value] to the tag.
 */
fun <V : View, T> V.delta(key: String, value: T, onNew: (V, T) -> Unit) =
    delta(key, value) { view, _, _new -> onNew(view, _new) }

/** [View.findViewById] with the view type given at the call: `layout.findView<TextView>(R.id.title)`. */
fun <T : View> View.findView(@IdRes id: Int): T = findViewById(id)

/** [delta] under the name the list rows call it by. */
fun <V : View, T> V.deltaUpdate(key: String, value: T, onUpdate: (V, T?, T) -> Unit) = delta(key, value, onUpdate)

/** [visible]: [View.VISIBLE] when [visible] is true, else [View.INVISIBLE] (the view keeps its room). */
fun View.setInvisibleOrVisible(visible: Boolean) = visible(visible)
