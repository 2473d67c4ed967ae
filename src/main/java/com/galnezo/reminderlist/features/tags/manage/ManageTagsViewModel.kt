/*
 * Holds an empty ManageTagsState and turns ResultBus results into events for ManageTagsComponent.
 * On construction it subscribes to the "tag_deleted" and "tag_updated" keys; each posted Tag is
 * reduced with mini and sent as TagDeleted or ReplaceTags. handleAction ignores every action, so
 * this view model never changes its own state. The observers skip values that are not Tag and by
 * default clear the result after delivering it, so a posted result is consumed once.
 */
package com.galnezo.reminderlist.features.tags.manage

import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.db.entity.Tag
import com.galnezo.reminderlist.core.db.entity.mini

class ManageTagsViewModel : StateViewModel<ManageTagsState>(
    state = ManageTagsState()
) {
    init {
        // Subscribing in init ties both subscriptions to this instance's lifetime through
        // addSubscription.
        ResultBus.defaultBus().subscribeToTagDeleted()
        ResultBus.defaultBus().subscribeToTagUpdated()
    }

    /**
     * Intentionally empty: state changes are handled by whoever receives the dispatched actions.
     */
    override fun handleAction(action: UiAction) {
    }

    private fun ResultBus.subscribeToTagDeleted() {
        addSubscription(subscribe(
            "tag_deleted",
            TagDeletedObserver(this, {
                sendEvent(TagAction.TagDeleted(it.mini()))
            })
        ))
    }

    private fun ResultBus.subscribeToTagUpdated() {
        addSubscription(subscribe(
            "tag_updated",
            TagUpdatedObserver(this, {
                sendEvent(TagAction.ReplaceTags(it.mini()))
            })
        ))
    }

    // Forwards a posted Tag and, if requested, clears the result from the bus
    class TagDeletedObserver(
        private val bus: ResultBus,
        private val onEvent: (Tag) -> Unit,
        private val cancelOnReceive: Boolean = true,
        private val key: String = "tag_deleted",
    ) : Function1<Any, Unit> {
        /**
         * A non-Tag value is skipped and left on the bus, since cancelResult runs only after a Tag
         * is delivered.
         */
        override fun invoke(value: Any) {
            if (value is Tag) {
                onEvent.invoke(value)
                if (cancelOnReceive) {
                    bus.cancelResult(key)
                }
            }
        }
    }

    // Forwards a posted Tag and, if requested, clears the result from the bus
    class TagUpdatedObserver(
        private val bus: ResultBus,
        private val onEvent: (Tag) -> Unit,
        private val cancelOnReceive: Boolean = true,
        private val key: String = "tag_updated",
    ) : Function1<Any, Unit> {
        /**
         * The default key matches the "tag_updated" subscription; an observer used for another key
         * must be given that key, or cancelResult clears the wrong result.
         */
        override fun invoke(value: Any) {
            if (value is Tag) {
                onEvent.invoke(value)
                if (cancelOnReceive) {
                    bus.cancelResult(key)
                }
            }
        }
    }
}
