package com.galnezo.reminderlist.features.settings.data

import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.db.entity.MiniTag
import org.threeten.bp.LocalDate

/**
 * What the export screen asks of ExportDataViewModel. isAfter marks the lower date bound, isBefore
 * the upper one; format is an index into the state's dateFormats.
 */
sealed class ExportDataAction : UiAction {
    object Init : ExportDataAction()
    data class DateChanged(val date: LocalDate?, val isAfter: Boolean) : ExportDataAction()
    data class ClearDateBound(val isBefore: Boolean) : ExportDataAction()
    data class TagsSelected(val tags: Set<MiniTag>) : ExportDataAction()
    data class TagRemoved(val tag: MiniTag) : ExportDataAction()
    object CheckAndExport : ExportDataAction()
    data class TimeFormatChanged(val format: Int) : ExportDataAction()
}
