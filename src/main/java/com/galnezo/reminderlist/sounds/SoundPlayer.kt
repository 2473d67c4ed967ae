/*
 * Plays a notification channel's sound with a new MediaPlayer on every call, and the completion
 * listener releases each player once it finishes. A channel without a sound item is only logged.
 */
package com.galnezo.reminderlist.sounds

import android.content.Context
import android.media.MediaPlayer
import com.galnezo.reminderlist.notifications.NotificationRepository
import com.galnezo.reminderlist.util.logInfo

object SoundPlayer {

    fun playChannelSound(context: Context, channel: String) {
        val item = NotificationRepository.instance.findChannel(channel)
        if (null != item) {
            val player = MediaPlayer.create(context, item.resId)
            player.start()
            player.setOnCompletionListener { it.release() }
        } else {
            logInfo { "channel $channel does not have a sound." }
        }
    }
}
