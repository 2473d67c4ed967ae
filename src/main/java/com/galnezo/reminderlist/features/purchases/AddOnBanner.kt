package com.galnezo.reminderlist.features.purchases

import app.theme.SnackbarMessage
import com.galnezo.reminderlist.core.UiActions.UiAction

/**
 * A banner shown in the purchases list.
 *
 * @param title Banner title
 * @param content Banner body text
 * @param icon Drawable resource
 * @param cta Optional call-to-action label
 * @param ctaAction Optional call-to-action action
 */
data class AddOnBanner(
    val title: SnackbarMessage,
    val content: SnackbarMessage,
    val icon: Int,
    val cta: SnackbarMessage? = null,
    val ctaAction: UiAction? = null,
)
