/*
 * Drives the tag detail screen. handleAction routes each intent to load, color change, save or
 * delete, and each path either updates the shared state or sends a TagDetailEffect. Loading fills
 * state.tag and tagColor, and a later save copies from them, so a save before loading finishes
 * treats the tag as new. Saving checks the title, looks for duplicates through the repository
 * inside a coroutine, persists the tag, then logs an analytics notice, and a creation is also
 * passed to the journey logger.
 */
package com.galnezo.reminderlist.features.tags.detail

import app.theme.fromResource
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.NoticeListener
import com.galnezo.reminderlist.core.AnalyticsParams
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.db.entity.Tag
import com.galnezo.reminderlist.core.db.repository.TagRepository
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.tags.TagFactory
import com.galnezo.reminderlist.features.user.prefs.JourneyLogger
import com.galnezo.reminderlist.util.runIo
import org.threeten.bp.ZonedDateTime

class TagDetailViewModel(
    private val tagRepository: TagRepository,
    private val eventLogger: NoticeListener,
    private val journeyLogger: JourneyLogger
) : StateViewModel<TagDetailState>(TagDetailState()) {

    /**
     * Does nothing when no tag is loaded. The effect is sent only after the repository delete
     * returns, and the delete notice is logged last.
     */
    private fun deleteTag() {
        val tag = state.tag ?: return

        launch {
            tagRepository.deleteTag(tag)
            sendEvent(TagDetailEffect.TagDeleted(tag))

            val deleteTagEvent = Events.deleteTagEvent
            eventLogger.onNoticeShown(deleteTagEvent)
        }
    }

    /**
     * Reloads only when the requested id differs from the loaded tag or nothing has loaded yet. A
     * null id marks the screen ready for a new tag without touching the repository. For example, a
     * second LoadState("a") after tag a has loaded leaves the state alone.
     */
    private fun loadTagIfChanged(tagId: String?) {
        val existingTag = state.tag
        if (existingTag?.id != tagId || !state.initialized) {
            if (tagId != null) {
                loadTag(tagId)
            } else {
                updateState(state.copy(initialized = true))
            }
        }
    }

    private fun loadTag(tagId: String) {
        launch {
            val viewData = runIo {
                val tag = tagRepository.findTagById(tagId)
                tag
            }
            // If no tag has this id, the state stays uninitialized, so a later LoadState with the
            // same id tries again.
            if (viewData != null) {
                updateState(state.copy(initialized = true, tag = viewData, tagColor = viewData.color))
            }
        }
    }

    /**
     * With backRequested, the inputs are only compared through state.hasChanges so the screen can
     * decide how to leave; nothing is saved on this path.
     */
    private fun handleSave(action: TagDetailIntent.Save) {
        if (action.backRequested) {
            val hasChanges = state.hasChanges(action.title, action.description)
            if (!hasChanges) {
                sendEvent(TagDetailEffect.TagUnchanged)
            } else {
                //Имеет изменения
                sendEvent(TagDetailEffect.TagChanged)
            }
        } else {
            saveTag(action.title, action.description)
        }

    }

    private fun saveTag(
        title: String,
        description: String
    ) {
        // Валидация
        if (title.isBlank()) {
            // The title check runs before any coroutine starts, so a blank title never reaches the
            // repository.
            sendEvent(TagDetailEffect.TagNotSaved(fromResource(R.string.save_tag_error_empty_title)))
            return
        }

        //Если в state есть тэг, значит это уже существующий, нужно его отредактировать
        //Если это новый, создаем новый
        val updatedTag = state.tag
            ?.copy(
                name = title,
                description = description,
                color = state.tagColor,
                updatedAt = ZonedDateTime.now().toEpochSecond()
            )
            ?: TagFactory.createTag(title, description, state.tagColor)

        // A non-empty id selects the update notice below; otherwise the save is logged as a
        // creation.
        val isUpdateEvent = updatedTag.id.isNotEmpty()

        launch {
            val foundTags = tagRepository.findMatching(title)
            // A title is allowed if no tag matches it, or if the single match is the tag being
            // edited. For example, saving tag x under its own name finds only x and passes, while
            // two or more matches always fail.
            val isValidTitle = when {
                foundTags.isEmpty() -> true
                foundTags.size == 1 -> state.tag?.id == foundTags[0].id
                else -> false
            }

            if (!isValidTitle) {
                sendEvent(TagDetailEffect.DuplicateTitle)
                return@launch
            }
            // The tag returned by createOrUpdateTag, not updatedTag, is what the effect and the
            // journey logger receive.
            val savedTag = tagRepository.createOrUpdateTag(updatedTag)
            sendEvent(TagDetailEffect.TagSaved(savedTag))

            if (isUpdateEvent) {
                val updateTagEvent = Events.updateTagEvent
                eventLogger.onNoticeShown(updateTagEvent)
            } else {
                journeyLogger.addTag(savedTag)
                val createTagEvent = Events.createTagEvent
                eventLogger.onNoticeShown(createTagEvent)
            }
        }
    }

    override fun handleAction(action: UiAction) {
        when (action) {
            is TagDetailIntent.LoadState -> loadTagIfChanged(action.tagId)
            is TagDetailIntent.UpdateTagColor -> {
                // The color is only pending in state until a save. For an existing tag, an
                // analytics result with the new color is also posted; a new tag posts nothing.
                updateState(state.copy(tagColor = action.color))
                state.tag?.let { tag ->
                    ResultBus.defaultBus().postResult(
                        "demo_tag_color_changed",
                        AnalyticsParams.of(tag.copy(color = action.color))
                    )
                }
            }

            is TagDetailIntent.Save -> handleSave(action)
            is TagDetailIntent.DeleteTag -> deleteTag()
        }
    }

}
