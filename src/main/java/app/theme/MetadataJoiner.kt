package app.theme

import android.text.SpannableStringBuilder

/**
 * Joins texts, spans kept, with [separator] between them.
 */
class MetadataJoiner(private val separator: CharSequence) {
    private val builder = SpannableStringBuilder()

    fun append(text: CharSequence) {
        if (builder.isNotEmpty()) builder.append(separator)
        builder.append(text)
    }

    fun build(): CharSequence = builder
}
