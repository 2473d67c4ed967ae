/*
 * Shows the theme settings screen: the display mode, the single or day and night themes, and the
 * night time window. A view model supplies ThemesState, which renderState turns into row text,
 * visibility and click handlers. User choices go back as ThemesAction dispatches, or as a pushed
 * ThemeSelectorScreen for picking a theme. A change in the resolved theme recreates the activity
 * so the new style applies, whether it shows up in a new state or as an UpdateTheme event.
 * Purchase helpers built in onCreate mark themes as locked and drive the free-quota message on
 * each resume.
 */
package com.galnezo.reminderlist.features.settings.themes

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.theme.show
import app.theme.showChild
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.data.settings.AppSettings
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.purchases.FreeTrialController
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.features.purchases.widgets.FreeQuotaMessageComponent
import com.galnezo.reminderlist.features.timeline.formatDateLabel
import com.galnezo.reminderlist.widgets.FreeQuotaComponentHolder
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet.Option
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.widgets.pickers.PickerDialogs
import org.threeten.bp.LocalTime

class ThemesFragment : BaseFragment() {

    private lateinit var root: View

    private lateinit var viewModel: ThemesViewModel

    /**
     * Wraps the free_quota stub inside the root view. It is set in onViewCreated and read on every
     * onResume, which the fragment lifecycle runs afterwards.
     */
    private lateinit var freeQuotaComponent: FreeQuotaComponentHolder<FreeQuotaMessageComponent>
    private lateinit var freeTrialComponent: AppSettings
    private lateinit var freemiumMessageHelper: FreeTrialController
    private lateinit var featureGuard: PurchaseValidator

    /**
     * Null until the first render. That render only records the theme, and each later render
     * compares against it.
     */
    private var appliedTheme: AppTheme? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // featureGuard and the AppSettings instance are built before FreeTrialController because
        // its constructor takes both. All three exist before onViewCreated or onResume read them.
        featureGuard = PurchaseValidator.PurchaseValidatorFactory.create(requireContext())
        freeTrialComponent = AppSettings(requireContext())
        freemiumMessageHelper = FreeTrialController(
            featureGuard,
            freeTrialComponent,
            AddOnDialog.THEMES
        )
    }

    override fun onResume() {
        super.onResume()
        freemiumMessageHelper.checkFeatureGuard()
        updateFreemiumMessage()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Toolbar2.FragmentBinder.bind(this)

        root = view

        freeQuotaComponent = FreeQuotaComponentHolder(
            root,
            R.id.free_quota_stub, R.id.free_quota
        )

        viewModel = ViewModelProvider(this, ThemesViewModelFactory()).get(ThemesViewModel::class.java)
        // Null states are skipped, so the screen keeps its last render.
        viewModel.observe(viewLifecycleOwner) { state -> state?.let { renderState(it) } }
        addSubscription(viewModel.observeEvents { event ->
            when (event) {
                is ThemesEvent.UpdateTheme -> requireActivity().recreate()
            }
        })
    }

    private fun updateFreemiumMessage() {
        freemiumMessageHelper.showFreeQuotaMessage(this, freeQuotaComponent)
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.generic_themes_title)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.themes_screen_layout, container, false)

    private fun renderState(state: ThemesState) {
        val theme = state.resolve(requireContext())
        // isFeatureBlocked is read from featureGuard on every render and passed to lockedTitle for
        // all three theme rows.
        val isFeatureBlocked = !this.featureGuard.checkPurchased(AddOnDialog.THEMES)

        // The activity has to be recreated for a changed theme to take effect
        appliedTheme?.also {
            // Example: the first render resolves DARK and stores it with no recreate. A later
            // state that resolves to LIGHT differs, so the activity is recreated.
            if (theme != it) {
                requireActivity().recreate()
            }
        }
        appliedTheme = theme

        // Click listeners are set again on each render so they capture the newest state, and the
        // pickers then open on the current values.
        root.findViewById<View>(R.id.mode_container).setOnClickListener {
            showModePicker(state)
        }

        root.findViewById<TextView>(R.id.theme_mode).setText(state.mode.nameRes)

        // Row visibility by mode: SINGLE shows only the single-theme row, while any other mode
        // shows the day and night rows. Only TIME_DAY_NIGHT shows the night start, end and header
        // rows.
        root.findViewById<View>(R.id.single_theme_container).run {
            setOnClickListener { selectSingleTheme(state) }
            show(state.mode == DisplayMode.SINGLE)
        }
        root.findViewById<TextView>(R.id.single_theme)
            .setText(state.singleTheme.lockedTitle(requireContext(), isFeatureBlocked))
        root.showChild(R.id.single_theme_divider, state.mode == DisplayMode.SINGLE)

        root.findViewById<View>(R.id.day_theme_container)
            .also {
                it.show(state.mode != DisplayMode.SINGLE)
                it.setOnClickListener { selectDayTheme(state) }
            }
        root.findViewById<TextView>(R.id.day_theme)
            .setText(state.dayTheme.lockedTitle(requireContext(), isFeatureBlocked))
        root.showChild(R.id.day_theme_divider, state.mode != DisplayMode.SINGLE)

        root.findViewById<View>(R.id.night_theme_container)
            .also {
                it.show(state.mode != DisplayMode.SINGLE)
                it.setOnClickListener { selectNightTheme(state) }
            }
        root.findViewById<TextView>(R.id.night_theme)
            .setText(state.nightTheme.lockedTitle(requireContext(), isFeatureBlocked))
        root.showChild(R.id.night_theme_divider, state.mode != DisplayMode.SINGLE)

        root.findViewById<View>(R.id.night_time_start_container)
            .also {
                it.setOnClickListener {
                    // Only the start of the window changes. With nightTime (22:00, 07:00), picking
                    // 23:30 dispatches (23:30, 07:00).
                    pickTime(state.nightTime.first) { time ->
                        viewModel.dispatch(ThemesAction.UpdateNightTime(time to state.nightTime.second))
                    }
                }
                it.show(state.mode == DisplayMode.TIME_DAY_NIGHT)
            }

        root.findViewById<View>(R.id.night_time_end_container)
            .also {
                it.setOnClickListener {
                    // Mirrors the start picker: it keeps the start and replaces the end.
                    pickTime(state.nightTime.second) { time ->
                        viewModel.dispatch(ThemesAction.UpdateNightTime(state.nightTime.first to time))
                    }
                }
                it.show(state.mode == DisplayMode.TIME_DAY_NIGHT)
            }

        root.findViewById<TextView>(R.id.night_time_start)
            .setText(state.nightTime.first.formatDateLabel())

        root.findViewById<TextView>(R.id.night_time_end)
            .setText(state.nightTime.second.formatDateLabel())

        root.findViewById<View>(R.id.night_time_header)
            .show(state.mode == DisplayMode.TIME_DAY_NIGHT)

        root.showChild(R.id.night_time_divider, state.mode == DisplayMode.TIME_DAY_NIGHT)

        // Exactly one dot is visible, following isDark of the theme resolved for this render.
        root.showChild(R.id.day_dot, !theme.isDark)
        root.showChild(R.id.night_dot, theme.isDark)
    }

    /**
     * Only modes that isSupported accepts are listed, so SYSTEM_DAY_NIGHT is missing below API 29.
     * The current mode's id marks the selected option, and the chosen option's id is mapped back
     * through fromIndex.
     */
    private fun showModePicker(state: ThemesState) {
        OptionsBottomSheet.createBottomSheet(
            requireContext(), "",
            DisplayMode.values()
                .filter { DisplayModeHelper.isSupported(it) }
                .map { Option(it.id, requireContext().getString(it.nameRes)) },
            state.mode.id
        ) {
            viewModel.dispatch(ThemesAction.UpdateMode(DisplayModeHelper.fromIndex(it.id)))
        }
    }

    /**
     * Opens the selector limited to day themes and passes the current day theme's style. If
     * getScreen() returns null, nothing is pushed.
     */
    private fun selectDayTheme(state: ThemesState) {
        getScreen()
            ?.push(
                ThemeSelectorScreen(ThemeGroup.DAY.id, state.dayTheme.styleRes)
            )
    }

    private fun selectNightTheme(state: ThemesState) {
        getScreen()
            ?.push(
                ThemeSelectorScreen(ThemeGroup.NIGHT.id, state.nightTheme.styleRes)
            )
    }

    private fun selectSingleTheme(state: ThemesState) {
        getScreen()
            ?.push(
                ThemeSelectorScreen(ThemeGroup.ALL.id, state.singleTheme.styleRes)
            )
    }

    override fun screenName(): String = "theme settings"

    /**
     * The picked hour and minute become a LocalTime with zero seconds, which is passed to
     * onTimeSet.
     */
    private fun pickTime(time: LocalTime, onTimeSet: (LocalTime) -> Unit) {
        PickerDialogs.showTimePicker(requireContext(), time) { hour, minute ->
            onTimeSet(LocalTime.of(hour, minute))
        }
    }

}
