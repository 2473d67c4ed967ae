/*
 * Hosts a single action bottom sheet for one calendar event instance and exists only as long as
 * that sheet does. onCreate applies the theme, sets a holder layout and reads the instance id from
 * the launching intent. The instance is loaded from DbCalendarRepository in a coroutine on the
 * main dispatcher. When the id or the instance is missing, the activity closes. Otherwise the
 * sheet is built with a CalendarNoteSync, and dismissing it finishes the activity.
 */
package com.galnezo.reminderlist.features.calendar.widgets

import android.content.Intent
import android.os.Bundle
import com.galnezo.reminderlist.BaseActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.repository.DbCalendarRepository
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.features.calendar.sync.CalendarNoteSync
import com.galnezo.reminderlist.features.settings.themes.ThemeApplier
import com.galnezo.reminderlist.features.timeline.widget.CalendarEventsActionBottomSheet
import com.galnezo.reminderlist.util.boxLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class StandaloneCalendarEventInstanceActivity : BaseActivity() {
    private fun setupEvent(intent: Intent?) {
        // A missing extra reads as 0L before boxing; the id is null when there is no intent or
        // boxLong gives null.
        val eventInstanceId = intent?.let { boxLong(it.getLongExtra("calendar_event_instance_id", 0L)) }
        if (eventInstanceId == null) {
            finishAfterTransition()
            return
        }
        val dbHelperCalendar = DbCalendarRepository.getInstance()
        GlobalScope.launch(Dispatchers.Main) {
            val eventInstance = dbHelperCalendar.getEventInstance(eventInstanceId)
            if (eventInstance == null) {
                finishAfterTransition()
            } else {
                val calendarNoteSync = CalendarNoteSync(dbHelperCalendar, DbNoteRepository.getInstance())
                val dialog = CalendarEventsActionBottomSheet
                    .createActionSheet(this@StandaloneCalendarEventInstanceActivity, eventInstance, calendarNoteSync)
                // Dismissing the sheet closes this activity, so the activity never stays open
                // without it.
                dialog.setOnDismissListener { finishAfterTransition() }
                dialog.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so that views inflated afterwards use it.
        ThemeApplier.applyTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.standalone_activity_to_show_bottom_sheet)
        setupEvent(intent)
    }
}
