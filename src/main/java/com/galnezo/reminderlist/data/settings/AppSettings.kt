package com.galnezo.reminderlist.data.settings

import android.content.Context
import android.view.View
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.features.purchases.AddOn

/**
 * The free trial as the purchase screens show and start it. The state itself is [TrialStatusImpl]'s,
 * so a trial started here is the one the feature guard checks.
 */
class AppSettings(context: Context) {

    private val trial = TrialStatusImpl(context)

    fun isFreeTrialActive(): Boolean = trial.isTrialActive()

    /** Whole days left in the trial; null when none was started. */
    fun getDaysLeftInTrial(): Int? = trial.daysLeft()

    /**
     * Starts the one trial if it was never started; a second call changes nothing. The add-on whose
     * paywall started it is tracked; [anchor] is the view that paywall was opened from.
     */
    fun startFreeTrial(addOn: AddOn, anchor: View?) {
        if (!trial.isTrialAvailable()) return
        trial.startTrial()
        track(Events.freeTrial(addOn))
    }
}
