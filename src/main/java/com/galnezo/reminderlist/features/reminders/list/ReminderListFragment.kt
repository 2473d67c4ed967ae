/*
 * Shows the reminder list screen, built from view model state plus notification, battery and
 * purchase checks that the fragment tracks itself. The view model is created and sent Init when
 * the view is created. Each onResume re-reads whether the reminders channel is blocked and whether
 * battery optimization is on, then sends Refresh. Each initialized state is rendered into list
 * rows: an optional free-quota banner, an optional battery row, then the reminder items. Opening
 * or adding a reminder goes through guardFeature, which hands the decision to the purchase
 * validator.
 */
package com.galnezo.reminderlist.features.reminders.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.theme.fromCharSequence
import app.theme.fromResource
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.BaseViewModel
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.data.settings.AppSettings
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.purchases.FreeTrialController
import com.galnezo.reminderlist.features.purchases.PurchaseScreenFactory
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.features.purchases.purchasePath
import com.galnezo.reminderlist.features.purchases.widgets.FreeQuotaContent
import com.galnezo.reminderlist.features.reminders.ReminderModel
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsPath
import com.galnezo.reminderlist.notifications.NotificationChannelManager
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.isBatteryOptimized
import com.galnezo.reminderlist.util.openNotificationSettings
import com.galnezo.reminderlist.util.showSnackbar
import com.galnezo.reminderlist.widgets.EmptyPageState
import com.galnezo.reminderlist.widgets.EmptyPageView
import com.galnezo.reminderlist.widgets.LazyViewContainer
import com.galnezo.reminderlist.widgets.menu.Toolbar2

class ReminderListFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated, so it is only usable after the view exists.
     */
    private lateinit var viewModel: BaseViewModel<ReminderListState>

    private lateinit var recyclerView: RecyclerView

    private lateinit var listComponent: ReminderListView

    private lateinit var blockedInfoContainer: LazyViewContainer

    private lateinit var addButton: View
    private lateinit var emptyPageView: EmptyPageView

    private lateinit var featureGuard: PurchaseValidator

    private lateinit var freemiumMessageHelper: FreeTrialController

    /**
     * Refreshed in every onResume. While true, the list and add button are hidden and the
     * blocked-notification panel is shown instead.
     */
    private var blocked: Boolean = false

    /**
     * Also refreshed in onResume. renderState reads it, so a change shows up once the Refresh sent
     * after it produces a new state.
     */
    private var batteryOptimized = false

    override fun getTitle(context: Context): String {
        return context.getString(R.string.reminder_screen_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        featureGuard = PurchaseValidator.PurchaseValidatorFactory.create(requireContext())
        freemiumMessageHelper =
            FreeTrialController(
                featureGuard,
                AppSettings(requireContext()),
                AddOnDialog.REMINDERS
            )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reminder_list_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        DateFormatter.getInstance()
        Toolbar2.FragmentBinder.bind(this)

        emptyPageView = view.findViewById(R.id.empty_page_view)

        recyclerView = view.findViewById(R.id.recyclerview)
        // The list view only reports taps. Toggles become view model actions, item taps go through
        // the feature guard, and upgrade taps push the purchase path.
        listComponent = ReminderListView(
            requireContext(), recyclerView,
            openReminder = { item, pos -> openReminderDetails(item, pos) },
            toggleReminder = { item -> viewModel.dispatch(ReminderListAction.ToggleReminder(item)) },
            onUpgrade = { screen?.push(AddOnDialog.REMINDERS.purchasePath()) }
        )

        addButton = view.findViewById(R.id.add_cta)
        blockedInfoContainer = view.findViewById(R.id.notification_blocked_container)

        viewModel = ViewModelProvider(this, ReminderListViewModelFactory())[ReminderListViewModel::class.java]

        // Null states and states not yet initialized are ignored, so nothing is drawn before the
        // data has loaded.
        viewModel.observe(viewLifecycleOwner) { state ->
            if (state == null) return@observe
            if (state.initialized) {
                renderState(state)
            }
        }

        viewModel.dispatch(ReminderListAction.Init)
        // The subscription is registered with the base fragment, which holds it together with the
        // fragment's other subscriptions.
        addSubscription(viewModel.observeEvents { processEvents(it) })
    }

    override fun onResume() {
        super.onResume()
        // Channel blocking can change in system settings while the screen is in the background, so
        // it is checked again on each resume.
        blocked = NotificationChannelManager.isChannelBlocked(
            requireContext(),
            "reminders"
        )

        freemiumMessageHelper.checkFeatureGuard()
        batteryOptimized = requireContext().isBatteryOptimized
        ReflogApp.requireInstance().dependencies.onResult(
            "battery_optimization",
            if (batteryOptimized) "on" else "off"
        )
        // Updates visibility right away from the new flags, without waiting for the state that
        // Refresh produces.
        updateVisibility()
        viewModel.dispatch(ReminderListAction.Refresh)
    }

    private fun processEvents(event: TransientEvent) {
        // The only event handled is ReminderListItem.Divider, which shows the reminder-deleted
        // snackbar. All other events are ignored.
        when (event) {
            is ReminderListItem.Divider -> {
                view?.showSnackbar(R.string.reminder_deleted_message)
            }
        }
    }

    private fun renderState(state: ReminderListState) {
        val scheduledTimes = state.scheduledTime

        // Row order matters: the free-quota banner first when shown, then the battery row, then
        // the reminder rows from buildItems.
        val items = ArrayList<Any>()

        if (freemiumMessageHelper.shouldShowFreeQuota()) {
            if (state.items.size >= 0) {
                items.add(
                    FreeQuotaContent.forEntity(
                        context = requireContext(),
                        freemiumMessageHelper = freemiumMessageHelper,
                        entity = FreeQuotaContent.Companion.PurchaseTarget.REPEATING_REMINDER,
                        count = state.items.size
                    )
                )
            }
        }

        // The battery row appears only when there are reminders it would affect.
        if (batteryOptimized && state.items.isNotEmpty()) {
            items.add(BatteryOptimization)
        }

        items.addAll(listComponent.buildItems(state.items))
        listComponent.updateItems(scheduledTimes, items)
        // The listener is rebound on every render so that it captures the current count. For
        // example, 2 reminders give openNewReminderDetails(2).
        addButton.setOnClickListener { openNewReminderDetails(state.items.size) }

        // With no reminders, the empty page shows the info title and image. Otherwise its state is
        // cleared to null.
        if (state.items.isEmpty()) {
            emptyPageView.setState(
                EmptyPageState(
                    title = fromResource(R.string.reminder_screen_info),
                    message = fromCharSequence(""),
                    imageRes = R.drawable.ic_undraw_no_data_qbuo
                )
            )
        } else {
            emptyPageView.setState(null)
        }

        updateVisibility()
    }

    private fun openReminderDetails(item: ReminderModel, position: Int) {
        // Opening an existing reminder always passes true as the condition.
        guardFeature(true) {
            screen?.push(ReminderDetailsPath(item.id))
        }
    }

    private fun openNewReminderDetails(currentSize: Int) {
        // With 2 existing reminders the condition is true; with 3 or more it is false. The
        // validator then decides which callback to run.
        guardFeature(currentSize < 3) {
            // A null id opens the details screen for a new reminder.
            screen?.push(ReminderDetailsPath(null))
        }
    }

    /**
     * The condition and the success action go to validateFlow, along with a callback that pushes
     * the add-on purchase screen. Which callback runs is decided inside the validator.
     */
    private fun guardFeature(condition: Boolean, onSuccess: () -> Unit) {
        featureGuard.validateFlow(
            v = requireView(),
            dialog = AddOnDialog.REMINDERS,
            onChange = condition,
            enabled = onSuccess,
            loading = {
                screen?.push(
                    PurchaseScreenFactory.createAddOnScreen(
                        AddOnDialog.REMINDERS
                    )
                )
            }
        )
    }

    private fun updateVisibility() {
        // The list and the blocked panel are exclusive: exactly one of them is shown.
        recyclerView.show(!blocked)
        blockedInfoContainer.show(blocked)
        if (blocked) {
            // The panel layout is inflated through the lazy container only when blocked. The
            // button in it opens the system settings for the reminders channel.
            blockedInfoContainer.inflate(R.layout.reminder_notification_blocked_layout) {
                it.findViewById<View>(R.id.settings_cta).setOnClickListener {
                    requireContext().openNotificationSettings("reminders")
                }
            }
        }

        // Adding is hidden while blocked, since new reminders could not notify.
        addButton.show(!blocked)
    }

    override fun screenName(): String {
        return "reminder list"
    }
}
