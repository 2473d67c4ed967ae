/*
 * Builds and shows a bottom sheet that offers an add-on, either to buy outright or to start as a
 * free trial. showAddOnSheet inflates the layout, fills the title, the optional content and the
 * trial views, then wires both buttons. It tracks a "see" event before showing the dialog. The
 * free-trial button opens a second confirmation sheet, and only a confirmation there closes the
 * first sheet and reports FREE_TRIAL. The buy button tracks an upgrade and reports UPGRADE.
 */
package com.galnezo.reminderlist.features.purchases

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.theme.fromResource
import app.theme.show
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.widgets.infosheet.OnboardingInfoBottomSheet
import com.galnezo.reminderlist.widgets.infosheet.OnboardingInfoBottomSheetContent

object PremiumSheet {
    /**
     * Calls onConfirmed only on a positive answer. Declining leaves the add-on sheet open.
     */
    private fun showFreeTrialDialog(context: Context, onConfirmed: () -> Unit) {
        val content = OnboardingInfoBottomSheetContent(
            info = fromResource(R.string.feature_guard_dialog_free_trial_cta),
            header = fromResource(R.string.free_trial_cancellation_info),
            image = R.drawable.ic_undraw_gift1_sgf8,
            positiveCta = fromResource(R.string.feature_guard_dialog_free_trial_cta),
            negativeCta = fromResource(R.string.generic_cancel)
        )
        OnboardingInfoBottomSheet.show(context, content) { confirmed: Boolean ->
            if (confirmed) onConfirmed()
        }
    }

    fun showAddOnSheet(
        context: Context,
        feature: AddOnDialog,
        showFreeTrialEnded: Boolean,
        showFreeTrial: Boolean,
        onCancelled: () -> Unit,
        onAccept: (PurchaseMode) -> Unit
    ) {
        // Inflated without a parent, because setContentView attaches the view to the dialog.
        val root = LayoutInflater.from(context).inflate(R.layout.add_on_content_bottomsheet, null)
        val bottomSheet = BottomSheetDialog(context, R.style.BottomSheetDialogTheme)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        bottomSheet.setContentView(root, ViewGroup.LayoutParams(-1, -2))
        bottomSheet.setCanceledOnTouchOutside(true)

        root.findViewById<TextView>(R.id.title).text = context.getString(
            R.string.addon_sheet_premium_feature_info,
            context.getString(feature.addOn.titleRes)
        )
        // The content view is hidden when the add-on has no content resource.
        root.findViewById<TextView>(R.id.content).show(feature.contentRes != null)
        if (feature.contentRes != null) {
            root.findViewById<TextView>(R.id.content).text = context.getString(feature.contentRes)
        }
        root.findViewById<View>(R.id.free_trial_ended).show(showFreeTrialEnded)
        val freeTrialInfo = root.findViewById<TextView>(R.id.free_trial_info)
        freeTrialInfo.show(showFreeTrial)
        // The trial length is fixed at 15 days, the same figure FreeTrialController uses. The text
        // is set even when the view is hidden.
        freeTrialInfo.text = context.getString(
            R.string.feature_guard_dialog_subs_free_trial_info, 15
        )

        val freeTrialCta = root.findViewById<View>(R.id.free_trial_cta)
        freeTrialCta.show(showFreeTrial)
        freeTrialCta.setOnClickListener {
            showFreeTrialDialog(
                context,
                onConfirmed = {
                    bottomSheet.dismiss()
                    onAccept(PurchaseMode.FREE_TRIAL)
                }
            )
        }
        root.findViewById<View>(R.id.buy_cta).setOnClickListener {
            track(Events.featureguardUpgrade(feature = feature))
            // Dismissing does not fire the cancel listener, so onCancelled is not called on a
            // purchase.
            bottomSheet.dismiss()
            onAccept(PurchaseMode.UPGRADE)
        }
        bottomSheet.setOnCancelListener {
            onCancelled()
        }
        track(Events.featureguardSee(feature))
        bottomSheet.show()
    }
}
