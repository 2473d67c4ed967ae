/*
 * Turns an incoming URI into the screen key to open, or null when it can't. resolve checks the
 * scheme first, then maps the host to one of eight destinations. Every outcome is reported through
 * track, and a wrong scheme is also logged and sent to Crashlytics. Path, query and authority are
 * only logged and never affect the choice, while buildDeepLink produces the matching string for a
 * host.
 */
package com.galnezo.reminderlist.core

import android.net.Uri
import app.router.Screen
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.features.board.BoardListScreenKey
import com.galnezo.reminderlist.features.note.NoteExtras
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.note.unplanned.UnplannedNotesScreen
import com.galnezo.reminderlist.features.note.unplanned.UnplannedTasksDestination
import com.galnezo.reminderlist.features.purchases.PurchaseScreenFactory
import com.galnezo.reminderlist.features.settings.SettingsScreen
import com.galnezo.reminderlist.features.user.UserPageKey
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logInfo

/**
 * DeepLink 路由
 * */
internal object DeepLinkRouter {

    fun buildDeepLink(host: String) = "taskito://$host"

    /**
     * Hosts are compared exactly, so case matters and any extra path after a known host is
     * ignored.
     */
    fun resolve(uri: Uri): Screen<*>? {
        val crashlytics = FirebaseCrashlytics.getInstance()
        // A URI without scheme or host yields empty strings here rather than null, so it fails the
        // checks below instead of throwing.
        val scheme = uri.scheme.orEmpty()
        val host = uri.host.orEmpty()

        if (scheme != "taskito") {
            logInfo { "Unsupported scheme: $scheme" }
            crashlytics.log("Deeplink: unsupported scheme: $scheme")
            track(Events.deeplinkError(scheme, host, "unsupported scheme"))

            return null
        }

        logDebug { "${uri.scheme}://${uri.host}, ${uri.path}, ${uri.pathSegments}, ${uri.authority}, ${uri.query}" }

        val screen: Screen<*>? = when(host) {
            "workspace" -> UserPageKey()
            "board" -> BoardListScreenKey()
            "create_note" -> NoteRoute(extra = NoteExtras(type = NoteType.LOG))
            "create_task" -> NoteRoute(extra = NoteExtras(type = NoteType.TASK))
            "unplanned_notes" -> UnplannedNotesScreen()
            "unplanned_tasks" -> UnplannedTasksDestination()
            "settings" -> SettingsScreen()
            "add_ons" -> PurchaseScreenFactory.createPurchaseScreen()
            else -> {
                // An unknown host only sends an analytics event, unlike the scheme branch, which
                // also logs and writes to Crashlytics.
                track(Events.deeplinkError(scheme, host, "unsupported host"))
                null
            }
        }

        // The open event is sent only when a screen was chosen, because the else branch has
        // already tracked its error.
        if (screen != null) {
            track(Events.deeplinkOpen(scheme, host))
            return screen
        }

        return null
    }
}
