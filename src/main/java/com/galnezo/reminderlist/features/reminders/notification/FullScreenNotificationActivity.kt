/*
 * Shows a reminder as a full-screen screen that can appear over the lock screen, using the extras
 * that NotificationIntentFactory.createIntent writes. onCreate applies the theme, inflates the
 * layout and calls setupNotification. If setup fails, the activity closes at once. Otherwise it
 * turns on the screen and shows itself when locked. setupNotification fills the three text rows
 * and five option buttons, and each button is visible only when its condition holds. The dismiss
 * and done buttons both cancel the source notification through handleNotificationBundle.
 */
package com.galnezo.reminderlist.features.reminders.notification

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.galnezo.reminderlist.BaseActivity
import com.galnezo.reminderlist.MainActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.broadcasts.MarkDoneUtils
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.features.reminders.snooze.SnoozeDialog
import com.galnezo.reminderlist.features.settings.themes.ThemeApplier
import com.galnezo.reminderlist.notifications.CancelNotificationItem
import com.galnezo.reminderlist.notifications.NotificationHelper
import com.galnezo.reminderlist.util.isRtl
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.widgets.TextBinder
import app.theme.dpToPx
import app.theme.show
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FullScreenNotificationActivity : BaseActivity() {

    /**
     * Reads the notification's triple back from the bundle and cancels that notification, passing
     * the first, second and third values to CancelNotificationItem in that order; if readExtras
     * returns null, nothing is cancelled.
     */
    private fun handleNotificationBundle(bundle: Bundle) {
        NotificationHelper.readExtras(bundle)?.let {
            NotificationHelper.cancelNotification(this, CancelNotificationItem(it.first, it.second, it.third))
        }
    }

    /**
     * A blank value hides the row, so the empty summary the factory writes for a null summaryText
     * leaves no gap.
     */
    private fun bindTextView(@IdRes id: Int, value: String) {
        findViewById<TextView>(id).also {
            it.text = value
            it.show(value.isNotBlank())
        }
    }

    /**
     * Returns false, and the caller then finishes, when the bundle is null, the notification
     * extras are missing, or the title and description are both blank; missing string extras
     * default to "".
     */
    private fun setupNotification(bundle: Bundle?): Boolean {
        if (bundle == null || NotificationHelper.readExtras(bundle) == null) {
            return false
        }
        val summary = bundle.getString("e_summary", "")
        val title = bundle.getString("e_title", "")
        val description = bundle.getString("e_description", "")
        val tag = bundle.getString("e_tag", "")
        val entityId = bundle.getString("e_entity_id", "")
        // A summary alone does not count: title "" with description " " still fails.
        if (title.isBlank() && description.isBlank()) {
            logInfo { "title & description are empty." }
            return false
        }
        // A snooze or a reschedule closes the screen; a cancelled sheet leaves it open.
        val snooze = SnoozeDialog.Factory(this, bundle).create { cancelled ->
            if (!cancelled) {
                finishAfterTransition()
            }
        }
        // The factory fills this from item.pinned, so the dismiss option shows only for pinned
        // notifications.
        val dismiss = bundle.getBoolean("e_dismiss", false)
        val markAsDone = MarkDoneUtils.parseExtras(bundle)
        bindTextView(R.id.item_summary, summary)
        bindTextView(R.id.item_title, title)
        bindTextView(R.id.item_desc, description)
        // Shown only for the "task_reminders" tag with a non-blank entity id; the screen finishes
        // before MainActivity opens on that note.
        bindOption(
            R.id.option_show_details,
            R.drawable.ic_menu_info_outline_theme_24dp,
            R.string.generic_show_details,
            enabled = tag == "task_reminders" && entityId.isNotBlank()
        ) {
            val intent = MainActivity.createIntent(this, NoteRoute(noteId = entityId))
            finishAfterTransition()
            startActivity(intent)
        }
        bindOption(
            R.id.option_snooze,
            R.drawable.ic_bell_sleep_black_18dp,
            R.string.notification_action_snooze,
            enabled = snooze.hasValidReminder()
        ) {
            snooze.showOptions()
        }
        bindOption(
            R.id.option_ok,
            R.drawable.ic_arrow_downward_black_18dp,
            R.string.generic_close,
            enabled = true
        ) {
            finishAfterTransition()
        }
        bindOption(
            R.id.option_dismiss,
            R.drawable.ic_bell_off_black_18dp,
            R.string.notification_action_dismiss,
            enabled = dismiss
        ) {
            handleNotificationBundle(bundle)
            finishAfterTransition()
        }
        // Non-null only when mark-done extras are present, which the factory writes only when
        // item.done exists.
        bindOption(
            R.id.option_done,
            R.drawable.ic_done_single_white_18dp,
            R.string.note_mark_as_done_cta,
            enabled = markAsDone != null
        ) {
            // Marks the item done and cancels the notification, then closes about 100 ms later,
            // switching back to the UI thread to finish.
            MarkDoneUtils.markItemAsDone(bundle)
            handleNotificationBundle(bundle)
            GlobalScope.launch {
                delay(100L)
                runOnUiThread { finishAfterTransition() }
            }
        }
        return true
    }

    /**
     * The click listener is attached even when the option is hidden. The relative start drawable
     * follows the layout direction, so the icon sits on the right in RTL.
     */
    private fun bindOption(@IdRes id: Int, @DrawableRes icon: Int, @StringRes text: Int, enabled: Boolean, onClick: () -> Unit) {
        findViewById<TextView>(id).also {
            it.show(enabled)
            it.setText(text)
            it.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
            TextBinder.setDrawablePadding(it, it.dpToPx(20))
            it.setOnClickListener { onClick() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and setContentView, so the layout is inflated after the
        // theme call.
        ThemeApplier.applyTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.full_screen_notification_activity_layout)
        isRtl
        // validate input, we close immediately in case of failed init
        if (!setupNotification(intent.extras)) {
            logInfo { "Unable to set up full screen notification." }
            finishAfterTransition()
            return
        }
        // API 27 and later use the Activity methods, and older versions use window flags. Both are
        // reached only after setup succeeds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
    }
}
