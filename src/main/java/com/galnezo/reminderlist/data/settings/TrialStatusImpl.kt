package com.galnezo.reminderlist.data.settings

import android.content.Context
import org.threeten.bp.Instant
import org.threeten.bp.temporal.ChronoUnit

/**
 * Reads and records the trial start in the app's settings file. The trial runs [TRIAL_DAYS] days
 * from its start and can be started once.
 */
class TrialStatusImpl(context: Context) : TrialStatus {

    private val prefs = context.applicationContext.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /** Epoch seconds of the trial start, or null when no trial was started. */
    private fun startedAt(): Long? =
        prefs.getLong("free_trial_started_at", 0L).takeIf { it > 0L }

    /** Whole days left in a started trial, 0 once it has ended; null when none was started. */
    fun daysLeft(): Int? = startedAt()?.let { start ->
        val end = Instant.ofEpochSecond(start).plus(TRIAL_DAYS.toLong(), ChronoUnit.DAYS)
        val left = ChronoUnit.DAYS.between(Instant.now(), end)
        if (Instant.now().isBefore(end)) left.toInt() + 1 else 0
    }

    fun startTrial() {
        if (startedAt() != null) return
        prefs.edit().putLong("free_trial_started_at", Instant.now().epochSecond).apply()
    }

    override fun isTrialActive(): Boolean = (daysLeft() ?: 0) > 0

    override fun isTrialAvailable(): Boolean = startedAt() == null

    override fun hasFreeTrialUsed(): Boolean = daysLeft() == 0

    companion object {
        const val TRIAL_DAYS = 15
    }
}
