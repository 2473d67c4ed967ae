/*
 * Turns reminders into AlarmManager broadcasts aimed at ReminderAlarmReceiver and cancels them
 * again. scheduleReminder is the entry point: one-time reminders go through scheduleOnce, which
 * keeps only times inside a ten-day window, while repeating ones get their next start from
 * secondsOfDay. Both paths end in scheduleAlarm, which builds a PendingIntent keyed by broadcastId
 * and picks a repeating or single alarm by interval. cancelAlarm and cancelById rebuild a
 * PendingIntent with the same request code so the system can match and remove the earlier one.
 */
package com.galnezo.reminderlist.features.reminders

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logInfo
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoField

object ReminderAlarmScheduler {

    /**
     * Only a time from now through now.plusDays(10) gets an alarm; both comparisons are strict, so a time
     * equal to either bound is still scheduled.
     */
    private fun scheduleOnce(context: Context, repeatingReminder: RepeatingReminder): Boolean {
        val now = ZonedDateTime.now()
        val reminderITime = repeatingReminder.time
        if (reminderITime < now) {
            logInfo { "Don't want to set an alarm for past." }
            return false
        }
        val oneDayFurthermore = now.plusDays(10)
        if (reminderITime > oneDayFurthermore) {
            logInfo { "Don't want to set an alarm for 10 days in advance." }
            return false
        }
        scheduleAlarm(
            context,
            repeatingReminder.broadcastId,
            repeatingReminder.reminderId,
            repeatingReminder.isSnooze,
            reminderITime,
            repeatingReminder.interval.millis,
            repeatingReminder.reminderKey
        )
        return true
    }

    /**
     * Single-shot alarm at an epoch-millisecond time. On API 23 and later
     * setExactAndAllowWhileIdle is used so the alarm can still fire in Doze idle mode, while older
     * releases fall back to plain set.
     */
    private fun setAlarm(am: AlarmManager, time: Long, pendingIntent: PendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                time,
                pendingIntent
            )
        } else {
            am.set(
                AlarmManager.RTC_WAKEUP,
                time,
                pendingIntent
            )
        }
    }

    /**
     * Posts the alarm for one reminder. The PendingIntent request code is broadcastId with
     * FLAG_UPDATE_CURRENT, so scheduling again with the same id updates the existing intent's
     * extras and replaces its alarm instead of adding a second one.
     */
    private fun scheduleAlarm(
        ctx: Context,
        broadcastId: Int,
        reminderId: String,
        isSnooze: Boolean,
        startAt: ZonedDateTime,
        interval: Long,
        reminderKey: String
    ) {
        val alarmManager = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(ctx, ReminderAlarmReceiver::class.java)
        // The reminder id is stored under the caller-supplied key, so the receiver must read it
        // with that same key; scheduleReminder always passes the fixed key "reminder_id".
        intent.putExtra(reminderKey, reminderId)
        intent.putExtra("snooze", isSnooze)
        val pi = PendingIntent.getBroadcast(
            ctx,
            broadcastId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        // A positive interval in milliseconds makes the alarm repeat inexactly from startAt, and
        // zero or less gives a one-shot alarm. toEpochSecond() * 1000 drops any sub-second part of
        // startAt.
        if (interval > 0) {
            alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                startAt.toEpochSecond() * 1000,
                interval,
                pi
            )
        } else {
            setAlarm(alarmManager, startAt.toEpochSecond() * 1000, pi)
        }
        // Minutes are for the log only; integer division, so a daily interval of 86,400,000 ms
        // logs 1440.
        val minInterval = interval / (60 * 1000)
        logDebug { "Reminder added for id: $reminderId, start At: $startAt (${startAt.toEpochSecond() * 1000}) with interval: $minInterval mins" }
    }

    fun cancelById(context: Context, broadcastId: Int, reminderId: String) {
        cancelAlarm(context = context, reminder = ReminderIdentity(broadcastId, reminderId))
    }

    /**
     * Cancels by request code alone: the Intent carries no extras, which is enough because
     * PendingIntent matching ignores extras and compares the component and request code, here
     * reminder.count().
     */
    fun cancelAlarm(context: Context, reminder: Sized) {
        val intent = Intent(context, ReminderAlarmReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            reminder.count(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    fun scheduleReminder(context: Context, reminder: RepeatingReminder): Boolean {
        if (reminder.interval == RepeatInterval.ONCE) {
            return scheduleOnce(context, reminder)
        } else {
            val now0 = ZonedDateTime.now()
            val reminderEndTimestamp = reminder.endTimestamp
            // Only the repeating path checks endTimestamp; a null end means the reminder never
            // expires.
            if (reminderEndTimestamp != null && now0 > reminderEndTimestamp) {
                logInfo { "Reminder expired for id: ${reminder.reminderId} at $reminderEndTimestamp" }
                return false
            }
            var now = now0
            with(now0) {
                // Picks the next occurrence of secondsOfDay. Example: now 14:00 (50,400 s) and
                // secondsOfDay 32,400 (09:00) gives tomorrow 09:00, while a slot equal to the
                // current second stays today.
                val daySeconds = get(ChronoField.SECOND_OF_DAY)
                // Past today's time slot: start from tomorrow
                if (daySeconds > reminder.secondsOfDay) {
                    now = now.plusDays(1)
                }
                now = now.with(ChronoField.SECOND_OF_DAY, reminder.secondsOfDay.toLong())
            }
            scheduleAlarm(
                context,
                reminder.broadcastId,
                reminder.reminderId,
                reminder.isSnooze,
                now,
                reminder.interval.millis,
                "reminder_id"
            )
            return true
        }
    }
}
