/*
 * Shows a sample timeline, which the user can look at but not act on, styled with the theme picked
 * by index from the "theme_id" intent extra, so a theme can be seen before it is applied. onCreate
 * sets the theme and the navigation bar colour before the activity's own setup runs. It then fills
 * a TimelineAdapter with the fixed entries from buildPreviewEntries and wires its four callbacks
 * to handler objects whose invoke does nothing. The floating button posts the theme on the default
 * ResultBus under "theme_id", the key ThemeSelectorFragment subscribes to, and then closes the
 * screen. The up arrow only goes back and posts nothing.
 */
package com.galnezo.reminderlist.features.settings.themes

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.ColorResolver
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.galnezo.reminderlist.BaseActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.AnalyticsParams
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.db.entity.ChecklistMetadata
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.data.model.priority.PriorityMapper
import com.galnezo.reminderlist.features.checklist.formatCount
import com.galnezo.reminderlist.features.tags.colors.cool_colors as coolColors
import com.galnezo.reminderlist.features.tags.colors.green_colors as greenColors
import com.galnezo.reminderlist.features.tags.colors.pink_colors as pinkColors
import com.galnezo.reminderlist.features.timeline.TimelineCardCounts
import com.galnezo.reminderlist.features.timeline.formatDateLabel
import com.galnezo.reminderlist.features.timeline.widget.TimelineAdapter
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

class ThemePreviewActivity : BaseActivity() {

   override fun onCreate(savedInstanceState: Bundle?) {
      // -1 is the fallback when the extra is absent; ThemeSelectorFragment puts the chosen theme's
      // id under this same key.
      val themeId = intent.getIntExtra("theme_id", -1)
      val theme = themeId.themeFromIndex()

      // The theme is set before super.onCreate and setContentView so the window and every inflated
      // view resolve their attributes from it; set later, the preview would keep the activity's
      // default theme.
      setTheme(theme.styleRes)
      // Dark themes, and every theme on API 27 (O_MR1) or later, colour the bar with colorPrimary.
      // Light themes on older releases use primaryTextColor instead, since dark navigation-bar
      // icons only arrived with API 27.
      window.navigationBarColor =
         if (theme.isDark || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            ColorResolver.resolveColor(this, R.attr.colorPrimary)
         } else {
            ColorResolver.resolveColor(this, R.attr.primaryTextColor)
         }

      super.onCreate(savedInstanceState)

      setContentView(R.layout.theme_preview_screen)

      val toolbar: Toolbar = findViewById(R.id.toolbar)
      // The title colour comes from the previewed theme's toolbarTextColor attribute; the title
      // text itself is set below through the action bar.
      toolbar.setTitleTextColor(ColorResolver.resolveColor(toolbar, R.attr.toolbarTextColor))
      setSupportActionBar(toolbar)

      getSupportActionBar()?.let { actionBar ->
         actionBar.title = getString(R.string.theme_preview_screen_title)
         // The up arrow arrives in onOptionsItemSelected as android.R.id.home and only goes back,
         // without posting a theme.
         actionBar.setDisplayHomeAsUpEnabled(true)
         actionBar.setDisplayShowHomeEnabled(true)
      }

      val recyclerView: RecyclerView = findViewById(R.id.recyclerview)
      recyclerView.layoutManager = LinearLayoutManager(this)

      // Every selection, tag, status-update and path callback from the adapter goes to an object
      // that ignores it, so nothing in the preview can change data or navigate away.
      val adapter = TimelineAdapter(
            onItemSelected = ThemePreviewEntryClickHandler,
            onTagSelected = ThemePreviewTagClickHandler,
            onTaskStatusUpdate = ThemePreviewEntryLongClickHandler,
            openPath = ThemePreviewHolderClickHandler
      )
      recyclerView.adapter = adapter

      // The entries are built again on each onCreate, so their dates and times follow the clock at
      // the moment the screen is created.
      adapter.submitItems(
            buildPreviewEntries(),
            null
      )

      val fab: FloatingActionButton = findViewById(R.id.fab)
      // The theme is posted before finishing so the listener in ThemeSelectorFragment receives it;
      // that listener cancels the key after one result.
      fab.setOnClickListener {
         ResultBus.defaultBus().post("theme_id", AnalyticsParams.of(theme))
         finishWithResult()
      }
   }

   /**
    * Builds the fixed sample timeline in display order. It starts with a header for today and a
    * TodayEntry summary, then a header for the day before today with five entries, then a header
    * three days before today with two more. NoteEntry and TaskEntry rows vary their tags,
    * completed state, importance and status texts so that several row variants of the theme
    * appear.
    */
   private fun buildPreviewEntries(): List<TimelineEntry> {
      // Each status value pairs a display text with a flag; this one uses the HIGH priority text
      // from PriorityMapper with the flag true.
      val highPriority = PriorityMapper.toText(Priority.HIGH, this) to true
      // Empty text with false; it fills both the status and the checklist fields of the plain
      // entries.
      val noPriorityUnchecked = "" to false
      // The "%d/%d" pattern takes its two numbers from the metadata counts, 3 and 1 here and 2 and
      // 2 below; the first result is paired with false, the second with true.
      val listProgressUnchecked = formatCount(ChecklistMetadata("", 3, 1), "%d/%d") to false
      val listProgressChecked = formatCount(ChecklistMetadata("", 2, 2), "%d/%d") to true

      // Ids 1 to 4 become the strings "1" to "4" that the per-entry filters below match on.
      // getOrNull yields a null colour when a palette is too short; for example, coolColors()
      // needs at least four entries for index 3. Tag 2 is built with no colour at all.
      val tags = listOf(
            createPreviewTag(id = 1, labelRes = R.string.preview_tag_design, color = coolColors().getOrNull(3)),
            createPreviewTag(id = 2, labelRes = R.string.preview_tag_simple_note, color = null),
            createPreviewTag(id = 3, labelRes = R.string.preview_tag_meeting, color = greenColors().getOrNull(2)),
            createPreviewTag(id = 4, labelRes = R.string.generic_reminders_title, color = pinkColors().getOrNull(4)),
      )

      val today = LocalDate.now()
      // One day before today: if today is the 10th, this is the 9th. The third header subtracts
      // two more days from it.
      val tomorrow = today.minusDays(1L)

      return mutableListOf<TimelineEntry>().apply {
         add(createDateItem(date = today))
         add(TimelineEntry.TodayEntry(true, progress = TimelineCardCounts(1, 3, 2, 1)))
         add(createDateItem(date = tomorrow))
         // Note "1" carries tags "1" and "2". withHour and withMinute keep the current seconds and
         // nanoseconds, so only the hour and minute are fixed.
         add(
               TimelineEntry.NoteEntry(
                     id = 1.toString(),
                     title = getString(R.string.preview_entry_simple_note_title),
                     description = getString(R.string.preview_entry_simple_note_desc),
                     showOnLabel = formatDateLabel(dateTime = LocalTime.now().withHour(10).withMinute(0)),
                     priorityColor = "",
                     completedStatus = noPriorityUnchecked,
                     checklistCount = noPriorityUnchecked,
                     tags = tags.filter { tag -> tag.id == 2.toString() || tag.id == 1.toString() }.toSet(),
                     workspaceId = null,
                     priorityId = null,
                     updatedAt = ZonedDateTime.now(),
                     blockedReason = null,
                     isImportant = false
               )
         )
         // Task ids start at 6, so they never clash with the note ids 1 to 5. This task is marked
         // important, shows the HIGH priority text and carries tag "4".
         add(
               TimelineEntry.TaskEntry(
                     id = 6.toString(),
                     title = getString(R.string.preview_entry_reminder_title),
                     description = getString(R.string.preview_entry_reminder_desc),
                     showOnLabel = formatDateLabel(LocalTime.now().withHour(11).withMinute(0)),
                     priorityColor = "",
                     completedStatus = highPriority,
                     checklistCount = noPriorityUnchecked,
                     tags = tags.filter { tag -> tag.id == 4.toString() }.toSet(),
                     updatedAt = ZonedDateTime.now(),
                     workspaceId = null,
                     dueAt = null,
                     priorityId = null,
                     isCompleted = false,
                     isArchived = false,
                     isImportant = true
               )
         )
         add(
               TimelineEntry.NoteEntry(
                     id = 2.toString(),
                     title = getString(R.string.preview_entry_meeting_title),
                     description = getString(R.string.preview_entry_meeting_desc),
                     showOnLabel = formatDateLabel(dateTime = LocalTime.now().withHour(12).withMinute(30)),
                     priorityColor = "",
                     completedStatus = noPriorityUnchecked,
                     checklistCount = noPriorityUnchecked,
                     tags = tags.filter { tag -> tag.id == 3.toString() }.toSet(),
                     workspaceId = null,
                     priorityId = null,
                     updatedAt = ZonedDateTime.now(),
                     blockedReason = null,
                     isImportant = false
               )
         )
         // Task "7" has no tags and pairs the HIGH text with the checklist text whose flag is
         // false.
         add(
               TimelineEntry.TaskEntry(
                     id = 7.toString(),
                     title = getString(R.string.preview_entry_task_title),
                     description = getString(R.string.preview_entry_task_desc),
                     showOnLabel = formatDateLabel(dateTime = LocalTime.now().withHour(14).withMinute(0)),
                     priorityColor = "",
                     completedStatus = highPriority,
                     checklistCount = listProgressUnchecked,
                     tags = emptySet(),
                     updatedAt = ZonedDateTime.now(),
                     workspaceId = null,
                     dueAt = null,
                     priorityId = null,
                     isCompleted = false,
                     isArchived = false,
                     isImportant = false
               )
         )
         // Note "3" is built completed, with the HIGH priority text and the checklist text whose
         // flag is true.
         add(
               TimelineEntry.NoteEntry(
                     id = 3.toString(),
                     title = getString(R.string.preview_entry_theme_title),
                     description = getString(R.string.preview_entry_theme_desc),
                     showOnLabel = formatDateLabel(dateTime = LocalTime.now().withHour(16).withMinute(0)),
                     priorityColor = "",
                     completedStatus = highPriority,
                     checklistCount = listProgressChecked,
                     tags = emptySet(),
                     priorityId = null,
                     blockedReason = null,
                     workspaceId = null,
                     updatedAt = ZonedDateTime.now(),
                     isImportant = false,
                     isCompleted = true
               )
         )
         // Two more days back from the day before today, i.e. three days before today: the 7th
         // when today is the 10th.
         add(createDateItem(date = tomorrow.minusDays(1L).minusDays(1L)))
         add(
               TimelineEntry.NoteEntry(
                     id = 4.toString(),
                     title = getString(R.string.preview_entry_theme_2_title),
                     description = getString(R.string.preview_entry_theme_2_desc),
                     showOnLabel = formatDateLabel(dateTime = LocalTime.now().withHour(10).withMinute(10)),
                     priorityColor = "",
                     completedStatus = noPriorityUnchecked,
                     checklistCount = noPriorityUnchecked,
                     tags = tags.filter { tag -> tag.id == 1.toString() }.toSet(),
                     workspaceId = null,
                     priorityId = null,
                     updatedAt = ZonedDateTime.now(),
                     blockedReason = null,
                     isImportant = false
               )
         )
         // The last note is completed and untagged and closes the oldest date group.
         add(
               TimelineEntry.NoteEntry(
                     id = 5.toString(),
                     title = getString(R.string.preview_entry_last_item_title),
                     description = getString(R.string.preview_entry_last_item_desc),
                     showOnLabel = formatDateLabel(dateTime = LocalTime.now().withHour(13).withMinute(0)),
                     priorityColor = "",
                     completedStatus = noPriorityUnchecked,
                     checklistCount = noPriorityUnchecked,
                     tags = emptySet(),
                     priorityId = null,
                     blockedReason = null,
                     workspaceId = null,
                     updatedAt = ZonedDateTime.now(),
                     isImportant = false,
                     isCompleted = true
               )
         )
      }
   }

   /**
    * Wraps a string resource in a MiniTag with no serverId; the Int id becomes the String that the
    * entry filters compare against.
    */
   private fun createPreviewTag(
         id: Int,
         labelRes: Int,
         color: String?,
   ): MiniTag =
      MiniTag(
            id = id.toString(),
            serverId = null,
            name = getString(labelRes),
            color = color
      )

   /**
    * The chosen theme was posted on the result bus; the preview closes.
    */
   private fun finishWithResult() {
      // ThemeSelectorFragment opens this screen with startActivity, so the chosen theme reaches it
      // through the ResultBus post rather than through this result code.
      setResult(RESULT_OK)
      finish()
   }

   /**
    * The up arrow goes back through onBackPressed and consumes the event; every other item falls
    * through to the superclass.
    */
   override fun onOptionsItemSelected(item: MenuItem): Boolean {
      val result: Boolean
      when (item.itemId) {
         android.R.id.home -> {
            result = true
            onBackPressed()
         }
         else -> result = false
      }
      return if (!result) super.onOptionsItemSelected(item) else result
   }
}
