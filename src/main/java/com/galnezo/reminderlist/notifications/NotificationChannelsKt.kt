/*
 * Extension helpers that judge what a ChannelStatus allows, and that turn a
 * NotificationChannelType into a platform channel with its name and description resolved from the
 * context.
 */
package com.galnezo.reminderlist.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import app.theme.toString

/**
 * Every status passes below N. From N on, importance must be at least high, so default importance
 * gives false.
 */
fun ChannelStatus.canShowFullScreen() = Build.VERSION.SDK_INT < Build.VERSION_CODES.N || importance >= NotificationManager.IMPORTANCE_HIGH
/**
 * A null status counts the same as a channel switched off.
 */
fun ChannelStatus?.isImportanceNoneOrMissing() = this?.importance == NotificationManager.IMPORTANCE_NONE || this == null
/**
 * A null status gives false.
 */
fun ChannelStatus?.isFullScreenAllowed() = this?.canShowFullScreen() == true

@RequiresApi(Build.VERSION_CODES.O)
fun NotificationChannelType.toNotificationChannel(context: Context) =
    NotificationChannel(channelId, getName().toString(context), importance).apply {
        description = this@toNotificationChannel.description.toString(context)
    }
