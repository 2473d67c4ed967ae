/*
 * Sends timeline entry clicks and actions to a shared TimelineActionHandler unless
 * selectionCallback reports an editable state. While editable, clicks are ignored and actions only
 * pass the entry's noteId to setTitle. Navigation the shared handler asks for is pushed onto the
 * fragment's screen, and is skipped when that screen is null.
 */
package com.galnezo.reminderlist.features.timeline

import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.note.list.TitleEditor
import com.galnezo.reminderlist.features.timeline.adapter.TimelineActionHandler
import com.galnezo.reminderlist.features.timeline.adapter.TimelineActionListener
import com.galnezo.reminderlist.features.user.onboarding.OnboardingHelper
import com.galnezo.reminderlist.util.withDelay

class MainTimelineActionHandler(
    private val fragment: BaseFragment,
    private val onboardingHelper: OnboardingHelper,
    private val selectionCallback: TitleEditor,
    dispatch: (UiAction) -> Unit
) : TimelineActionListener {

    private val actionHandler = TimelineActionHandler(
        fragment,
        dispatch,
        goTo = { screen -> fragment.screen?.push(screen) }
    )

    override fun onEntryClick(entry: TimelineEntry3) {
        if (selectionCallback.isEditable) return
        actionHandler.onEntryClick(entry)
        if (entry is TimelineEntry3.TaskEntry && !entry.completed) {
            // Only an incomplete task starts the completion onboarding, and it runs after a delay
            // of 30 given to withDelay, not straight away.
            withDelay(30) { onboardingHelper.showTaskCompletedOnboardingFlow(fragment) }
        }
    }

    override fun onEntryAction(entry: TimelineEntry3) {
        if (selectionCallback.isEditable) {
            when (entry) {
                is TimelineEntry3.TaskEntry -> {
                    selectionCallback.setTitle(entry.noteId)
                }

                is TimelineEntry3.Entry -> {
                    selectionCallback.setTitle(entry.noteId)
                }

                else -> Unit
            }
            // Returning here stops the shared handler from also acting on the entry while editing.
            return
        }
        actionHandler.onEntryAction(entry)
    }
}
