/*
 * Shows the Google Drive backup screen and forwards user input to GoogleDriveSyncViewModel.
 * onViewCreated sends Initialize, then binds views from each initialized account state and reacts
 * to transient GoogleDriveEvents. Sign-in is launched through the view model's loginProvider, and
 * its result returns via onActivityResult as an ActivityResult action. Sync runs by starting
 * GoogleDriveSyncService and enqueuing GoogleDriveSyncWorker, either from the manual button or a
 * StartSyncEvent.
 */
package com.galnezo.reminderlist.features.settings.backup.platform

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.theme.delta
import app.theme.show
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.features.settings.backup.service.GoogleDriveSyncService
import com.galnezo.reminderlist.features.settings.backup.workmanager.GoogleDriveSyncWorker
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.contextualDifference
import com.galnezo.reminderlist.util.showSnackbar
import com.galnezo.reminderlist.widgets.dialogs.ConfirmationDialogs
import com.galnezo.reminderlist.widgets.dialogs.ConfirmationType
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import org.threeten.bp.ZonedDateTime

class GoogleDriveFragment : BaseFragment() {

    /**
     * Set in onViewCreated after the observers are registered; handleEvent, the dialogs and
     * onSignInResult read this field, so using it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: GoogleDriveSyncViewModel

    private lateinit var rootView: View
    /**
     * Taken from the view model so the sign-in button launches the flow through the same provider
     * the view model owns.
     */
    private lateinit var loginProvider: GoogleDriveAuth

    override fun getTitle(context: Context) = context.getString(R.string.gdrive_backup_screen_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Kept so that bindAccount and the snackbar can look up views outside onViewCreated.
        rootView = inflater.inflate(
            R.layout.google_drive_sign_in_fragment_layout,
            container,
            false
        )
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Toolbar2.FragmentBinder.bind(this)

        val viewModelFactory = GoogleDriveSyncViewModelFactory()
        // Scoped to this fragment, so the same view model instance is returned after a
        // configuration change.
        val viewModel = ViewModelProvider(this, viewModelFactory).get(GoogleDriveSyncViewModel::class.java)
        loginProvider = viewModel.loginProvider

        // Initialize is sent before observing; until a state with initialized set arrives, the
        // layout keeps its default visibility.
        viewModel.handleAction(GoogleDriveAction.Initialize)
        viewModel.observe(viewLifecycleOwner) { data ->
            if (data != null && data.initialized) {
                bindAccount(data)
            }
        }
        this.viewModel = viewModel
        // Events that are not GoogleDriveEvent are ignored here.
        addSubscription(
            viewModel.observeEvents { data ->
                if (data is GoogleDriveEvent) {
                    handleEvent(data)
                }
            }
        )

        view.findViewById<View>(R.id.sync_cta)
            .setOnClickListener {
                track(Events.backupManually(BackupPlatform.GOOGLE_DRIVE))
                // The fragment also starts the service and worker itself, right after sending
                // StartSync.
                viewModel.handleAction(GoogleDriveAction.StartSync)
                startSyncService()
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code used when starting the sign-in flow
        if (requestCode == 124) {
            onSignInResult(resultCode, data)
        }
        // The superclass receives every result, including the sign-in one handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun onSignInResult(resultCode: Int, data: Intent?) {
        logDebug { "result code: $resultCode" }
        logDebug { "data: ${data}, ${data?.extras}" }

        // Neither the result code nor the intent is passed on; the view model is only told that a
        // result arrived.
        viewModel.handleAction(GoogleDriveAction.ActivityResult)
    }

    private fun handleEvent(event: GoogleDriveEvent) {
        when (event) {
            GoogleDriveEvent.StartSyncEvent -> startSyncService()
            GoogleDriveEvent.StopSyncEvent -> stopSyncWorker()
            GoogleDriveEvent.SyncCompletedEvent -> {
                rootView.showSnackbar(
                    R.string.gdrive_sync_completed
                )
            }
            is GoogleDriveEvent.SyncConfirmation -> showLogoutDialog(event.email)
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one button: the negative one sends
     * Logout, the positive one sends ConfirmLogout.
     */
    private fun showLogoutDialog(email: String) {
        MaterialAlertDialogBuilder(requireContext(), R.style.DialogTheme)
            .setTitle(R.string.cloud_backup_confirm_dialog_title)
            .setMessage(requireContext().getString(R.string.cloud_backup_confirm_dialog_message, email))
            .setNegativeButton(R.string.cloud_backup_confirm_dialog_logout_cta)
            { dialog, _ ->
                viewModel.handleAction(GoogleDriveAction.Logout)
                dialog.dismiss()
            }
            .setPositiveButton(R.string.cloud_backup_confirm_dialog_confirm_cta) { dialog, _ ->
                dialog.dismiss()
                viewModel.handleAction(GoogleDriveAction.ConfirmLogout)
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Runs again on every observed state, replacing the click listeners each time; sign-in and
     * sign-out receive opposite flags from loggedIn.
     */
    private fun bindAccount(account: GoogleDriveAccount) {
        rootView.findViewById<View>(R.id.signin_cta).apply {
            show(!account.loggedIn)

            setOnClickListener {
                loginProvider.startSignIn(this@GoogleDriveFragment)
            }
        }
        rootView.findViewById<View>(R.id.signout_cta).apply {
            show(account.loggedIn)

            setOnClickListener {
                // The sign-out button asks through a confirmation dialog before sending Logout,
                // unlike showLogoutDialog, which is triggered by a SyncConfirmation event.
                ConfirmationDialogs.showConfirmationDialog(requireContext(), ConfirmationType.CloudBackupDisconnect) {
                    viewModel.handleAction(GoogleDriveAction.Logout)
                }
            }
        }
        rootView.findViewById<ImageView>(R.id.sync_status).apply {
            show(true)

            // The icon is always shown; only its image depends on loggedIn.
            setImageResource(if (account.loggedIn) {
                R.drawable.ic_cloud_done_black_24dp
            } else {
                R.drawable.ic_cloud_off_black_24dp
            })
        }
        rootView.findViewById<View>(R.id.sync_progress)
            .show(account.syncInProgress)

        rootView.findViewById<TextView>(R.id.sync_user).apply {
            // The text is set even when hidden; a blank email hides the row.
            show(account.email.isNotBlank())

            text = requireContext().getString(R.string.gdrive_syncing_to, account.email)
        }
        // A null lastSynced gives an empty string, and the row below is then hidden, so the empty
        // text is never displayed.
        val lastBackupText = account.lastSynced?.let {
            ZonedDateTime.now().contextualDifference(requireContext(), it)
        }.orEmpty()
        rootView.findViewById<TextView>(R.id.sync_last_check).apply {
            show(account.lastSynced != null)

            text = requireContext().getString(R.string.gdrive_latest_backup, lastBackupText)
        }
        rootView.findViewById<View>(R.id.sync_info)
            .show(!account.loggedIn)

        // Both flags are needed: a logged-in account with showManualSync false keeps the button
        // hidden.
        rootView.findViewById<View>(R.id.sync_cta)
            .show(account.loggedIn && account.showManualSync)

        rootView.findViewById<TextView>(R.id.feature_info)
            .delta("logged_in", UserStore.getInstance().isSignedIn) { infoTextView: TextView, _: Boolean?, isLoggedIn: Boolean? ->
                if (isLoggedIn == true) {
                    infoTextView.setText(R.string.google_drive_user_logged_in_info)
                } else {
                    infoTextView.setText(R.string.cloud_backup_deprecated_feature_info)
                }
            }
    }

    /**
     * Each call both starts the service and enqueues the worker.
     */
    private fun startSyncService() {
        val intent = Intent(requireContext(), GoogleDriveSyncService::class.java)
        // Start the service
        requireContext().startService(intent)
        GoogleDriveSyncWorker.enqueue(requireContext())
    }

    private fun stopSyncWorker() {
        // Cancels the work enqueued by startSyncService.
        GoogleDriveSyncWorker.cancel(requireContext())
    }

    override fun screenName(): String = "backup google drive"
}
