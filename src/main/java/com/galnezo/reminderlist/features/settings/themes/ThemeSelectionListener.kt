/*
 * Passes only AppTheme values from the bus to the callback and ignores everything else. When
 * cancelOnResult is set, it then cancels resultKey on the bus.
 */
package com.galnezo.reminderlist.features.settings.themes

import com.galnezo.reminderlist.core.ResultBus

class ThemeSelectionListener(
      val bus: ResultBus,
      val callback: (AppTheme) -> Unit,
      val cancelOnResult: Boolean,
      val resultKey: String,
) : (Any) -> Unit {
   override fun invoke(value: Any) {
      if (value is AppTheme) {
         callback.invoke(value)
         if (cancelOnResult) {
            bus.cancelResult(resultKey)
         }
      }
   }
}
