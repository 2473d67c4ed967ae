/*
 * Lists the fixed set of confirmation dialogs as singletons, each holding string resource ids for
 * the title, the message and the confirm button label. The Cancel label is not part of a type; the
 * dialog builder adds it.
 */
package com.galnezo.reminderlist.widgets.dialogs

import com.galnezo.reminderlist.R

/**
 * The three ids go straight to setTitle, setMessage and setPositiveButton, so each must be a valid
 * string resource.
 */
sealed class ConfirmationType(val titleRes: Int, val messageRes: Int, val confirmRes: Int) {
    object DeleteConfirmation : ConfirmationType(
        R.string.delete_confirmation_dialog_title,
        R.string.delete_confirmation_dialog_content,
        R.string.delete_confirmation_dialog_confirm
    )
    object DiscardConfirmation : ConfirmationType(
        R.string.discard_confirmation_dialog_title,
        R.string.discard_confirmation_dialog_content,
        R.string.discard_confirmation_dialog_confirm
    )
    object DeleteTagConfirmation : ConfirmationType(
        R.string.delete_confirmation_dialog_title,
        R.string.delete_tag_confirmation_dialog_content,
        R.string.delete_confirmation_dialog_confirm
    )

    object CloudBackupDisconnect : ConfirmationType(
        R.string.cloud_backup_disconnect_dialog_title,
        R.string.cloud_backup_disconnect_dialog_message,
        R.string.cloud_backup_disconnect_dialog_cta
    )

    /**
     * Uses exactly the same three resources as DeleteConfirmation, so both show an identical
     * dialog.
     */
    object ConfirmDeletion : ConfirmationType(
        R.string.delete_confirmation_dialog_title,
        R.string.delete_confirmation_dialog_content,
        R.string.delete_confirmation_dialog_confirm
    )

    /**
     * Reuses the cloud backup disconnect button label for its confirm button.
     */
    object CalendarSyncDisconnect : ConfirmationType(
        R.string.calendar_sync_disconnect_dialog_title,
        R.string.calendar_sync_disconnect_dialog_content,
        R.string.cloud_backup_disconnect_dialog_cta
    )

    /**
     * Its confirm button shows the log-in label rather than a delete or disconnect one.
     */
    object ForcedLogout : ConfirmationType(
            R.string.user_forced_logout_title,
            R.string.user_forced_logout_message,
            R.string.log_in_cta
    )

    object AccountDeleteConfirmation : ConfirmationType(
        R.string.account_delete_confirm_title,
        R.string.account_delete_confirm_message,
        R.string.delete_confirmation_dialog_confirm
    )

    object BulkDeleteConfirmation : ConfirmationType(
        R.string.bulk_delete_confirmation_dialog_title,
        R.string.bulk_delete_confirmation_dialog_content,
        R.string.cta_delete
    )
}
