/*
 * Shows a bottom sheet that offers to turn a bookmark into a note, task or repeating task, and
 * passes the chosen destination screen to the caller's callback. show builds the sheet, binds
 * three option views, each to one ExportType, and then shows it. A tap goes through
 * notifySelected, which builds a screen carrying the bookmark id, and then the sheet is closed.
 */
package com.galnezo.reminderlist.bookmark.mapping

import android.content.Context
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.note.NoteExtras
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.task.repeating.details.RepeatingTaskExtra
import com.galnezo.reminderlist.features.task.repeating.details.RepeatingTaskScreen
import com.galnezo.reminderlist.features.timeline.actions.ExportType
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import app.router.Screen

class BookmarkExportMenu(private val context: Context, private val onItemSelected: (Screen<*>) -> Unit) {
    /**
     * Each screen built here sets setBookmarkImportedResult to true. Any ExportType without its
     * own branch selects nothing, so the callback is not called for it.
     */
    private fun notifySelected(bookmarkId: String, type: ExportType) {
        when (type) {
            ExportType.TASK -> onItemSelected(
                NoteRoute(
                    body = bookmarkId,
                    extra = NoteExtras(
                        type = NoteType.TASK,
                        setBookmarkImportedResult = true,
                    ),
                ),
            )
            // The note option opens the note screen with NoteType.LOG; there is no separate note
            // type here.
            ExportType.NOTE -> onItemSelected(
                NoteRoute(
                    body = bookmarkId,
                    extra = NoteExtras(
                        type = NoteType.LOG,
                        setBookmarkImportedResult = true,
                    ),
                ),
            )
            ExportType.REPEATING_TASK -> onItemSelected(
                RepeatingTaskScreen(
                    bookmarkId = bookmarkId,
                    extra = RepeatingTaskExtra(setBookmarkImportedResult = true),
                )
            )

            else -> Unit
        }
    }
    private fun bindOption(bottomSheet: BottomSheetDialog, viewId: Int, bookmarkId: String, type: ExportType) {
        // If the layout has no view with this id, findViewById returns null and the option gets no
        // text, icon or click handler.
        bottomSheet.findViewById<TextView>(viewId)?.apply {
            setText(type.title)
            setCompoundDrawablesRelativeWithIntrinsicBounds(type.icon, 0, 0, 0)
            // The callback runs before dismiss, so it receives the screen while the sheet is still
            // open.
            setOnClickListener {
                notifySelected(bookmarkId, type)
                bottomSheet.dismiss()
            }
        }
    }
    fun show(bookmark: Bookmark) {
        val bottomSheet = BottomSheetFactory.create(context, R.layout.bookmark_export_options_bottom_sheet_content)
        bindOption(bottomSheet, R.id.option_note, bookmark.id, ExportType.NOTE)
        bindOption(bottomSheet, R.id.option_task, bookmark.id, ExportType.TASK)
        bindOption(bottomSheet, R.id.option_repeating_task, bookmark.id, ExportType.REPEATING_TASK)
        bottomSheet.show()
    }
}
