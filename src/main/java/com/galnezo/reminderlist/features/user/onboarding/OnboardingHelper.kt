/*
 * OnboardingHelper decides when new-user and task-completion help is shown, and records each
 * showing as a journeyLogger flag so it appears only once. applyOnboardingFlow runs the
 * first-install setup: it starts inserting two welcome notes, stores the onboarding version and
 * the interactive variant, and reports both to analytics. isInteractiveOnboardingEnabled reads
 * that stored variant back, and most show methods check it before doing anything else.
 * showTaskCompletedOnboardingFlow counts completed tasks, reports a level and picks at most one
 * bottom sheet by count range, or may schedule an in-app review instead.
 */
package com.galnezo.reminderlist.features.user.onboarding

import androidx.annotation.StringRes
import app.theme.fromCharSequence
import app.theme.fromResource
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.BaseActivity
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.config.remote.FeatureFlags
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.features.board.BoardOnboardingFlow
import com.galnezo.reminderlist.features.note.NoteExtras
import com.galnezo.reminderlist.features.note.NoteKind
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.note.newNote
import com.galnezo.reminderlist.features.timeline.TimelineOnboardinFlow
import com.galnezo.reminderlist.features.timeline.configuration.ConfigurationScreen
import com.galnezo.reminderlist.features.user.prefs.JourneyLogger
import com.galnezo.reminderlist.features.user.review.InAppReview
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.combineDateTime
import com.galnezo.reminderlist.util.daysBetween
import com.galnezo.reminderlist.util.epochToLocalDate
import com.galnezo.reminderlist.widgets.infosheet.OnboardingInfoBottomSheet
import com.galnezo.reminderlist.widgets.infosheet.OnboardingInfoBottomSheetContent
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Keeps no mutable state of its own; every "already shown" decision is read from and written to
 * journeyLogger, and note data goes through the lazily obtained repository.
 */
class OnboardingHelper(
    private val journeyLogger: JourneyLogger
) {

    /**
     * Inserts the welcome notes for new users
     */
    private fun createOnboardingItems() {
        // The coroutine is detached, so createOnboardingItems returns before any note is written,
        // and callers such as applyOnboardingFlow do not wait for the inserts.
        GlobalScope.launch {
            // A var because each note advances it, giving the notes distinct, ordered creation
            // times.
            var currentDateTime = ZonedDateTime.now()
            // we are populating two notes for new users
            // first one is for greetings
            val onboardingNoteList = listOf(
                OnboardNote(
                    title = R.string.onboard_welcome_app,
                    description = R.string.onboard_welcome_note_desc,
                ),
                OnboardNote(
                    title = R.string.create_task_screen_title,
                    description = R.string.onboard_create_task_desc,
                    type = NoteType.TASK
                )
            )

            // The welcome note leaves type unset, so it gets whatever default OnboardNote
            // declares, while the second note is explicitly a TASK.
            onboardingNoteList.forEach {
                delay(20L)
                // The time moves forward before each insert, so with a start of 12:00 the welcome
                // note is created at 12:10 and the task note at 12:20.
                currentDateTime = currentDateTime.plusMinutes(10L)
                // Runs sequentially inside the coroutine, so the second insert starts only after
                // the first has returned.
                insertOnboardingNote(
                    titleRes = it.title,
                    descriptionRes = it.description,
                    type = it.type,
                    currentDateTime
                )
            }
        }
    }

    /**
     * Builds a default note for the given time and type, then replaces title, description and
     * origin before saving it.
     */
    private suspend fun insertOnboardingNote(
        @StringRes titleRes: Int,
        @StringRes descriptionRes: Int,
        type: NoteType?,
        createdAt: ZonedDateTime
    ) {
        val newNote = newNote(
            createdAt,
            type = type
        )
        // we are using the getter, because we want to load the strings at a certain point
        // when the localization is already properly set in our app to get the correct language
        val note = newNote.copy(
            title = getLocalizedString(titleRes),
            description = getLocalizedString(descriptionRes),
            generatedBy = NoteKind.ONBOARDING
        )
        // The second argument is an empty set; nothing else is attached to the note here.
        database.createNote(note, emptySet())
    }

    /**
     * Resolves through the application instance, so the text follows whatever locale the app
     * resources use at the moment of the call.
     */
    private fun getLocalizedString(@StringRes stringId: Int): String {
        return ReflogApp.requireInstance().getString(stringId)
    }

    /**
     * Only the exact stored value "v1" enables it; "v0", which applyOnboardingFlow writes when the
     * feature flag is off, or a missing value, gives false.
     */
    fun isInteractiveOnboardingEnabled(): Boolean {
        return journeyLogger.getStringValue(
            "interactive_onboarding"
        ) == "v1"
    }

    /**
     * Returns true only when hasVersion() is false and the elapsed difference is under 30. A
     * null install time counts as zero elapsed, so it returns true.
     */
    fun isNewUser(): Boolean {
        // Seconds since the epoch, compared below with the stored install time.
        val currentDate = ZonedDateTime.now().toEpochSecond()
        // Any stored version makes the user not new, whatever the install time is.
        if (!journeyLogger.hasVersion()) {
            val installTime = journeyLogger.getInstallTime()
            // For example, an install time of 1000 with now at 1020 gives 20, which is under 30,
            // so the result is true; at 1040 the gap is 40 and the result is false.
            if (currentDate - (installTime ?: currentDate) < 30) {
                return true
            }
        }
        return false
    }

    /**
     * Here we are trying to display small summary for our target screens, like for task screen
     */
    fun showBoardOnboarding(
        fragment: BaseFragment,
        dispatch: (UiAction) -> Unit
    ): Boolean {
        // Both guards return false before the flow object is created, so nothing is shown when
        // interactive onboarding is off or the flag is already set.
        if (!isInteractiveOnboardingEnabled()) {
            return false
        }
        // This method only reads the flag and never sets it.
        val completedSummaryShown =
            journeyLogger.isFlagSet("board_onboarding_flow_event")
        if (completedSummaryShown) {
            return false
        }
        // True is returned as soon as the flow is handed off, whatever checkAndShow then decides.
        BoardOnboardingFlow(fragment, dispatch).checkAndShow()
        return true
    }

    /**
     * Here we want to inform user that he has completed task, and completed task
     * are hidden on timeline by default, and how he can see them in settings, this should
     * be only displayed for new users who completed only couple of tasks
     */
    private suspend fun showCompletedTaskNotHiddenOnboarding(fragment: BaseFragment): Boolean {
        if (!isInteractiveOnboardingEnabled()) {
            return false
        }

        // Reads the current timeline settings each time, so a change in settings takes effect on
        // the next completed task.
        val timelineOptions = SettingsPreferences.settings
            .getTimelineConfig()
        // When completed tasks are not shown on the timeline, the message would not apply, so it
        // is skipped without setting the flag and can still appear later.
        if (!timelineOptions.showCompletedTasks) {
            // this help makes sense only in place where timeline is enabled
            return false
        }

        val completedTaskHelpTriggered =
            journeyLogger.isFlagSet("completed_task_not_hidden_onboarding")
        if (completedTaskHelpTriggered) {
            return false
        }

        val onboardingContent = OnboardingInfoBottomSheetContent(
            header = fromResource(R.string.onboard_another_task_completed),
            info = fromResource(R.string.onboard_task_not_hidden_message),
            image = R.drawable.ic_undraw_check_boxes_m3d0_simplified,
            positiveCta = fromResource(R.string.create_task_screen_title),
            negativeCta = fromResource(R.string.timeline_option_settings_title)
        )
        // The callback sends a true answer to a new task screen and any other answer to the task
        // section of the configuration screen.
        OnboardingInfoBottomSheet
            .show(fragment.requireContext(), onboardingContent) { addNewTask ->
                if (addNewTask) {
                    fragment.screen?.push(NoteRoute(extra = NoteExtras(type = NoteType.TASK)))
                } else {
                    fragment.screen?.push(ConfigurationScreen(R.id.config_tasks))
                }
            }

        // The flag is written right after show is called and does not depend on the answer, so a
        // dismissed sheet also counts as shown.
        journeyLogger.setFlag("completed_task_not_hidden_onboarding")
        return true
    }

    /**
     * Suspends because it queries the repository for the completed task count.
     */
    private suspend fun showFirstCompletedTaskOnboarding(fragment: BaseFragment): Boolean {
        if (!isInteractiveOnboardingEnabled()) {
            return false
        }

        // we track here that this flow event has been called, not how many times
        val hasTriggered =
            journeyLogger.isFlagSet("first_completed_task_onboarding")
        if (hasTriggered) {
            return false
        }

        // Counts again rather than trusting the caller, so this method can show the sheet only
        // when exactly one task is completed.
        val completedTasksCount = database.countAllCompletedTasks()
        if (completedTasksCount != 1) {
            return false
        }

        // The negative action is an empty text, so only the positive action carries wording.
        val onboardingContent = OnboardingInfoBottomSheetContent(
            header = fromResource(R.string.onboard_first_tsak_completed),
            info = fromResource(R.string.onboard_first_task_completed_message),
            image = R.drawable.ic_undraw_check_boxes_m3d0_simplified,
            positiveCta = fromResource(R.string.create_task_screen_title),
            negativeCta = fromCharSequence("")
        )
        OnboardingInfoBottomSheet
            .show(fragment.requireContext(), onboardingContent) { postponed ->
                if (postponed) {
                    // A true answer opens a new task dated tomorrow at 10:00 local time;
                    // completing a task on a Tuesday gives a task for Wednesday at 10:00.
                    val tmPostponed = LocalDate.now().plusDays(1L).combineDateTime(
                        LocalTime.of(10, 0)
                    )
                    fragment.screen?.push(
                        NoteRoute(
                            timestamp = tmPostponed,
                            extra = NoteExtras(type = NoteType.TASK)
                        )
                    )
                }
            }
        // Written once the sheet is started, so this sheet is never offered again even if the user
        // only closed it.
        journeyLogger.setFlag("first_completed_task_onboarding")
        // we return true properly here, despite user maybe just close the dialog
        return true
    }

    suspend fun showTaskCompletedOnboardingFlow(fragment: BaseFragment): Boolean {
        /**
         * Here we are executing a sequence of onboarding help message that might display if user
         * completed specific number of tasks
         */
        val completedTasksCount = database.countAllCompletedTasks()
        // Buckets the count into levels 1 to 8; for example 9 gives 1, 37 gives 3, 999 gives 7 and
        // 1000 or more gives 8.
        val categoryTask = when {
            completedTasksCount < 10 -> 1
            completedTasksCount < 20 -> 2
            completedTasksCount < 50 -> 3
            completedTasksCount < 100 -> 4
            completedTasksCount < 250 -> 5
            completedTasksCount < 500 -> 6
            completedTasksCount < 1000 -> 7
            else -> 8
        }
        // The level is reported twice, once prefixed as "level_3" and once as the bare number "3",
        // and both happen before the visibility check, so they are sent on every call.
        ReflogApp.requireInstance().dependencies.onResult(
            "completed_tasks_level",
            "level_$categoryTask"
        )
        ReflogApp.requireInstance().dependencies.onResult(
            "level_int",
            "$categoryTask"
        )

        // verify if our task screen is visible for user in any given moment
        if (!fragment.isTaskScreenVisible()) {
            // Nothing further is attempted when the task screen is not visible, including the
            // review prompt.
            return false
        }

        // The label is only compared with "timeline"; any other label means not on the timeline.
        val currentScreenFragmentLabel = fragment.currentScreen()

        val onTimeline = (currentScreenFragmentLabel == "timeline")

        // A count of exactly one returns whatever the first-task sheet returns and skips every
        // other check.
        if (completedTasksCount == 1) {
            /**
             * Here we are showing the first user info about completing a task
             */
            return showFirstCompletedTaskOnboarding(fragment)
        } else {
            // With a count of 3 outside the timeline this is skipped, and since 3 fits no later
            // range, the method returns false.
            if (onTimeline && completedTasksCount in 2..4) {
                // shown only while the user is on the timeline
                return showCompletedTaskNotHiddenOnboarding(fragment)
            }

            // here we should have complete user with more than 10 or 20 completed tasks
            if (completedTasksCount in 10..15) {
                val gratzStart = showTenTasksCompleted(fragment)
                if (gratzStart) {
                    return true
                }
            }

            // if user completed more than 20 tasks, we gratz him
            if (completedTasksCount in 20..25) {
                val showed = showTwentyTasksCompleted(fragment)
                if (showed) {
                    return true
                }
            }

            // The milestone sheets do not check isInteractiveOnboardingEnabled, so they can appear
            // with either interactive variant.
            if (completedTasksCount in 50..60) {
                val showedTwenty = showFiftyTasksCompleted(fragment)
                if (showedTwenty) {
                    return true
                }
            }

            // A count of 100 to 120 reaches this sheet once, after which counts in that range fall
            // through.
            if (completedTasksCount in 100..120) {
                // we gratz him that he completed 100 tasks
                val showedTwenty = showHundredTasksCompleted(fragment)
                if (showedTwenty) {
                    return true
                }
            }

            // in range of closed milestone, we are trying to promote app to some users
            val fitsIntoFunMilestones = (
                    completedTasksCount in 8..10 ||
                            completedTasksCount in 15..20 ||
                            completedTasksCount in 25..30 ||
                            completedTasksCount in 60..75 ||
                            completedTasksCount in 120..150 ||
                            completedTasksCount in 275..300
                    )

            // The review ranges touch the milestone ranges only at 10, 15, 20, 25, 60 and 120, so
            // at those counts the prompt is reached only when the matching sheet was already
            // flagged; the method still returns false after the prompt.
            if (fitsIntoFunMilestones) {
                showInAppReviewPrompt(fragment)
            }
        }

        // returning false means no task completed onboarding was shown
        return false
    }

    /**
     * Neither of the values read here is written by this method, so how they change depends on
     * code that updates that key elsewhere.
     */
    private fun showInAppReviewPrompt(fragment: BaseFragment) {
        val firstTimeShown =
            journeyLogger.getLongValue("in_app_review_flow_started")
        val nTimesItAlreadyShown =
            journeyLogger.getIntValue("in_app_review_flow_started")
        // The prompt is allowed while the stored count is below 7 and either no first time is
        // stored or daysBetween gives at least 14; with a count of 3 and a first time 20 days
        // back, it is scheduled.
        val answer = nTimesItAlreadyShown < 7 && (
                firstTimeShown == null ||
                        (
                                LocalDate.now().daysBetween(
                                    firstTimeShown.epochToLocalDate()
                                ) >= 14
                                )
                )
        if (answer) {
            val inAppReviewPrompt = InAppReview()
            // The hosting activity is cast to BaseActivity, which throws if the activity is of
            // another type or missing.
            inAppReviewPrompt.schedule(fragment.activity as BaseActivity)
        }
    }

    /**
     * Shown at most once; after the flag is set, the whole 10..15 range returns false here.
     */
    private fun showTenTasksCompleted(fragment: BaseFragment): Boolean {
        val tenTaskEventDisplayed =
            journeyLogger.isFlagSet("completed_10_tasks_onboarding")
        if (tenTaskEventDisplayed) {
            // this event is shown at most once, anywhere in the 10-15 range
            return false
        }

        // The shared header string is formatted with 10; the twenty, fifty and hundred sheets pass
        // 20, 50 and 100 to the same string.
        val onboardingContent = OnboardingInfoBottomSheetContent(
            header = fromCharSequence(
                fragment.getString(R.string.onboard_x_tasks_completed, 10)
            ),
            info = fromResource(R.string.onboard_great_start_message),
            image = R.drawable.ic_undraw_runner_start_x0uu,
            positiveCta = fromResource(R.string.create_task_screen_title),
            negativeCta = fromCharSequence("")
        )
        OnboardingInfoBottomSheet
            .show(fragment.requireContext(), onboardingContent) { postponed ->
                if (postponed) {
                    fragment.screen?.push(NoteRoute(extra = NoteExtras(type = NoteType.TASK)))
                }
            }
        // As with the other milestones, the flag is set right after show is called, not after the
        // user responds.
        journeyLogger.setFlag("completed_10_tasks_onboarding")
        return true
    }

    private fun showTwentyTasksCompleted(fragment: BaseFragment): Boolean {
        val twentyEventDisplayed =
            journeyLogger.isFlagSet("completed_20_tasks_onboarding")
        if (twentyEventDisplayed) {
            return false
        }

        // Both actions are empty texts, yet a true answer in the callback still opens a new task
        // screen.
        val onboardingContent = OnboardingInfoBottomSheetContent(
            header = fromCharSequence(
                fragment.getString(R.string.onboard_x_tasks_completed, 20)
            ),
            info = fromResource(R.string.onboard_next_milestone_message),
            image = R.drawable.ic_undraw_stepping_up_g6oo,
            positiveCta = fromCharSequence(""),
            negativeCta = fromCharSequence("")
        )
        OnboardingInfoBottomSheet
            .show(fragment.requireContext(), onboardingContent) { postponed ->
                if (postponed) {
                    fragment.screen?.push(NoteRoute(extra = NoteExtras(type = NoteType.TASK)))
                }
            }
        // Once set, later counts in 20..25 fall through to the review ranges.
        journeyLogger.setFlag("completed_20_tasks_onboarding")
        return true
    }

    private fun showFiftyTasksCompleted(fragment: BaseFragment): Boolean {
        val fiftyTasksCompletedFlow =
            journeyLogger.isFlagSet("completed_50_tasks_onboarding")
        if (fiftyTasksCompletedFlow) {
            return false
        }

        val onboardingContent = OnboardingInfoBottomSheetContent(
            header = fromCharSequence(
                fragment.getString(R.string.onboard_x_tasks_completed, 50)
            ),
            info = fromResource(R.string.onboard_keep_it_up_message),
            image = R.drawable.ic_undraw_to_the_stars_qhyy,
            positiveCta = fromCharSequence(""),
            negativeCta = fromCharSequence("")
        )
        OnboardingInfoBottomSheet
            .show(fragment.requireContext(), onboardingContent) { postponed ->
                if (postponed) {
                    fragment.screen?.push(NoteRoute(extra = NoteExtras(type = NoteType.TASK)))
                }
            }
        // Once set, counts of 50 to 60 fall through; 60 then matches the 60..75 review range.
        journeyLogger.setFlag("completed_50_tasks_onboarding")
        return true
    }

    private fun showHundredTasksCompleted(fragment: BaseFragment): Boolean {
        val hundredTasksCompletedFlow =
            journeyLogger.isFlagSet("completed_100_tasks_onboarding")
        if (hundredTasksCompletedFlow) {
            return false
        }

        // The number 100 is passed to both the header and the info string.
        val onboardingContent = OnboardingInfoBottomSheetContent(
            header = fromCharSequence(
                fragment.getString(R.string.onboard_x_tasks_completed, 100)
            ),
            info = fromCharSequence(
                fragment.getString(R.string.onboard_100_completed_tasks_message, 100)
            ),
            image = R.drawable.ic_undraw_outer_space_drqu,
            positiveCta = fromCharSequence(""),
            negativeCta = fromCharSequence("")
        )
        OnboardingInfoBottomSheet
            .show(fragment.requireContext(), onboardingContent) { postponed ->
                if (postponed) {
                    fragment.screen?.push(NoteRoute(extra = NoteExtras(type = NoteType.TASK)))
                }
            }
        // Once set, counts of 100 to 120 fall through; 120 then matches the 120..150 review range.
        journeyLogger.setFlag("completed_100_tasks_onboarding")
        return true
    }

    /**
     * Shows the timeline info onboarding once, when interactive onboarding is enabled
     */
    fun showTimelineInfoOnboarding(
        fragment: BaseFragment,
        dispatch: (UiAction) -> Unit
    ) {
        // Unlike showBoardOnboarding, this gives no result, so callers cannot tell whether the
        // flow was started.
        if (!isInteractiveOnboardingEnabled()) {
            return
        }
        // Only read here; this method never sets the flag.
        val displayedNTimes = journeyLogger.isFlagSet("timeline_info_onboarding")
        if (displayedNTimes) {
            return
        }
        // Started only when interactive onboarding is on and the flag is not yet set.
        TimelineOnboardinFlow(fragment, dispatch).checkAndShow()
    }

    /**
     * Both branches store the same version, so the feature flag decides only whether the
     * interactive variant is "v1" or "v0".
     */
    fun applyOnboardingFlow() {
        val (version, interactiveOnboardingVersion) =
            if (FeatureFlags.getInstance().isEnabled("onboarding_flow")) {
                Pair("version_2", "v1")
            } else {
                Pair("version_2", "v0")
            }
        // Starts the welcome-note inserts in the background; the writes below go ahead without
        // waiting for them.
        createOnboardingItems()
        journeyLogger.putBoolean("show_plan_deprecated_info", false)
        // Stores the version whose presence isNewUser checks through hasVersion.
        journeyLogger.setVersion(version)
        // This is the value isInteractiveOnboardingEnabled compares with "v1".
        journeyLogger.putString(
            "interactive_onboarding",
            interactiveOnboardingVersion
        )
        // The same dependencies object used for the level reports receives the chosen version and
        // variant.
        val analytics = ReflogApp.requireInstance().dependencies
        analytics.onResult("onboarding", version)
        analytics.onResult("interactive_onboarding", interactiveOnboardingVersion)
    }

    /**
     * Fetched on first use, which can be from the welcome-note coroutine or from a completed-task
     * count.
     */
    private val database by lazy {
        DbNoteRepository.getInstance()
    }
}
