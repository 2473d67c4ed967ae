/*
 * Shows a "how it works" bottom sheet for calendar import, with five explanation lines and an
 * optional call-to-action button whose tap goes to ctaCallback. The sheet is built once per
 * instance and reused by every show call. Only the fifth line is formatted, using a fixed provider
 * list.
 */
package com.galnezo.reminderlist.features.calendar.sync.q

import android.content.Context
import app.theme.fromCharSequence
import app.theme.fromResource
import app.theme.toString
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.widgets.infosheet.InfoBottomSheet

class CalendarImportInfo(
    private val context: Context,
    private val ctaCallback: () -> Unit,
) {
    /**
     * Built at construction, so ctaCallback is fixed for this object's lifetime and shared by all
     * later show calls.
     */
    private val infoDialog = InfoBottomSheet(context, cancelableOnTouchOutside = false, ctaCallback)

    fun show(cta: Boolean) {
        // Entries stay unresolved until mapped with toString(context) below.
        val infos = listOf(
            fromResource(R.string.calendar_import_info1),
            fromResource(R.string.calendar_import_info2),
            fromResource(R.string.calendar_import_info3),
            fromResource(R.string.calendar_import_info4),
            fromCharSequence(context.getString(R.string.calendar_import_info5, "Office 365, Outlook")),
        )
        // Passing null for cta when the flag is false means the sheet gets no call-to-action
        // label.
        infoDialog.show(
            header = context.getString(R.string.generic_how_it_works),
            infos.map { it.toString(context) },
            cta = if (cta) context.getString(R.string.import_calendar_cta) else null
        )
    }
}
