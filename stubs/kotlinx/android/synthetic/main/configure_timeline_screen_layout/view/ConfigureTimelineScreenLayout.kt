// Stand-in for the kotlin-android-extensions synthetic views of configure_timeline_screen_layout
// (ConfigurationFragment reads them as properties of the inflated root): each property looks up
// its view by id.
package kotlinx.android.synthetic.main.configure_timeline_screen_layout.view

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.galnezo.reminderlist.R

/**
 * Unlike the plugin's own properties, whose type comes from the layout and may be null, these are
 * typed by hand as non-null, so a missing id throws on access.
 */
val View.config_tags: CompoundButton get() = findViewById(R.id.config_tags)
val View.config_timestamp: CompoundButton get() = findViewById(R.id.config_timestamp)
val View.config_calendar_color: CompoundButton get() = findViewById(R.id.config_calendar_color)
val View.config_checklist: CompoundButton get() = findViewById(R.id.config_checklist)
val View.config_completed_checklist: CompoundButton get() = findViewById(R.id.config_completed_checklist)
val View.config_description: CompoundButton get() = findViewById(R.id.config_description)
val View.config_notes: CompoundButton get() = findViewById(R.id.config_notes)
val View.config_tasks: CompoundButton get() = findViewById(R.id.config_tasks)
val View.config_empty_dates: CompoundButton get() = findViewById(R.id.config_empty_dates)
val View.config_timeline_cards: CompoundButton get() = findViewById(R.id.config_timeline_cards)
val View.repeating_task_container: View get() = findViewById(R.id.repeating_task_container)
val View.repeating_task_value: TextView get() = findViewById(R.id.repeating_task_value)
val View.reminder_container: View get() = findViewById(R.id.reminder_container)
val View.calendar_container: View get() = findViewById(R.id.calendar_container)
val View.date_order_container: View get() = findViewById(R.id.date_order_container)
val View.date_order: TextView get() = findViewById(R.id.date_order)
val View.item_order_container: View get() = findViewById(R.id.item_order_container)
val View.item_order: TextView get() = findViewById(R.id.item_order)
