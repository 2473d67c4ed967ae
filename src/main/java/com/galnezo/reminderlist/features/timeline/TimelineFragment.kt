/*
 * Assembles the timeline screen in onViewCreated. A TimelineComponent, with its builder and action
 * handler, is attached to the list, calendar and date header. The selection helper, bulk-selection
 * bar, bulk action helper and FAB controller are then wired around the adapter the component
 * installed. Each selection change sets selectionActive, which the title editor, back handling and
 * options menu read to decide between opening rows and selecting them. The component's last
 * rendered state is kept so that bulk actions can turn selected ids into notes. onResume,
 * onDestroyView and onBackPressed check the lateinit fields with isInitialized before using them.
 */
package com.galnezo.reminderlist.features.timeline

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.theme.find
import app.theme.fromResource
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.banners.BannerCategory
import com.galnezo.reminderlist.banners.BannerViewController
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.features.calendar.CollapsingCalendar
import com.galnezo.reminderlist.features.calendar.DateHeader
import com.galnezo.reminderlist.features.note.list.BulkActionUIHelper
import com.galnezo.reminderlist.features.note.list.NoteAddedNotifier
import com.galnezo.reminderlist.features.note.list.TitleEditor
import com.galnezo.reminderlist.features.purchases.PurchaseScreenFactory
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.features.tags.detail.TagDetailPath
import com.galnezo.reminderlist.features.timeline.actions.ActionEffect
import com.galnezo.reminderlist.features.timeline.actions.ActionFabController
import com.galnezo.reminderlist.features.timeline.actions.TimelineActionEvent
import com.galnezo.reminderlist.features.timeline.actions.TimelineActionViewModel
import com.galnezo.reminderlist.features.timeline.adapter.TimelineBuilder
import com.galnezo.reminderlist.features.timeline.widget.TimelineAdapter
import com.galnezo.reminderlist.features.timeline.widget.TimelineAdapterBulkItemDetailsLookup
import com.galnezo.reminderlist.features.timeline.widget.TimelineSelectionPredicate
import com.galnezo.reminderlist.features.timeline.widget.showTimelineBottomSheet3
import com.galnezo.reminderlist.features.user.onboarding.OnboardingHelper
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.combineDateTime
import com.galnezo.reminderlist.widgets.FabMenu
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.widgets.menu.ToolbarItem
import com.galnezo.reminderlist.widgets.selection.BulkSelectionController
import com.galnezo.reminderlist.widgets.selection.SelectionAction
import com.galnezo.reminderlist.widgets.selection.SelectionHelper
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

/**
 * The root screen "timeline": the notes, tasks, reminders and events of the database by date, with
 * the calendar header, the create FAB and bulk selection.
 */
class TimelineFragment : BaseFragment() {

    private lateinit var timelineComponent: TimelineComponent
    private lateinit var toolbar: Toolbar2
    private lateinit var actionViewModel: TimelineActionViewModel
    private lateinit var fabController: ActionFabController
    private lateinit var selectionHelper: SelectionHelper
    private lateinit var bulkSelectionUi: BulkSelectionController
    private lateinit var bulkActionUiHelper: BulkActionUIHelper
    private lateinit var onboardingHelper: OnboardingHelper
    /**
     * Set only by the selection listener; while true, row taps select instead of open and the
     * "more" sheet is not shown.
     */
    private var selectionActive = false

    // Last state rendered by the component; bulk actions pick the selected notes from it.
    private var state: TimelineState? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.timeline_screen_layout, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        // Created first because both the action handler and the onboarding call at the end of
        // set-up take it.
        onboardingHelper = OnboardingHelper(AnalyticsTracker.instance)

        toolbar = view.find(R.id.toolbar)
        // Gives the toolbar its normal title and menu; the bulk-selection bar calls the same
        // method when it hands the toolbar back.
        resetToolbar()

        // In selection mode a tap on a task or note selects it instead of opening it.
        val titleEditor = object : TitleEditor {
            // Reads selectionActive at tap time, so the same editor object switches behaviour as
            // selection starts and ends without being rebuilt.
            override fun isEditable(): Boolean = selectionActive

            override fun setTitle(id: String) {
                selectionHelper.select(id)
            }
        }

        // The builder is told to add the today item, the task-today item, the empty state and the
        // metadata string; a tag tap pushes that tag's detail screen.
        timelineComponent = TimelineComponent(
            timelineStrategy = TimelineController(),
            timelineBuilder = TimelineBuilder(
                context,
                DateFormatter.getInstance(),
                TimelineParams(
                    addTodayItem = true,
                    addTaskToday = true,
                    addEmptyState = true,
                    metadataString = true
                )
            ),
            onTagSelected = { tag -> screen?.push(TagDetailPath(tag.id)) },
            selectionCallback = titleEditor
        )
        // Every state the component renders replaces this copy; applySelectionAction reads the
        // notes from it.
        timelineComponent.onStateChanged = { state = it }

        val recyclerView = view.find<RecyclerView>(R.id.recyclerview)
        // One function reference to the component's dispatcher, shared by the action handler, the
        // bulk action helper and the onboarding helper, so all of them feed the same action
        // stream.
        val dispatch = timelineComponent::dispatchAction
        // initAction reads the day-view and show-notes settings once, at attach time.
        timelineComponent.attach(
            fragment = this,
            recyclerView = recyclerView,
            actionsHandler = MainTimelineActionHandler(this, onboardingHelper, titleEditor, dispatch),
            calendar = view.findViewById<CollapsingCalendar>(R.id.collapsing_calendar),
            dateHeader = view.findViewById<DateHeader>(R.id.date_header),
            initAction = TimelineAction.Initialize(
                dayView = SettingsPreferences.settings.isTimelineDayMore(),
                showNotes = SettingsPreferences.settings.getTimelineConfig().showNotes
            )
        )

        // The component set the adapter on the list in attach.
        val adapter = recyclerView.adapter as TimelineAdapter
        // The adapter itself supplies the selection predicate, and the lookup is built on the
        // list, so this must come after attach has set the adapter.
        selectionHelper = SelectionHelper(
            "timeline",
            recyclerView,
            adapter,
            TimelineSelectionPredicate(adapter),
            TimelineAdapterBulkItemDetailsLookup(recyclerView)
        ).also {
            // Each change passes the active flag and the selected items; the bar gets the item
            // count, so selecting 3 rows shows 3.
            addSubscription(it.addListener { isActive, items ->
                selectionActive = isActive
                bulkSelectionUi.setSelectionState(items.size, isActive)
            })
        }

        // The FAB is passed as a view to hide while the bulk bar is shown.
        val fab = view.find<View>(R.id.fab)
        // Back in the bar clears the selection, select-all walks the adapter, and each chosen
        // action goes to applySelectionAction.
        bulkSelectionUi = BulkSelectionController(
            context,
            root = view,
            bulkOptionsContainer = view.find(R.id.bulk_options_container),
            viewsToHide = listOf(fab),
            toolbar = toolbar,
            resetToolbar = { resetToolbar() },
            onBackNav = { selectionHelper.clear() },
            onSelectAll = { selectAll(adapter) },
            onAction = { applySelectionAction(it) }
        )
        // The bulk bar offers these seven actions, in this order.
        bulkSelectionUi.setActions(
            listOf(
                SelectionAction.MARK_AS_DONE,
                SelectionAction.CHANGE_DATE,
                SelectionAction.MOVE_BOARD,
                SelectionAction.CHANGE_PRIORITY,
                SelectionAction.CHANGE_TO_TASK,
                SelectionAction.CHANGE_TO_NOTE,
                SelectionAction.DELETE
            )
        )
        // The first lambda lets the helper ask the timeline view model to load boards; the second
        // receives the action the helper builds.
        bulkActionUiHelper = BulkActionUIHelper(
            this,
            { timelineComponent.getTimelineViewModel().loadBoards() },
            { action ->
                dispatch(action)
                // Cleared after dispatching, so the selection ends once an action has been
                // applied.
                selectionHelper.clear()
            }
        )

        // Scoped to this fragment through ViewModelProvider, so the same instance is returned
        // while the fragment lives.
        actionViewModel = ViewModelProvider(
            this,
            com.galnezo.reminderlist.features.timeline.actions.TimelineViewModelFactory()
        ).get(TimelineActionViewModel::class.java)
        // New items from the FAB get the day that the timeline and its calendar show as selected, otherwise now.
        fabController = ActionFabController(
            this,
            view.find<FabMenu>(R.id.fab_menu),
            fab,
            actionViewModel,
            timestamp = {
                timelineComponent.getSelectedDate()?.combineDateTime(LocalTime.now())
                    ?: ZonedDateTime.now()
            }
        )
        // Navigation effects from the FAB's view model are handled in processActionEffects.
        addSubscription(actionViewModel.observeEvents(::processActionEffects))

        // The timeline's banners (rate, share, themes, lists, calendar import) show under the toolbar.
        BannerViewController(BannerCategory.TIMELINE, this, view.find(R.id.banner_container))

        NoteAddedNotifier.observeNotes(this)
        // Receives the shared dispatch so onboarding can send actions to the timeline.
        onboardingHelper.showTimelineInfoOnboarding(this, dispatch)
    }

    override fun onResume() {
        super.onResume()
        // Counts behind the FAB items may have changed on other screens.
        if (::actionViewModel.isInitialized) {
            // The guard skips the reload if onViewCreated has not set up the view model.
            actionViewModel.dispatch(TimelineActionEvent.ReloadAction)
        }
    }

    override fun onDestroyView() {
        if (::timelineComponent.isInitialized) {
            // Detached before super.onDestroyView, while the list and headers it was attached to
            // still exist.
            timelineComponent.detach()
        }
        super.onDestroyView()
    }

    /**
     * Back first clears a selection, then closes the FAB menu, then collapses the calendar; only
     * then may the router leave the screen.
     */
    override fun onBackPressed(): Boolean {
        // false means back was handled here. With a selection active and the FAB menu open, the
        // first back press only clears the selection and the second closes the menu.
        return when {
            selectionActive && ::selectionHelper.isInitialized -> {
                selectionHelper.clear()
                false
            }
            ::fabController.isInitialized && fabController.isMenuOpen() -> {
                fabController.closeMenu()
                false
            }
            ::timelineComponent.isInitialized -> timelineComponent.onBackPressed()
            else -> true
        }
    }

    override fun getTitle(context: Context): String = context.getString(R.string.timeline_header)

    override fun screenName(): String = "timeline"

    /**
     * The toolbar shows a single "more" item, which resetToolbar installs.
     */
    override fun toolbarItems(): List<ToolbarItem>? = listOf(ToolbarItem.more())

    override fun onOptionSelected(option: String, view: View) {
        // Only the "more" key is handled; any other option does nothing.
        when (option) {
            "more" -> {
                // The options sheet is not opened while items are selected.
                if (selectionActive) return
                showTimelineBottomSheet3(
                    SettingsPreferences.settings,
                    startBulkSelection = { selectionHelper.startSelection() },
                    dispatch = timelineComponent::dispatchAction
                )
            }
        }
    }

    /**
     * Setting nav icon 0 and an empty click handler replaces whatever navigation the bulk bar
     * installed; menu clicks are routed back to onOptionSelected.
     */
    private fun resetToolbar() {
        toolbar.setTitle(fromResource(R.string.timeline_header))
        toolbar.setNavIcon(0)
        toolbar.setOnNavClick {}
        toolbar.setMenuItems(toolbarItems().orEmpty())
        toolbar.setOnMenuItemClick { item, view -> onOptionSelected(item.key, view) }
    }

    private fun selectAll(adapter: TimelineAdapter) {
        // Visits every adapter position and selects only rows that have a key; with 5 rows of
        // which 2 have keys, 2 get selected.
        for (position in 0 until adapter.itemCount) {
            adapter.getSelection().getKey(position)?.let { selectionHelper.select(it) }
        }
    }

    private fun applySelectionAction(action: SelectionAction) {
        // Only notes and tasks carry selection keys, so the selection is looked up among the notes.
        val notes = state?.notes?.notes ?: return
        val selected = selectionHelper.getSelection()
        // Ids with no matching note are left out of the list the helper acts on.
        bulkActionUiHelper.handleAction(action, notes.filter { selected.contains(it.id) })
    }

    private fun processActionEffects(event: TransientEvent) {
        // Any other event type is ignored.
        when (event) {
            is ActionEffect.NavigateTo -> screen?.push(event.path)
            is ActionEffect.FeatureGatedNavigation -> {
                // The FAB is the anchor view. The second and fourth callbacks open the requested
                // path, the third opens the feature's add-on screen, and the first and last do
                // nothing.
                PurchaseValidator.PurchaseValidatorFactory.create(requireContext()).validateFlow(
                    requireView().findViewById(R.id.fab),
                    event.feature,
                    event.withinFreeLimit,
                    {},
                    { screen?.push(event.path) },
                    { screen?.push(PurchaseScreenFactory.createAddOnScreen(event.feature)) },
                    { screen?.push(event.path) },
                    {}
                )
            }
        }
    }
}
