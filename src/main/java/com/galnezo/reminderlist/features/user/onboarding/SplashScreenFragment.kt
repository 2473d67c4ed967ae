/*
 * Splash screen that fades in its title, five items and call-to-action one after another, then
 * moves on to the timeline. A coroutine started in onViewCreated drives the sequence and sets
 * readyToContinue when it ends. A CTA click navigates at any time, but back navigates only after
 * the sequence is done. Before it switches screens, navigation tracks a first-timeline event with
 * the user id.
 */
package com.galnezo.reminderlist.features.user.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.theme.fadeIn
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.features.timeline.TimelineScreen
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashScreenFragment : BaseFragment() {

    private var readyToContinue = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each pair is a view id and the pause in ms after its fade starts: after the 400 ms
        // lead-in, the title starts at 400, item_1 at 1000, item_5 at 4200 and the CTA at 5000, so
        // readyToContinue is set at about 5001 ms.
        val sequence = listOf(
            R.id.title to 600,
            R.id.item_1 to 800,
            R.id.item_2 to 800,
            R.id.item_3 to 800,
            R.id.item_4 to 800,
            R.id.item_5 to 800,
            R.id.cta to 1
        )

        launch {
            delay(400L)
            for ((viewId, duration) in sequence) {
                fadeIn(view, viewId)
                delay(duration.toLong())
            }
            readyToContinue = true
        }

        view.findViewById<View>(R.id.cta).setOnClickListener {
            navigateNext()
        }
    }

    override fun onBackPressed(): Boolean {
        if (readyToContinue) navigateNext()
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.splash_screen_layout, container, false)

    override fun screenName() = "splash screen"

    override fun getTitle(context: Context) = ""

    private fun navigateNext() {
        track(Events.firstTimeline(AnalyticsTracker.instance.userId()))
        screen?.navigate(TimelineScreen(), false)
    }

    private fun fadeIn(root: View, viewId: Int) {
        root.findViewById<View>(viewId).fadeIn(300L)
    }
}
