/*
 * Lets the user pick an app theme from one theme group, shown as radio buttons, and then apply it
 * or open ThemePreviewActivity for it. radioIdToTheme maps each generated button id to its theme
 * and is filled by populateRadioButtons. That method needs featureGuard from onCreate and the
 * radio group found in onViewCreated. The apply button and a theme returned from the preview both
 * go through requestThemeChange, which ignores the current theme and otherwise runs the purchase
 * check. Once the check allows it, applyThemeSelection posts a ThemeSelectionResult under
 * "theme_selected" and pops the router.
 */
package com.galnezo.reminderlist.features.settings.themes

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.AnalyticsParams
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.data.settings.AppSettings
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.features.purchases.purchasePath
import com.galnezo.reminderlist.settings.prefs.AppPreferences
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.widgets.menu.Toolbar2

class ThemeSelectorFragment : BaseFragment() {

   /**
    * Keys are the ids from View.generateViewId, looked up by checkedRadioButtonId. RadioGroup
    * reports -1 when nothing is checked, which matches no key, so both buttons then do nothing.
    */
   private val radioIdToTheme = HashMap<Int, AppTheme>()
   private lateinit var themeRadioGroup: RadioGroup
   private lateinit var preferences: AppPreferences
   private lateinit var featureGuard: PurchaseValidator

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)

      // Created here so it exists before onViewCreated calls populateRadioButtons, which checks
      // the purchase through it.
      featureGuard = PurchaseValidator.PurchaseValidatorFactory.create(requireContext())
      val appSettings =
            AppSettings(
                  requireContext()
            )
   }

   @SuppressLint("SetTextI18n")
   override fun onViewCreated(
         view: View,
         savedInstanceState: Bundle?,
   ) {
      super.onViewCreated(view, savedInstanceState)

      Toolbar2.FragmentBinder.bind(this)

      // Must be assigned before getCurrentTheme, which falls back to preferences.selectedTheme
      // outside a ThemeSelectorScreen.
      preferences = SettingsPreferences.settings
      themeRadioGroup = view.findViewById(R.id.theme_radio)
      // Captured once per view. Both the apply button and preview results compare against it, so
      // choosing this same theme again does nothing.
      val existingTheme = getCurrentTheme()

      populateRadioButtons(existingTheme)

      view.findViewById<Button>(R.id.apply_theme_cta).setOnClickListener {
         radioIdToTheme[themeRadioGroup.checkedRadioButtonId]?.let { selectedTheme ->
            requestThemeChange(selectedTheme, existingTheme)
         }
      }

      // Only the chosen theme's id goes in the intent; the answer comes back through the bus
      // subscription below, not through an activity result.
      view.findViewById<View>(R.id.preview_theme_cta).setOnClickListener {
         radioIdToTheme[themeRadioGroup.checkedRadioButtonId]?.let { selectedTheme ->
            track(Events.previewTheme(selectedTheme.name))
            val intent =
                  Intent(
                        requireContext(),
                        ThemePreviewActivity::class.java
                  )
            intent.putExtra("theme_id", selectedTheme.id)
            startActivity(intent)
         }
      }

      // Themes chosen in ThemePreviewActivity come back on "theme_id". The listener cancels that
      // key after one result, and addSubscription ties the subscription to this fragment.
      val onThemeResult = { selectedTheme: AppTheme -> requestThemeChange(selectedTheme, existingTheme) }
      val bus = ResultBus.defaultBus()
      val resultCallback =
            ThemeSelectionListener(
                  bus, onThemeResult, true, "theme_id"
            )
      val subscription = bus.subscribe("theme_id", resultCallback)
      addSubscription(subscription)
   }

   override fun getTitle(context: Context): String = context.getString(R.string.themes_screen_title)

   override fun onCreateView(
         inflater: LayoutInflater,
         container: ViewGroup?,
         savedInstanceState: Bundle?,
   ): View {
      return inflater.inflate(R.layout.themes_selector_screen_layout, container, false)
   }

   override fun screenName(): String = "theme selector"

   fun isActionBarEnabled(): Boolean = true

   private fun applyThemeSelection(
         selectedTheme: AppTheme,
   ) {
      // The posted result carries the group this screen shows as well as the theme. When screen is
      // null, the pop is skipped.
      track(Events.applyTheme(selectedTheme.name))
      ResultBus.defaultBus()
         .postResult("theme_selected", AnalyticsParams.of(ThemeSelectionResult(getThemeCategory(), selectedTheme)))

      screen?.popRouter()
   }

   /**
    * A ThemeSelectorScreen supplies its groupId, mapped through ThemeGroups; any other screen, or
    * no screen, shows ThemeGroup.ALL.
    */
   private fun getThemeCategory(): ThemeGroup {
      return when (val screen = screen) {
          is ThemeSelectorScreen -> ThemeGroups.toGroup(screen.groupId)
         else -> ThemeGroup.ALL
      }
   }

   /**
    * Inside a ThemeSelectorScreen the theme comes from its themeId through themeFromStyle;
    * otherwise it comes from the saved preference, which is why preferences must already be set.
    */
   private fun getCurrentTheme(): AppTheme {
      return when (val screen = screen) {
          is ThemeSelectorScreen -> themeFromStyle(screen.themeId)
          else -> preferences.selectedTheme
      }
   }

   /**
    * Callers pass the theme to check: the current theme when the view is created, or the selected
    * theme after a failed purchase flow.
    */
   private fun populateRadioButtons(existingTheme: AppTheme) {
      val setThemesForSet = getThemeCategory()
      val themes = ThemeGroups.themesIn(setThemesForSet)
      // Removing the old buttons lets this method run again after a failed flow without
      // duplicating rows.
      themeRadioGroup.removeAllViews()

      // Checked once per rebuild, so every label gets the same locked state through lockedTitle.
      val isLocked =
            !featureGuard.checkPurchased(
                  dialog = AddOnDialog.THEMES
            )
      val inflater = LayoutInflater.from(requireContext())
      var checkedButtonId: Int? = null

      val sortedThemes =
          themes.appSort()

      for (theme in sortedThemes) {
         val button =
             inflater.inflate(R.layout.themes_item_layout, themeRadioGroup, false) as RadioButton
         // A fresh id for each button becomes its key in radioIdToTheme and is what
         // RadioGroup.check selects.
         button.id = View.generateViewId()
         button.text =
             theme.lockedTitle(requireContext(), isLocked)
         themeRadioGroup.addView(button)
         radioIdToTheme[button.id] = theme

         if (existingTheme == theme) {
            checkedButtonId = button.id
         }
      }

      // Checked only after all buttons are added. No button is checked when the given theme is not
      // in this group.
      checkedButtonId?.let {
         themeRadioGroup.check(it)
      }
   }

   /**
    * Runs the selection through the validator's flow: enabled applies the theme, and loading opens
    * the add-on purchase path. selected.isLight is handed to the validator as well.
    */
   private fun requestThemeChange(selected: AppTheme, originalTheme: AppTheme) {
      // Choosing the theme that was current when the view was created starts neither the purchase
      // flow nor a result.
      if (selected == originalTheme) return

      // failed rebuilds the list with the selected theme checked, so the radios are refreshed
      // after the flow is dismissed.
      featureGuard.validateFlow(
         view,
         AddOnDialog.THEMES,
         selected.isLight,
         enabled = { applyThemeSelection(selected) },
         loading = {
            screen?.push(AddOnDialog.THEMES.purchasePath())
         },
         failed = { populateRadioButtons(selected) }
      )
   }
}
