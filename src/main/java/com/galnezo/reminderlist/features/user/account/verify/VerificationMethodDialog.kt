/*
 * Shows a bottom sheet listing the given verification modes and passes the one the user picks to
 * the callback.
 */
package com.galnezo.reminderlist.features.user.account.verify

import android.content.Context
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.util.boxedInt
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet

object VerificationMethodDialog {

    fun show(
        context: Context,
        methods: List<VerificationMode>,
        onSelected: (VerificationMode) -> Unit
    ) {
        // Modes whose title or icon resource gives null from boxedInt are left out, so the sheet
        // may list fewer options than modes, or none; each option's id is the mode's code.
        val options = methods.mapNotNull { method ->
            val title = method.titleRes.boxedInt()?.let { context.getString(it) }
            val icon = method.iconRes.boxedInt()

            if (title != null && icon != null) {
                OptionsBottomSheet.Option(method.code, title, icon)
            } else {
                null
            }
        }

        OptionsBottomSheet.createBottomSheet(
            context,
            headerText = context.getString(R.string.account_additional_verification),
            options = options,
            null,
            onSelected = { option ->
                onSelected(VerificationModeKt.fromCode(option.id))
            }
        )
    }

}
