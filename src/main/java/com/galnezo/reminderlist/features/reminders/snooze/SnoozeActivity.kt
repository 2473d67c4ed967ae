package com.galnezo.reminderlist.features.reminders.snooze

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galnezo.reminderlist.BaseActivity
import com.galnezo.reminderlist.features.settings.themes.ThemeApplier
import com.galnezo.reminderlist.notifications.NotificationSnoozeAction

/**
 * The notification's Snooze action opens this window-less activity, which only hosts the
 * SnoozeDialog sheet and closes with it.
 */
class SnoozeActivity : BaseActivity() {

    private var snoozeDialog: SnoozeDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeApplier.applyTheme(this)
        super.onCreate(savedInstanceState)
        val dialog = SnoozeDialog.Factory(this, intent.extras).create { finish() }
        // Extras without a reminder id and key give nothing to snooze.
        if (!dialog.hasValidReminder()) {
            finish()
            return
        }
        snoozeDialog = dialog
        dialog.showOptions()
    }

    override fun onDestroy() {
        snoozeDialog?.dismiss()
        snoozeDialog = null
        super.onDestroy()
    }

    companion object {
        /**
         * These keys must match the ones SnoozeDialog.Factory reads.
         */
        fun putSnoozeExtras(intent: Intent, snooze: NotificationSnoozeAction) {
            intent.putExtra("snooze_reminder_id", snooze.itemId)
            intent.putExtra("snooze_reminder_key", snooze.itemKey)
            intent.putExtra("snooze_entity_id", snooze.entityId)
            intent.putExtra("snooze_entity_type", snooze.entityType)
        }

        fun createIntent(context: Context, snooze: NotificationSnoozeAction): Intent {
            val intent = Intent(context, SnoozeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            putSnoozeExtras(intent, snooze)
            return intent
        }
    }
}
