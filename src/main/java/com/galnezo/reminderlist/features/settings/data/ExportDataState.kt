/*
 * Holds the export screen's values: optional date bounds, chosen tags, available date formatters
 * with the selected index, and the total and filtered note counts, which start at -1.
 */
package com.galnezo.reminderlist.features.settings.data

import com.galnezo.reminderlist.core.db.entity.MiniTag
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

data class ExportDataState(
    val initialized: Boolean = false,
    val after: LocalDate? = null,
    val before: LocalDate? = null,
    val tags: Set<MiniTag> = emptySet(),
    val dateFormats: List<DateTimeFormatter> = emptyList(),
    val selectedDateFormat: Int = -1,
    val total: Int = -1,
    val count: Int = -1,
)
