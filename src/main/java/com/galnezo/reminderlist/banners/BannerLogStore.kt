/*
 * Records each banner's events in the "banner_log" preferences, one key per banner id and suffix
 * from the companion constants. Each logging method writes its keys in a single edit. The readers
 * turn stored epoch seconds back into times, or give zero counts and null times for a banner with
 * no entry.
 */
package com.galnezo.reminderlist.banners

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.galnezo.reminderlist.util.toDateTime
import org.threeten.bp.ZonedDateTime

/**
 * [BannerLogger] kept in the "banner_log" preferences. Times are epoch seconds.
 */
class BannerLogStore(context: Context) : BannerLogger {

    private val prefs: SharedPreferences = context.getSharedPreferences("banner_log", Context.MODE_PRIVATE)

    override fun logShown(bannerId: String) {
        val now = now()
        prefs.edit {
            if (!prefs.contains(bannerId + FIRST_SHOWN)) putLong(bannerId + FIRST_SHOWN, now)
            // The edit's pending writes cannot be read back until it is applied, so this reads the
            // stored last show before it is overwritten. Shown at 100 and then at 200 leaves
            // previous at 100 and last at 200.
            if (prefs.contains(bannerId + LAST_SHOWN)) putLong(bannerId + PREVIOUS_SHOWN, prefs.getLong(bannerId + LAST_SHOWN, now))
            putLong(bannerId + LAST_SHOWN, now)
            putLong(bannerId + LAST_EVENT, now)
            // shownCount reads the stored value, not this edit's, so the first show writes 0 + 1 =
            // 1.
            putInt(bannerId + SHOWN_COUNT, shownCount(bannerId) + 1)
        }
    }

    override fun logTapped(bannerId: String) {
        prefs.edit {
            putLong(bannerId + LAST_EVENT, now())
            putInt(bannerId + TAP_COUNT, prefs.getInt(bannerId + TAP_COUNT, 0) + 1)
        }
    }

    override fun logDismissed(bannerId: String) {
        prefs.edit {
            putLong(bannerId + LAST_EVENT, now())
            putInt(bannerId + DISMISS_COUNT, dismissCount(bannerId) + 1)
        }
    }

    override fun logHidden(bannerId: String) {
        prefs.edit {
            putLong(bannerId + LAST_EVENT, now())
            putBoolean(bannerId + HIDDEN, true)
        }
    }

    override fun shownCount(bannerId: String): Int = prefs.getInt(bannerId + SHOWN_COUNT, 0)

    override fun dismissCount(bannerId: String): Int = prefs.getInt(bannerId + DISMISS_COUNT, 0)

    /**
     * A dismissal counts once, and so does an info banner hidden through logHidden.
     */
    override fun isDismissed(bannerId: String): Boolean =
        dismissCount(bannerId) > 0 || prefs.getBoolean(bannerId + HIDDEN, false)

    override fun earliestShownAt(bannerId: String): ZonedDateTime? = time(bannerId + FIRST_SHOWN)

    override fun lastShownAt(bannerId: String): ZonedDateTime? = time(bannerId + LAST_SHOWN)

    override fun previousShownAt(bannerId: String): ZonedDateTime? = time(bannerId + PREVIOUS_SHOWN)

    override fun latestShownAt(bannerId: String): ZonedDateTime? = time(bannerId + LAST_EVENT)

    /**
     * Without the contains check, an absent key would read as 0, which is a real epoch time.
     */
    private fun time(key: String): ZonedDateTime? =
        if (prefs.contains(key)) prefs.getLong(key, 0L).toDateTime() else null

    /**
     * Whole seconds, matching what toDateTime is given in time().
     */
    private fun now() = System.currentTimeMillis() / 1000

    companion object {
        private const val SHOWN_COUNT = "_shown_count"
        private const val TAP_COUNT = "_tap_count"
        private const val DISMISS_COUNT = "_dismiss_count"
        private const val HIDDEN = "_hidden"
        private const val FIRST_SHOWN = "_first_shown_at"
        private const val LAST_SHOWN = "_last_shown_at"
        private const val PREVIOUS_SHOWN = "_previous_shown_at"
        private const val LAST_EVENT = "_last_event_at"
    }
}
