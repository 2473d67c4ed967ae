/*
 * Periodically pushes local changes through several sync repositories, timed by a Handler on the
 * thread that creates the singleton. start posts a flush after 10 seconds. Each flush, if a user
 * is logged in, runs flushAll in a coroutine, then on the main thread decides what comes next:
 * another run two minutes later, or none if requestFlush was called. The flags active, pending and
 * fastPosted carry that decision between the Handler callbacks and the coroutine.
 */
package com.galnezo.reminderlist.core.networking.sync2

import android.os.Handler
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.runMain
import org.threeten.bp.ZonedDateTime
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UpdatesQueue {

    companion object {
        private val instanceLazy = lazy { UpdatesQueue() }
        val instance: UpdatesQueue by instanceLazy
        /**
         * Gives null instead of creating the queue, so callers can reach an existing queue without
         * building one.
         */
        val instanceOrNull:UpdatesQueue? get() = if (instanceLazy.isInitialized()) instance else null

        /**
         * Each push suspends until it finishes before the next one starts, so they always run one
         * after another in this order.
         */
        suspend fun flushAll() {
            val tagSync = TagSyncRepository.instance
            val checkList2 = SyncChecklists.get()
            val cloudNotifications = NetworkCloudNotifications.instance
            val syncBoards = NetworkSyncBoard.instance
            val syncNotes = NetworkSyncNotes.instance()
            val bookmarks = NetworkBookmarkSync.getInstance()
            val recurrentReminder = NetworkSyncRepeatingTasks.instance

            tagSync.pushTags()
            logDebug { "flushAll called" }
            var countChanges = 0

            countChanges += checkList2.pushAll()

            syncBoards.pushBoardLists()

            bookmarks.push()

            syncNotes.pushAll()

            cloudNotifications.syncNotifications()

            recurrentReminder.pushOfflineTasks()
            recurrentReminder.pushUpdatedTasks()
        }

    }

    private val normalIntervalMs = 2 * 60 * 1000L
    private val fastIntervalMs = 10 * 1000L

    private var active = false
    // set by requestFlush: the queue stops after the next flush instead of rescheduling
    private var pending = false
    // true while a fast flush is posted and has not run yet
    private var fastPosted = false
    /**
     * The flag is cleared first because this post has now fired. If stop ran in between, the post
     * does nothing.
     */
    private val flushRunnable = Runnable {
        fastPosted = false
        if (!active) {
            return@Runnable
        }
        flush()
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the queue.
     */
    private val handler = Handler()

    /**
     * Unlike scheduleFast, this does not remove earlier posts before adding its own.
     */
    private fun scheduleNormal() {
        if (!active) {
            return
        }
        logDebug { "next call - " + ZonedDateTime.now().plusSeconds(normalIntervalMs / 1000) }
        handler.postDelayed(flushRunnable, normalIntervalMs)
    }

    private fun scheduleFast() {
        if (!active) {
            return
        }
        // Removing the old post first means repeated requests keep a single post and restart its
        // 10-second delay.
        handler.removeCallbacks(flushRunnable)
        logDebug { "next call - " + ZonedDateTime.now().plusSeconds(fastIntervalMs / 1000) }
        handler.postDelayed(flushRunnable, fastIntervalMs)
        fastPosted = true
    }


    fun start() {
        // Clears any queued run, so calling start twice does not post twice.
        stop()
        active = true
        pending = false
        scheduleFast()
    }

    fun stop() {
        pending = false
        active = false
        fastPosted = false
        handler.removeCallbacks(flushRunnable)
    }

    fun requestFlush() {
        pending = true
        scheduleFast()
    }

    fun flush() {
        if (UserStore.getInstance().user != null) {
            GlobalScope.launch { flushAllInternal() }
        } else {
            logInfo { "flush called, but user is not logged in." }
            // With no user the queue stops, and only start resumes it.
            stop()
        }
    }

    private suspend fun flushAllInternal() {
        logDebug { "flushAllInternal" }
        flushAll()

        runMain {
            // After requestFlush, if no new request came during the push, fastPosted is false and
            // the queue stops. If a new request did come, its fast post carries on the cycle.
            if (pending) {
                if (!fastPosted) {
                    stop()
                }
            } else {
                scheduleNormal()
            }
        }
    }
}
