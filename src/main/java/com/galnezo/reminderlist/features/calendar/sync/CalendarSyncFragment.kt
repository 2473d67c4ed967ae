package com.galnezo.reminderlist.features.calendar.sync

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.data.settings.TrialStatusImpl
import com.galnezo.reminderlist.features.calendar.sync.q.CalendarImportInfo
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.purchases.PurchaseScreenFactory
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.widgets.menu.ToolbarItem
import kotlinx.coroutines.launch

/**
 * The device calendars screen: asks for READ_CALENDAR, starts and stops the import (CALENDAR
 * add-on or trial), syncs again, and shows or hides each calendar account on the timeline.
 */
class CalendarSyncFragment : BaseFragment() {

    private lateinit var viewModel: CalendarSyncViewModel
    private lateinit var featureGuard: PurchaseValidator
    private lateinit var importInfo: CalendarImportInfo
    private lateinit var status: TextView
    private lateinit var syncCta: TextView
    private lateinit var syncAgainCta: View
    private lateinit var accountsContainer: LinearLayout

    private val permissionRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        checkPermission()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.calendar_sync_screen_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Toolbar2.FragmentBinder.bind(this)
        featureGuard = PurchaseValidator.PurchaseValidatorFactory.create(requireContext())
        importInfo = CalendarImportInfo(requireContext()) { onSyncCta() }
        status = view.findViewById(R.id.sync_status)
        syncCta = view.findViewById(R.id.sync_cta)
        syncAgainCta = view.findViewById(R.id.sync_again_cta)
        accountsContainer = view.findViewById(R.id.accounts_container)
        syncCta.setOnClickListener { onSyncCta() }
        syncAgainCta.setOnClickListener { viewModel.dispatch(SyncAction.SyncAgain) }

        viewModel = ViewModelProvider(this, CalendarSyncViewModelFactory())[CalendarSyncViewModel::class.java]
        viewModel.observe(viewLifecycleOwner) { state ->
            if (state.initialized) render(state)
        }
        addSubscription(viewModel.observeEvents { onEvent(it) })
        viewModel.dispatch(SyncAction.Refresh)
    }

    override fun onResume() {
        super.onResume()
        checkPermission()
    }

    private fun checkPermission() {
        val context = requireContext()
        val hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) ==
            PackageManager.PERMISSION_GRANTED
        val trialExpired = TrialStatusImpl(context).hasFreeTrialUsed()
        lifecycleScope.launch {
            val addOnAvailable = featureGuard.validateAsync(AddOnDialog.CALENDAR, false)
            viewModel.dispatch(SyncAction.PermissionChange(hasPermission, addOnAvailable, trialExpired))
        }
    }

    private fun onSyncCta() {
        when (viewModel.getStateLiveData().value?.permission) {
            SyncState.MISSING_PERMISSION -> permissionRequest.launch(Manifest.permission.READ_CALENDAR)
            SyncState.FREE_TRIAL_EXPIRED -> screen?.push(PurchaseScreenFactory.createAddOnScreen(AddOnDialog.CALENDAR))
            SyncState.SYNC_STARTED -> AlertDialog.Builder(requireContext())
                .setTitle(R.string.calendar_sync_disconnect_dialog_title)
                .setMessage(R.string.calendar_sync_disconnect_dialog_content)
                .setPositiveButton(R.string.calendar_sync_stop_cta) { _, _ -> viewModel.dispatch(SyncAction.StopSync) }
                .setNegativeButton(R.string.generic_cancel, null)
                .show()
            else -> featureGuard.validateFlow(
                v = requireView(),
                dialog = AddOnDialog.CALENDAR,
                enabled = { viewModel.dispatch(SyncAction.StartSync) },
                loading = { screen?.push(PurchaseScreenFactory.createAddOnScreen(AddOnDialog.CALENDAR)) },
            )
        }
    }

    private fun render(state: CalendarSyncState) {
        val started = state.permission == SyncState.SYNC_STARTED
        status.text = getString(
            when (state.permission) {
                SyncState.MISSING_PERMISSION -> R.string.calendar_sync_permission_missing
                SyncState.FREE_TRIAL_EXPIRED -> R.string.calendar_sync_trial_expired
                SyncState.SYNC_STARTED -> R.string.calendar_sync_started
                else -> R.string.calendar_sync_stopped
            }
        )
        syncCta.setText(if (started) R.string.calendar_sync_stop_cta else R.string.import_calendar_cta)
        syncAgainCta.show(started)
        accountsContainer.removeAllViews()
        state.accounts.orEmpty().forEach { account ->
            val row = CheckBox(requireContext())
            row.text = account.displayName
            row.isChecked = account.appVisible
            row.setOnClickListener { viewModel.dispatch(SyncAction.ToggleAccountStatus(account.id, row.isChecked)) }
            accountsContainer.addView(row)
        }
        accountsContainer.show(started)
    }

    private fun onEvent(event: TransientEvent) {
        if (event is CalendarSyncResult.ClearFocus) {
            syncAgainCta.clearFocus()
        }
    }

    override fun toolbarItems(): List<ToolbarItem> = listOf(ToolbarItem.info())

    override fun onOptionSelected(option: String, view: View) {
        if (option == "info") importInfo.show(viewModel.getStateLiveData().value?.permission != SyncState.SYNC_STARTED)
    }

    override fun getTitle(context: Context): String = context.getString(R.string.calendar_sync_screen_name)

    override fun screenName(): String = "calendar sync"
}
