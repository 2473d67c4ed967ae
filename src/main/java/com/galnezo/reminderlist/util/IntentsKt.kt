/*
 * Builds Android intents to share text, send mail, open web pages, calendar entries, system
 * settings and the store listing, and to export a file through a content URI. Most helpers go
 * through showIntentChooser, which wraps the intent in a system chooser and adds the new-task flag
 * when the context is not an Activity. The settings and store helpers check canStartIntent and
 * start the intent directly, doing nothing when no activity resolves. Note sharing runs from
 * shareNote into sendNoteText, which joins the title, description and checklist items into one
 * plain-text body. The notification and battery helpers record an analytics event after the
 * attempt, whether or not an activity started.
 */
package com.galnezo.reminderlist.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.CalendarContract
import android.provider.Settings
import androidx.core.content.FileProvider
import app.theme.SnackbarMessage
import app.theme.toString
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.features.checklist.Checklist2
import com.galnezo.reminderlist.features.checklist.toShare
import com.galnezo.reminderlist.features.note.Note2
import java.io.File

/**
 * resolveActivity returns null when no installed activity matches, so false means startActivity
 * would fail for lack of a handler.
 */
fun Context.canStartIntent(intent: Intent): Boolean =
    intent.resolveActivity(packageManager) != null

fun Context.showIntentChooser(
    intent: Intent,
    title: String,
    forceNewTask: Boolean = false
) {
    val destinationIntent = Intent.createChooser(intent, title)
    // A non-Activity context such as an application or service needs FLAG_ACTIVITY_NEW_TASK to
    // start an activity; forceNewTask lets an Activity caller ask for it too. The flag goes on the
    // chooser, not on the wrapped intent.
    if (this !is Activity || forceNewTask) {
        destinationIntent.flags = destinationIntent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
    }
    startActivity(destinationIntent)
}

fun Context.addToCalendar(note: Note2) {
    val intent = Intent(Intent.ACTION_EDIT)
    intent.type = "vnd.android.cursor.item/event"
    intent.putExtra(CalendarContract.Events.TITLE, note.title)
    intent.putExtra(CalendarContract.Events.DESCRIPTION, note.description)
    intent.putExtra(CalendarContract.Events.ALL_DAY, false)

    // toEpochSecond gives seconds, but EXTRA_EVENT_BEGIN_TIME is in milliseconds, so 1_700_000_000
    // becomes 1_700_000_000_000. With no timestamp the extra is left out.
    note.timestamp?.timestamp?.toEpochSecond()
        ?.let { intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, it * 1000) }

    showIntentChooser(intent, getString(R.string.add_to_calendar_via))
}

fun Context.mailTo(
    emails: Array<String>,
    body: String,
    chooserTitle: String
) {
    val intent = Intent(Intent.ACTION_SENDTO)
    intent.type = "text/plain"
    // A bare mailto: URI limits ACTION_SENDTO handlers to mail apps, and the recipients travel in
    // EXTRA_EMAIL instead of the URI.
    intent.data = Uri.parse("mailto:")
    intent.putExtra(Intent.EXTRA_EMAIL, emails)
    intent.putExtra(Intent.EXTRA_TEXT, body)
    showIntentChooser(
        intent = intent,
        title = chooserTitle
    )
}

fun Context.shareMessage(message: String) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    intent.putExtra(Intent.EXTRA_TEXT, message)
    intent.type = "text/plain"
    showIntentChooser(
        intent = intent,
        title = getString(R.string.generic_share_via)
    )
}

fun Context.shareApp() {
    shareMessage(
        message = getString(R.string.share_app_content_2, "http://bit.ly/listapp")
    )
}

fun Context.openUserGuide() {
    showIntentChooser(
        intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://reddit.com/r/listapp/wiki/user_guide")
        ),
        title = getString(R.string.generic_open_via)
    )
}

fun Context.reportBug() {
    // Five newlines and a dashed separator come before the device and version block, which leaves
    // the top of the mail body empty.
    val message = buildString {
        append("\n\n\n\n\n--------\n")
        append("This data will help us figure out the issue.")
        append("\n\n")
        append(DiagnosticInfo.deviceInfo())
        append("\n\n")
        append(DiagnosticInfo.appVersion())
    }

    mailTo(
        emails = arrayOf("support@listapp.example"),
        body = message,
        chooserTitle = getString(R.string.generic_share_via)
    )
}

fun Context.shareNote(
    note: Note2,
    checklist: Checklist2?
) {
    sendNoteText(
        title = note.title,
        description = note.description,
        checklist = checklist
    )
}

/**
 * For example, title "Trip", description "Pack" and items a and b give "Trip\n\nPack\n\n a\n b\n"
 * before trimming.
 */
private fun Context.sendNoteText(
    title: String,
    description: String,
    checklist: Checklist2?
) {
    val sb = StringBuilder().apply {
        append(title)

        // A blank description is skipped, so no empty paragraph follows the title.
        if (description.isNotBlank()) {
            append("\n\n")
            append(description)
        }

        // orNullIfEmpty turns an empty item list into null, so a checklist with no items adds
        // nothing. Each item gets a leading space and its own line, with the text coming from
        // toShare.
        checklist?.items?.orNullIfEmpty()?.let { items ->
            append("\n\n")
            for (item in items) {
                append(" ")
                append(item.toShare())
                append("\n")
            }
        }
    }

    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    // trim drops the newline after the last item, and any leading whitespace when the title is
    // blank.
    intent.putExtra(Intent.EXTRA_TEXT, sb.trim())
    showIntentChooser(
        intent = intent,
        title = getString(R.string.generic_share_via)
    )
}

fun Context.openPrivacyPolicy() {
    showIntentChooser(
        intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://listapp.example/privacy-policy")
        ),
        title = getString(R.string.generic_open_via)
    )
}

fun Context.openLink(link: String) {
    showIntentChooser(
        intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(link)
        ),
        title = getString(R.string.generic_open_via)
    )
}

fun Context.openCalendarEventDetails(
    eventId: Long,
    beginTime: Long,
    forceNewTask: Boolean = false
) {
    val baseUri: Uri = CalendarContract.CONTENT_URI
    // For example, eventId 42 gives the calendar content URI with /events/42 appended, and
    // beginTime is passed on unchanged.
    val eventUri: Uri = baseUri.buildUpon()
        .appendPath("events")
        .appendEncodedPath(eventId.toString())
        .build()

    val intent = Intent(Intent.ACTION_VIEW)
        .setData(eventUri)
        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime)

    // With forceNewTask the new-task flag is set on this inner intent, and showIntentChooser also
    // sets it on the chooser.
    if (forceNewTask) {
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }

    showIntentChooser(
        intent = intent,
        title = getString(R.string.add_to_calendar_via),
        forceNewTask = forceNewTask
    )
}

fun Context.openTranslationsPage() {
    showIntentChooser(
        intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://listapp.example/translations")
        ),
        title = getString(R.string.generic_open_via)
    )
}

fun Context.openPermissionSettings() {
    // The package is given both as a package: data URI and as three extras. When nothing resolves,
    // the call does nothing.
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        .setData(Uri.parse("package:$packageName"))
        .putExtra("app_package", packageName)
        .putExtra("app_uid", applicationInfo.uid)
        .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)

    if (canStartIntent(intent)) {
        startActivity(intent)
    }
}

/**
 * This settings action targets one notification channel, named by the package and channelId. The
 * tracking below runs even when no activity could be started.
 */
fun Context.openNotificationSettings(channelId: String) {
    val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
        .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        .putExtra(Settings.EXTRA_CHANNEL_ID, channelId)

    if (canStartIntent(intent)) {
        startActivity(intent)
    }

    track(Events.settingsNotificationsOpened())
}

fun Context.openBatterySettings() {
    // This opens the same app details screen as openPermissionSettings, and the event is tracked
    // whether or not it started.
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        .setData(Uri.parse("package:$packageName"))
        .putExtra("app_package", packageName)
        .putExtra("app_uid", applicationInfo.uid)
        .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)

    if (canStartIntent(intent)) {
        startActivity(intent)
    }

    track(Events.settingsBatteryOptimizationOpened())
}

fun Context.openPlaystore() {
    // No chooser is used here: the new-task flag is set directly, and the intent starts only when
    // a handler resolves.
    val intent = Intent(Intent.ACTION_VIEW)
        .setData(Uri.parse("https://play.google.com/store/apps/details?id=com.galnezo.reminderlist"))
        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    if (canStartIntent(intent)) {
        startActivity(intent)
    }
}

fun Context.exportFile(
    message: SnackbarMessage,
    file: File,
    mimeType: String,
    filename: String
) {
    // The authority must match a declared FileProvider, and the file must lie under that
    // provider's configured paths; otherwise getUriForFile throws IllegalArgumentException.
    val fileUri = FileProvider.getUriForFile(
        this,
        "com.galnezo.reminderlist.provider",
        file
    )
    // The read grant lets the receiving app open the content URI without needing storage
    // permission.
    val intent = Intent(Intent.ACTION_SEND)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        .putExtra(Intent.EXTRA_STREAM, fileUri)
        .putExtra(Intent.EXTRA_TITLE, filename)
        .setType(mimeType)

    showIntentChooser(intent, message.toString(this))
}
