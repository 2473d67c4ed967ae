/*
 * Shows the timeline display options and writes each change back through a ConfigurationViewModel.
 * onViewCreated loads the label strings, builds the view model and observes it, and each
 * initialized state goes to bindState, which sets every row and installs its click listener. Each
 * listener dispatches an action carrying a copy of the bound config, tracks an analytics event
 * and, for some options, signals the timeline through ResultBus. onResume sets calendarEnabled and
 * only then dispatches Initialize, so the first bound state already sees calendar access. The
 * option rows open bottom sheets that feed the same dispatch path.
 */
package com.galnezo.reminderlist.features.timeline.configuration

import android.animation.LayoutTransition
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.theme.ColorResolver
import app.theme.Debouncer
import app.theme.find
import app.theme.pulse
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.features.calendar.sync.CalendarSyncEnabledChecker
import com.galnezo.reminderlist.features.calendar.sync.CalendarSyncScreen
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import com.galnezo.reminderlist.widgets.ViewBinder
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import kotlinx.android.synthetic.main.configure_timeline_screen_layout.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Timeline display options. When screen is a WidgetConfigurationScreen, the same screen
 * configures a widget: the title and tracking name change and some options are hidden.
 */
class ConfigurationFragment : BaseFragment() {

  private lateinit var viewModel: ConfigurationViewModel
  private lateinit var root: View
  private lateinit var featureAvailability: CalendarSyncEnabledChecker
  /**
   * Stays false until the onResume coroutine sets it; bindState reads it to enable the calendar
   * colour row, to pick the calendar label and to choose between the access prompt and the
   * calendar sheet.
   */
  private var calendarEnabled: Boolean = false
  /**
   * These four labels are assigned in onViewCreated, and formatOptionLabel reads them, so it must
   * not run before the view exists or the lateinit access throws.
   */
  private lateinit var valueNever: String
  private lateinit var valueAlways: String
  private lateinit var valueDays: String
  private lateinit var valueToday: String

  private lateinit var scrollView: ScrollView

  /**
   * Created in onViewCreated and cancelled in onDestroyView, so its lifetime matches the
   * fragment's view.
   */
  private lateinit var snackbarDebounce: Debouncer

  /**
   * Turns a day count into a label: any negative value gives valueAlways, 0 gives valueNever, 1
   * gives valueToday, and anything else fills valueDays, so 7 becomes String.format(valueDays, 7).
   */
  private fun formatOptionLabel(v: Int): String {
    return when {
      v < 0 -> valueAlways
      v == 0 -> valueNever
      v == 1 -> valueToday
      else -> String.format(valueDays, v)
    }
  }

  /**
   * Runs for every emitted state and rebinds every row. Each listener captures this state's config
   * and copies it, so a later click builds on the last bound snapshot and depends on the next
   * emission to rebind with the new values. isChecked inside a listener is read at click time.
   */
  private fun bindState(g: TimelineConfigState) {
    val config = g.config
    root.config_tags.apply {
      isChecked = config.showTags
      setOnClickListener {
        viewModel.dispatch(ConfigurationAction.Update(config.copy(showTags = isChecked)))
        track(Events.updateTlConfig("show_tags", isChecked))
      }
    }
    root.config_timestamp.apply {
      isChecked = config.showTimestamp
      setOnClickListener {
        viewModel.dispatch(ConfigurationAction.Update(config.copy(showTimestamp = isChecked)))
        track(Events.updateTlConfig("show_timestamp", isChecked))
      }
    }
    root.config_calendar_color.apply {
      isChecked = config.showCalendarEventColor
      // Needs both calendar access and at least one day of events; with showEvents at 0 the row is
      // disabled.
      isEnabled = calendarEnabled && config.showEvents > 0
      setOnClickListener {
        viewModel.dispatch(
            ConfigurationAction.Update(config.copy(showCalendarEventColor = isChecked)))
        track(Events.updateTlConfig("show_calendar_event_color", isChecked))
      }
    }
    root.config_checklist.apply {
      isChecked = config.showChecklists
      setOnClickListener {
        viewModel.dispatch(ConfigurationAction.Update(config.copy(showChecklists = isChecked)))
        track(Events.updateTlConfig("show_checklists", isChecked))
        // Checklists, completed checklists, notes, cards, events, reminders and repeating tasks
        // post restart_timeline; completed tasks and empty dates call ResultBus.updateTimeline
        // instead; the remaining toggles only dispatch.
        ResultBus.defaultBus().postResult("restart_timeline", true.wrap())
      }
    }
    root.config_completed_checklist.apply {
      isChecked = config.showCompletedChecklists
      // When checklists are off, the completed-checklist row is both disabled and hidden.
      isEnabled = config.showChecklists
      show(config.showChecklists)
      setOnClickListener {
        viewModel.dispatch(
            ConfigurationAction.Update(config.copy(showCompletedChecklists = isChecked)))
        track(Events.updateTlConfig("show_completed_checklists", isChecked))
        ResultBus.defaultBus().postResult("restart_timeline", true.wrap())
      }
    }
    root.config_description.apply {
      isChecked = config.showDescription
      setOnClickListener {
        viewModel.dispatch(ConfigurationAction.Update(config.copy(showDescription = isChecked)))
        track(Events.updateTlConfig("show_description", isChecked))
      }
    }
    root.config_notes.apply {
      isChecked = config.showNotes
      setOnClickListener {
        viewModel.dispatch(ConfigurationAction.Update(config.copy(showNotes = isChecked)))
        track(Events.updateTlConfig("show_notes", isChecked))
        ResultBus.defaultBus().postResult("restart_timeline", true.wrap())
      }
    }
    root.config_tasks.apply {
      isChecked = config.showCompletedTasks
      setOnClickListener {
        viewModel.dispatch(
            ConfigurationAction.Update(config.copy(showCompletedTasks = isChecked)))
        track(Events.updateTlConfig("show_completed_tasks", isChecked))
        ResultBus.updateTimeline()
      }
    }
    root.config_empty_dates.apply {
      // Empty dates and timeline cards are hidden when the screen configures a widget.
      show(screen !is WidgetConfigurationScreen)
      isChecked = config.showEmptyDates
      setOnClickListener {
        viewModel.dispatch(ConfigurationAction.Update(config.copy(showEmptyDates = isChecked)))
        track(Events.updateTlConfig("show_empty_dates", isChecked))
        ResultBus.updateTimeline()
      }
    }
    root.repeating_task_container.apply {
      repeating_task_value.text = formatOptionLabel(config.showRepeatingTasks)
      setOnClickListener { showRepeatingTasksSheet(g) }
    }
    root.reminder_container.apply {
      find<TextView>(R.id.reminder_value).text = formatOptionLabel(config.showReminders)
      setOnClickListener { showReminderSheet(g) }
    }
    root.config_timeline_cards.apply {
      show(screen !is WidgetConfigurationScreen)
      isChecked = config.showCards
      setOnClickListener {
        viewModel.dispatch(ConfigurationAction.Update(config.copy(showCards = isChecked)))
        track(Events.updateTlConfig("show_cards", isChecked))
        ResultBus.defaultBus().postResult("restart_timeline", true.wrap())
      }
    }
    root.calendar_container.apply {
      setOnClickListener {
        // Without calendar access, a click opens the access prompt instead of the events sheet.
        if (!calendarEnabled) {
          promptCalendarAccess()
        } else {
          showCalendarSheet(g)
        }
      }
      // Without access the label shows the 0 label (never), whatever showEvents holds.
      val days = if (calendarEnabled) config.showEvents else 0
      find<TextView>(R.id.calendar_value).text = formatOptionLabel(days)
    }
    root.date_order_container.setOnClickListener { showDateOrderSheet(g) }
    root.date_order.setText(
        if (config.dateOrderDesc) R.string.sort_new_old else R.string.sort_old_new)
    root.item_order_container.setOnClickListener { showItemOrderSheet(g) }
    root.item_order.text = config.itemOrder.toDisplayText(requireContext())

    // widgetId here is used as a view id to locate the row to highlight.
    val widgetsScreen = screen as? ConfigurationScreen
    val widget = widgetsScreen?.widgetId

    // Scroll to and highlight the requested option once per path
    if (widgetsScreen != null && widget != null && !widgetsScreen.initialized) {
      // If no view has that id, nothing is highlighted, but initialized is still set below.
      root.findViewById<View>(widget)?.also {
        GlobalScope.launch(Dispatchers.Main) {
          delay(600)
          // GlobalScope is not tied to the fragment, so after the 600 ms wait the coroutine
          // returns early if the fragment was removed or its view destroyed.
          if (!isAdded || view == null) return@launch
          // Scrolls 24 px above the row's y; a row at y 500 scrolls to 476.
          scrollView.smoothScrollTo(0, it.y.toInt() - 24)
          it.pulse()
          // Tints the highlighted row's background with colorSecondary at alpha 80.
          it.setBackgroundColor(
              ColorResolver.resolveColorWithAlpha(requireContext(), R.attr.colorSecondary, 80))
        }
      }
      // Marking the screen initialized keeps later rebinds from scrolling and pulsing again.
      widgetsScreen.initialized = true
    }
  }

  /**
   * The settings button dismisses the sheet before pushing CalendarSyncScreen; access is checked
   * again when this screen resumes.
   */
  private fun promptCalendarAccess() {
    val dialog =
        BottomSheetFactory.create(
            requireContext(), R.layout.calendar_import_disabled_content_bottomsheet)
    ViewBinder.setOnClick(dialog, R.id.settings_cta) {
      dialog.dismiss()
      screen?.push(CalendarSyncScreen())
    }
    dialog.show()
  }

  /**
   * Builds two fixed rows; the selected one gets the secondary colour and the tinted check icon. A
   * tap dispatches UpdateDateSortMode with true only for the descending row, even when the tapped
   * row is already selected.
   */
  private fun showDateOrderSheet(g: TimelineConfigState) {
    val colorPrimaryText = ColorResolver.resolveColor(requireContext(), R.attr.primaryTextColor)
    val colorSecondary = ColorResolver.resolveColor(requireContext(), R.attr.colorSecondary)
    val radioDrawable =
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_done_single_white_18dp)
    radioDrawable?.setTint(colorSecondary)
    val selectedId = if (g.config.dateOrderDesc) R.id.date_desc else R.id.date_asc
    val dialog =
        BottomSheetFactory.create(requireContext(), R.layout.timeline_select_date_sort_content)
    // The same tinted drawable object is set only on the selected row.
    for (id in listOf(R.id.date_desc, R.id.date_asc)) {
      dialog.findViewById<TextView>(id)?.apply {
        setTextColor(if (id == selectedId) colorSecondary else colorPrimaryText)
        if (id == selectedId) {
          setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, radioDrawable, null)
        }
        setOnClickListener {
          dialog.dismiss()
          viewModel.dispatch(ConfigurationAction.UpdateDateSortMode(id == R.id.date_desc))
        }
      }
    }
    dialog.show()
  }

  private fun showCalendarSheet(g: TimelineConfigState) {
    // Offers 0, 1, 7 and 30 days. Choosing the current value does nothing; otherwise the event is
    // tracked as enabled unless the choice is 0.
    val options = listOf(0, 1, 7, 30).map { OptionsBottomSheet.Option(it, formatOptionLabel(it)) }
    OptionsBottomSheet.createBottomSheet(
        requireContext(),
        getString(R.string.timeline_config_option_events),
        options,
        g.config.showEvents) { selected ->
          if (selected.id != g.config.showEvents) {
            viewModel.dispatch(ConfigurationAction.Update(config = g.config.copy(showEvents = selected.id)))
            track(Events.updateTlConfig("show_events", selected.id != 0, selected.id.toString()))
            ResultBus.defaultBus().postResult("restart_timeline", true.wrap())
          }
        }
  }

  /**
   * Inflates one row per sort mode, in the listed order, into sort_container; the current
   * itemOrder is highlighted and a tap dispatches UpdateItemSortMode without comparing it to the
   * current mode.
   */
  private fun showItemOrderSheet(g: TimelineConfigState) {
    val layoutInflater = LayoutInflater.from(requireContext())
    val colorPrimaryText = ColorResolver.resolveColor(requireContext(), R.attr.primaryTextColor)
    val colorSecondary = ColorResolver.resolveColor(requireContext(), R.attr.colorSecondary)
    val radioDrawable =
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_done_single_white_18dp)
    radioDrawable?.setTint(colorSecondary)
    val dialog = BottomSheetFactory.create(requireContext(), R.layout.timeline_select_sort_content)
    dialog.findViewById<LinearLayout>(R.id.sort_container)?.let { container ->
      for (mode in
          listOf(
              TimelineSortMode.TIMESTAMP_ASC,
              TimelineSortMode.TIMESTAMP_DESC,
              TimelineSortMode.PRIORITY_DESC,
              TimelineSortMode.PRIORITY_ASC)) {
        // attachToRoot is false so inflate returns the row itself, which is cast to TextView and
        // then added by hand.
        val view: TextView =
            layoutInflater.inflate(
                R.layout.bottomsheet_sort_option_item_layout,
                container,
                false,
            ) as TextView
        container.addView(view)
        view.apply {
          text = mode.toDisplayText(requireContext())
          setTextColor(if (mode == g.config.itemOrder) colorSecondary else colorPrimaryText)
          if (mode == g.config.itemOrder) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, radioDrawable, null)
          }
          setOnClickListener {
            dialog.dismiss()
            viewModel.dispatch(ConfigurationAction.UpdateItemSortMode(mode))
          }
        }
      }
    }
    dialog.show()
  }

  private fun showReminderSheet(g: TimelineConfigState) {
    // Adds -1 to the calendar choices, which formatOptionLabel shows as the always label.
    val options =
        listOf(0, 1, 7, 30, -1).map { OptionsBottomSheet.Option(it, formatOptionLabel(it)) }
    OptionsBottomSheet.createBottomSheet(
        requireContext(),
        getString(R.string.timeline_config_option_reminder),
        options,
        g.config.showReminders) { selected ->
          if (selected.id != g.config.showReminders) {
            viewModel.dispatch(
                ConfigurationAction.Update(config = g.config.copy(showReminders = selected.id)))
            track(Events.updateTlConfig("show_reminder", selected.id != 0, selected.id.toString()))
            ResultBus.defaultBus().postResult("restart_timeline", true.wrap())
          }
        }
  }

  private fun showRepeatingTasksSheet(g: TimelineConfigState) {
    // Has no 0 option, so never cannot be chosen, and the tracked enabled flag is always true.
    val options =
        listOf(1, 7, 30, -1).map { OptionsBottomSheet.Option(it, formatOptionLabel(it)) }
    OptionsBottomSheet.createBottomSheet(
        requireContext(),
        getString(R.string.timeline_config_option_repeating_tasks),
        options,
        g.config.showRepeatingTasks) { selected ->
          if (selected.id != g.config.showRepeatingTasks) {
            viewModel.dispatch(
                ConfigurationAction.Update(
                    config = g.config.copy(showRepeatingTasks = selected.id)))
            track(Events.updateTlConfig("show_repeating_tasks", true, selected.id.toString()))
            ResultBus.defaultBus().postResult("restart_timeline", true.wrap())
          }
        }
  }

  /**
   * Gives a separate analytics name for the widget variant.
   */
  override fun screenName(): String {
      return if (screen is WidgetConfigurationScreen) {
        "twidget tconfig"
      } else {
        "configure timeline"
      }
    }

  override fun onResume() {
    super.onResume()
    // Runs on the main thread. calendarEnabled is assigned before Initialize, so the state
    // Initialize produces binds with the fresh value. Repeating this on every resume re-checks
    // access each time the screen returns, for example after CalendarSyncScreen.
    GlobalScope.launch(Dispatchers.Main) {
      calendarEnabled = featureAvailability.isCalendarAvailable()
      // For a screen that is not a widget configuration this is null.
      val widgetId = (screen as? WidgetConfigurationScreen)?.widgetId
      viewModel.dispatch(ConfigurationAction.Initialize(widgetId))
    }
  }

  override fun getTitle(context: Context): String {
    return if (screen is WidgetConfigurationScreen) {
      context.getString(R.string.widget_settings)
    } else {
      context.getString(R.string.timeline_config_screen_title)
    }
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.configure_timeline_screen_layout, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    featureAvailability = CalendarSyncEnabledChecker(requireContext())

    Toolbar2.FragmentBinder.bind(this)

    scrollView = view.findViewById(R.id.scroll_root)
    valueAlways = requireContext().getString(R.string.generic_always)
    valueNever = requireContext().getString(R.string.generic_never)
    valueDays = requireContext().getString(R.string.generic_days)
    valueToday = requireContext().getString(R.string.generic_today)
    view
        .findViewById<LinearLayout>(R.id.linear_root)
        .apply {
          // Rows animate when they appear but vanish at once when hidden, as the
          // completed-checklist row does when checklists are turned off.
          val transition =
              LayoutTransition().apply {
                enableTransitionType(LayoutTransition.APPEARING)
                disableTransitionType(LayoutTransition.DISAPPEARING)
              }
          layoutTransition = transition
        }
    root = view
    snackbarDebounce = Debouncer(1000)

    // The view model is scoped to this fragment through the factory, so it lives across view
    // recreation while the fragment lives.
    viewModel = ViewModelProvider(this, ConfigurationViewModelFactory()).get(ConfigurationViewModel::class.java)
    // Observing with viewLifecycleOwner stops binding once the view is destroyed; null states and
    // states not yet initialized are skipped, so nothing binds until Initialize has been handled.
    viewModel.observe(viewLifecycleOwner) { g ->
      if (g != null && g.initialized) {
        bindState(g)
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    snackbarDebounce.cancel()
  }

  override fun onPause() {
    super.onPause()
    // Drops pending ResultBus results whenever the screen pauses.
    ResultBus.clearPending()
  }
}
