package com.galnezo.reminderlist.widgets

import androidx.annotation.DrawableRes
import app.theme.SnackbarMessage
import app.theme.fromCharSequence

/**
 * What an [EmptyPageView] shows: an image (0 for none), a title, a message and, when
 * [actionCtaTitle] is set, an action button.
 */
data class EmptyPageState(
    val title: SnackbarMessage,
    val message: SnackbarMessage,
    @DrawableRes val imageRes: Int,
    val actionCtaTitle: SnackbarMessage? = null,
) {
    companion object {
        /**
         * Only the image, with empty texts.
         */
        fun fromDrawable(@DrawableRes imageRes: Int) = EmptyPageState(fromCharSequence(""), fromCharSequence(""), imageRes)
    }
}
