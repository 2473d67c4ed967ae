package com.galnezo.reminderlist.features.user.register

import android.content.Context
import android.text.Html
import com.galnezo.reminderlist.R

/**
 * The line under the sign-up forms that links the terms and the privacy policy.
 */
object TermsText {
    fun build(context: Context): CharSequence =
        Html.fromHtml(context.getString(R.string.user_register_terms), Html.FROM_HTML_MODE_LEGACY)
}
