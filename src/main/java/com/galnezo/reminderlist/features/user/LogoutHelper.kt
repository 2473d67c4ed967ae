/*
 * Signs the user out on the server and then on the device. callLogout posts to /logout and turns
 * the reply into a NetworkResult, then calls performLogout(false) whatever the server answered.
 * performLogout stops the sync workers and pollers and clears user, entitlement and sync-log
 * state. It then calls clearDb, which cancels alarms and notifications and wipes the database, and
 * finally posts a "logged_out" result on the main thread. doLogoutWithConfirmation is the UI entry
 * point: it counts unpushed reflog entries for the warning text and runs callLogout behind a
 * loading dialog once the user confirms.
 */
package com.galnezo.reminderlist.features.user

import android.database.sqlite.SQLiteException
import app.theme.fromResource
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.data.billing.EntitlementStore
import com.galnezo.reminderlist.core.AnalyticsParams
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.networking.HttpClientProvider
import com.galnezo.reminderlist.core.networking.NetworkConnectivity
import com.galnezo.reminderlist.core.networking.NetworkError
import com.galnezo.reminderlist.core.networking.NetworkResult
import com.galnezo.reminderlist.core.networking.RequestFactory
import com.galnezo.reminderlist.core.networking.UserError
import com.galnezo.reminderlist.core.networking.buildHeaders
import com.galnezo.reminderlist.core.networking.doOnError
import com.galnezo.reminderlist.core.networking.getOrNull
import com.galnezo.reminderlist.core.networking.model.user.register.LogoutResponse
import com.galnezo.reminderlist.core.networking.sync.FullSyncWorker
import com.galnezo.reminderlist.core.networking.sync.PollingSyncWorker
import com.galnezo.reminderlist.core.networking.sync2.SyncLogStore
import com.galnezo.reminderlist.core.networking.sync2.UpdatesPoll
import com.galnezo.reminderlist.core.networking.sync2.UpdatesQueue
import com.galnezo.reminderlist.features.reminders.ReminderAlarmScheduler
import com.galnezo.reminderlist.features.settings.backup.platform.BackupPlatform
import com.galnezo.reminderlist.features.user.register.google.GoogleSignInHandler
import com.galnezo.reminderlist.notifications.NotificationHelper
import com.galnezo.reminderlist.data.json.JsonParser
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logException
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.runIo
import com.galnezo.reminderlist.util.runMain
import com.galnezo.reminderlist.util.showSnackbar
import com.galnezo.reminderlist.util.themeDialogBuilder
import com.galnezo.reminderlist.widgets.dialogs.showLoadingDialog
import com.squareup.moshi.JsonDataException
import java.io.IOException
import kotlinx.coroutines.launch

object LogoutHelper {

    /**
     * Returns true only when the server's parsed reply has status 1. Returns false if the user was
     * not signed in, or if the request failed or the reply could not be parsed, but in those
     * failure cases local data is still cleared.
     */
    suspend fun callLogout(): Boolean {
        if (!UserStore.getInstance().isSignedIn) {
            logDebug { "User is already logged out" }
            return false
        }
        val apiResult = runIo {
            val url = "/logout"
            val req = RequestFactory.newRequest(url)
                .headers(
                    buildHeaders(true)
                )
                .post(RequestFactory.toRequestBody(null))
                .build()


            // With no connection, the request is never sent, and the failure result still goes on
            // to the local logout below.
            if (!NetworkConnectivity.isConnected()) {
                NetworkResult.failure(NetworkError.noConnection())
            }
            else {
                val client = HttpClientProvider.getAuthClient()
                try {
                    val res = client.newCall(req).execute()
                    val body = res.body?.string()
                    // The cached flag is true whenever OkHttp reports a prior response for this
                    // call.
                    val hasCache = res.priorResponse != null
                    if (res.isSuccessful && body != null) {
                        try {
                            val adapter = JsonParser.moshi.adapter(LogoutResponse::class.java)
                            val logout = adapter.fromJson(body)
                            // A successful response whose body parses to null is not returned
                            // here. It drops through to the error-body parsing below.
                            if (logout != null) {
                                return@runIo NetworkResult.success(logout, cached = hasCache)
                            }
                        }
                        catch (e: IOException) {
                            logException(e)
                            return@runIo NetworkResult.failure(NetworkError.JsonError(e))
                        }
                        catch (e: JsonDataException) {
                            return@runIo NetworkResult.failure(NetworkError.JsonError(e))
                        }
                    }

                    // Unsuccessful or unparsable response: read the server's error body
                    try {
                        val adapterErr = JsonParser.moshi.adapter(UserError::class.java)
                        // A missing body is parsed as "{}", so an HTTP error with an empty body
                        // still becomes an HttpError carrying the status code.
                        val parsedErr = adapterErr.fromJson(body ?: "{}")
                        NetworkResult.failure(
                            NetworkError.HttpError(
                                res.code,
                                parsedErr
                            )
                        )
                    }
                    catch (e: IOException) {
                        NetworkResult.failure(NetworkError.JsonError(e))
                    }
                    catch (e: JsonDataException) {
                        NetworkResult.failure(NetworkError.JsonError(e))
                    }

                }
                catch (e: IOException) {
                    // Catches IOExceptions thrown by execute() or by reading the body, and reports
                    // them as a GenericError rather than a JsonError.
                    NetworkResult.failure(NetworkError.GenericError(e))
                }
            }
        }
        apiResult.doOnError { logInfo { "/logout" + " error: ${it.message}" } }
        val result = apiResult.getOrNull()
        // Any failure makes getOrNull return null, so success is false for every error path.
        val success = (result?.status == 1)
        // Runs after the server call so that the auth headers are built before clearUser wipes the
        // signed-in user.
        performLogout(false)
        return success
    }

    /**
     * Cancels the alarms first because it reads their ids from the tables that clearAllTables
     * removes. If the tables were emptied first, the ids would be lost and the alarms would stay
     * scheduled.
     */
    suspend fun clearDb() {
        runIo {
            val repo = ReflogApp.getAppDatabase()
            // Cancel scheduled alarms before removing the reminders they belong to
            repo.reminderDao().let { dao ->
                val ids = dao.getAllNoteIds()
                // Each id's hashCode is passed as the request code together with the id itself.
                // For example, 50 stored ids give 50 cancel calls.
                ids.forEach { id ->
                    ReminderAlarmScheduler.cancelById(ReflogApp.requireInstance(), id.hashCode(), id)
                }
                dao.deleteAll()
            }
            repo.singleReminderDao().let { dao ->
                val ids = dao.getIds()
                ids.forEach { id ->
                    ReminderAlarmScheduler.cancelById(ReflogApp.requireInstance(), id.hashCode(), id)
                }
                // Its queries are hidden (empty) in this build and fail; the logout goes on, and
                // clearAllTables below empties single_reminder too.
                try {
                    dao.clearCounts()
                } catch (e: SQLiteException) {
                    logException(e)
                }
            }
            // Empties every table, including any rows left by the failed call above.
            repo.clearAllTables()
            NotificationHelper.cancelAll(ReflogApp.requireInstance())
            // Also cleared in performLogout, so a direct caller of clearDb gets the same reset.
            SyncLogStore.instance.clear()
        }
    }

    /**
     * onLoggedOut is called only after the user confirms. Cancelling the dialog does nothing and
     * never calls it.
     */
    fun doLogoutWithConfirmation(fragment: BaseFragment, onLoggedOut: (loggedOut: Boolean) -> Unit) {
        fragment.launch(fragment.coroutineContext) {
            val reflogDao = ReflogApp.getAppDatabase().reflogDao()
            // The count runs on the IO dispatcher before the dialog is built, so the message
            // already knows whether unpushed changes exist.
            val unpushed = runIo { reflogDao.countUnpushed() }
            val warning = if (unpushed > 0) {

                // Caps the displayed number. For example, 250 unpushed shows "100+", while 42
                // shows "42".
                val count = if (unpushed > 100) "100+" else unpushed.toString()
                fragment.getString(
                    R.string.user_page_logout_confirmation_message_with_count,
                    count
                )
            }
            else fragment.getString(R.string.user_page_logout_confirmation_message)
            // Wrapped in a lambda so the network call starts only from the positive button. It
            // launches a new coroutine because the button click callback is not suspending.
            val logoutCall: () -> Unit = {
                fragment.launch(fragment.coroutineContext) call@{
                    fragment.requireContext().showLoadingDialog(fromResource(R.string.generic_request_loading_message)).let { dialog ->
                        callLogout()
                        dialog.dismiss()
                        // view can be null if the fragment's view was destroyed while logging out.
                        // In that case the snackbar is skipped but onLoggedOut still runs.
                        fragment.view?.showSnackbar(R.string.user_page_logout_success_message)
                        onLoggedOut(true)
                    }
                }
            }

            fragment.themeDialogBuilder()
                .setTitle(R.string.user_page_logout_confirmation_title)
                .setMessage(warning)
                .setPositiveButton(R.string.user_page_logout_confirm_cta) { _, _ ->
                    logoutCall()
                }
                .setNegativeButton(R.string.generic_cancel) { _, _ -> }
                .show()
        }

    }

    /**
     * The signed-in check makes repeated calls harmless: once clearUser has run, later calls
     * return straight away. The forced flag selects the analytics event, is passed to clearUser,
     * and goes into the posted result.
     */
    suspend fun performLogout(forced: Boolean) {
        if (!UserStore.getInstance().isSignedIn) {
            logDebug { "User is already logged out" }
            return
        }
        if (forced) track(Events.userLogoutForced())
        else track(Events.userLogout())
        // The HTTP cache is cleared early so the next account cannot receive responses cached for
        // this one.
        HttpClientProvider.clearCache()
        GoogleSignInHandler.getInstance().reset()
        SettingsPreferences.settings.setCloudBackupEnabled(BackupPlatform.GOOGLE_DRIVE, false)
        // Background sync is stopped before the user and database are cleared, so no sync runs
        // against half-cleared state.
        PollingSyncWorker.cancel(ReflogApp.requireInstance())
        FullSyncWorker.cancel(ReflogApp.requireInstance())
        UpdatesPoll.getInstanceOrNull()?.stop()
        UpdatesQueue.instanceOrNull?.stop()
        UserStore.getInstance().clearUser(forced)
        SyncLogStore.instance.clear()
        EntitlementStore.getInstance().clear()
        clearDb()
        // Posting happens on the main thread, after clearDb has finished, so listeners see an
        // already empty database.
        runMain {
            ResultBus.clearPending()
            ResultBus.clearPending()
            ResultBus.defaultBus().postResult("logged_out", AnalyticsParams.of(forced))
        }
    }
}
