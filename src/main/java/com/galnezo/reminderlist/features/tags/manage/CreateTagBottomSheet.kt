/*
 * Creates a new tag from the shared tag sheet. save() opens the sheet with no tag, and onSave
 * rejects a title that matches a stored tag. Otherwise it builds, stores, broadcasts and reports
 * the new tag, then closes the sheet.
 */
package com.galnezo.reminderlist.features.tags.manage

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.AnalyticsParams
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.db.entity.Tag
import com.galnezo.reminderlist.core.db.repository.TagRepository
import com.galnezo.reminderlist.features.tags.TagFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CreateTagBottomSheet(
    context: Context,
    private val tagRepository: TagRepository,
    private val onSaved: (Tag) -> Unit,
) : TagBottomSheet(context) {

    override fun onSave(state: State, title: String, sheet: BottomSheetDialog) {
        GlobalScope.launch(Dispatchers.Main) {
            // Any match blocks the save and leaves the sheet open, so the user can change the
            // title.
            if (tagRepository.findMatching(title).isNotEmpty()) {
                showError(R.string.duplicate_tag_message)
                return@launch
            }

            val tag = TagFactory.createTag(
                title,
                "",
                state.color
            )

            val saved = tagRepository.createOrUpdateTag(tag)
            // Listeners on the default bus receive the saved tag before the caller's onSaved
            // callback runs.
            ResultBus.defaultBus().postResult("tag_updated", AnalyticsParams.of(saved))
            onSaved(saved)
            sheet.dismiss()
        }
    }

    fun save() {
        showSheet(null)
    }
}
