/*
 * Values that OnboardingInfoBottomSheet.show binds. A null image hides the sheet's image view.
 */
package com.galnezo.reminderlist.widgets.infosheet

import app.theme.SnackbarMessage

data class OnboardingInfoBottomSheetContent(
    val header: SnackbarMessage,
    val info: SnackbarMessage,
    val image: Int?,
    val positiveCta: SnackbarMessage,
    val negativeCta: SnackbarMessage
)
