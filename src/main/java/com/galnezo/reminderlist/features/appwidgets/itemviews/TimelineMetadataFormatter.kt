/*
 * Turns a timeline entry into its one-line metadata text. Entries and tasks are joined from their
 * parts, while reminders, events and repeating tasks return their own metadata. Every other type
 * returns an empty string. The join adds the timestamp, priority, progress and board in that
 * order, and skips a text part that is null or blank.
 */
package com.galnezo.reminderlist.features.appwidgets.itemviews

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import app.theme.MetadataJoiner
import com.galnezo.reminderlist.features.appwidgets.WidgetThemeColors
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.features.timeline.toEntry

object TimelineMetadataFormatter {
    private fun joinMetadata(
        item: TimelineEntry3.Entry,
        theme: WidgetThemeColors
    ): CharSequence {
        val joiner = MetadataJoiner(" \u2022 ")

        item.metaTimestamp
            ?.takeIf { it.isNotBlank() }
            ?.let(joiner::append)

        // first is the text and second a flag that paints all of it in the error color. For
        // example, timestamp "9:00" plus a flagged "High" gives "9:00", the separator, then "High"
        // in that color.
        val priority = item.metaPriority
        priority.first
            ?.takeIf { it.isNotBlank() }
            ?.let { text ->
                joiner.append(
                    if (priority.second) {
                        SpannableString(text).apply {
                            setSpan(ForegroundColorSpan(theme.errorColor), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    } else {
                        text
                    }
                )
            }

        item.metaProgress.first
            ?.takeIf { it.isNotBlank() }
            ?.let(joiner::append)

        // When the board has a color, the two spans on range 0 to 1 color the single character
        // before the label and draw it 1.4 times larger. Without a color, only the label is added,
        // even if it is blank.
        item.board?.let { board ->
            val color = board.color
            joiner.append(
                if (color != null) {
                    SpannableString("\u2b24 ${board.label}").apply {
                        setSpan(ForegroundColorSpan(color), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        setSpan(RelativeSizeSpan(1.4f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                } else {
                    board.label
                }
            )
        }

        return joiner.build()
    }

    fun formatMetadata(
        item: TimelineEntry3,
        theme: WidgetThemeColors
    ): CharSequence {
        // This when is an expression with no else branch, so it must cover every subtype, and a
        // new TimelineEntry3 subtype needs a branch here.
        return when (item) {
            is TimelineEntry3.ChecklistItemEntry -> ""
            is TimelineEntry3.Entry -> joinMetadata(item, theme)
            is TimelineEntry3.ReminderEntry -> item.metadata
            is TimelineEntry3.EmptyState -> ""
            is TimelineEntry3.AddTaskToday -> ""
            is TimelineEntry3.TaskEntry -> joinMetadata(item.toEntry(), theme)
            is TimelineEntry3.EventInstanceEntry -> item.metadata
            is TimelineEntry3.Date -> ""
            is TimelineEntry3.RepeatingTaskEntry -> item.metadata
            is TimelineEntry3.BasicHeader -> ""
            is TimelineEntry3.Today -> ""
        }
    }
}
