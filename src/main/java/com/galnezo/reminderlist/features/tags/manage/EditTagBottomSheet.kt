/*
 * Edits an existing tag's name or colour through the shared sheet, which save(tag) opens with that
 * tag in its state. onSave reloads the stored tag with an IO call. It checks a changed title for
 * duplicates, then saves the updated copy, posts it to the default bus and passes it to onSaved.
 */
package com.galnezo.reminderlist.features.tags.manage

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.AnalyticsParams
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.Tag
import com.galnezo.reminderlist.core.db.repository.TagRepository
import com.galnezo.reminderlist.util.runIo
import org.threeten.bp.ZonedDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EditTagBottomSheet(
    context: Context,
    private val tagRepository: TagRepository,
    private val onSaved: (Tag) -> Unit,
) : TagBottomSheet(context) {

    override fun onSave(state: State, title: String, sheet: BottomSheetDialog) {
        // A sheet opened without a tag has nothing to edit, so it only closes.
        val existing = state.tag ?: return sheet.dismiss()

        // If the same name and colour are submitted, nothing is stored or broadcast.
        if (existing.name == title && existing.color == state.color) {
            sheet.dismiss()
            return
        }

        GlobalScope.launch(Dispatchers.Main) {
            // Reload the stored tag so the copy keeps the fields a MiniTag lacks
            val loaded = runIo {
                tagRepository.findTagById(existing.id)
            } ?: return@launch sheet.dismiss()

            // Only a changed title is looked up, so a colour-only edit skips the duplicate check.
            if (title != loaded.name) {
                if (tagRepository.findMatching(title).isNotEmpty()) {
                    showError(R.string.duplicate_tag_message)
                    return@launch
                }
            }

            // updatedAt becomes the current epoch second, and every other field comes from the
            // reloaded copy.
            val updated = loaded.copy(
                name = title,
                color = state.color,
                updatedAt = ZonedDateTime.now().toEpochSecond()
            )

            val saved = tagRepository.createOrUpdateTag(updated)
            ResultBus.defaultBus().postResult("tag_updated", AnalyticsParams.of(saved))
            onSaved(saved)
            sheet.dismiss()
        }
    }

    fun save(tag: MiniTag) {
        showSheet(tag)
    }
}
