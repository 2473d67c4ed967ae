/*
 * Shows a bottom sheet naming an add-on at most once per add-on. It is shown only to users whose
 * recorded first start lies before a given date and who own "addon_pack_all". showIfNeeded runs
 * its checks in order and returns early on the first that fails. It then shows the sheet and sets
 * a flag keyed by the add-on.
 */
package com.galnezo.reminderlist.features.purchases.widgets

import android.content.Context
import android.widget.TextView
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.data.billing.EntitlementStatus
import com.galnezo.reminderlist.data.billing.EntitlementStore
import com.galnezo.reminderlist.features.purchases.AddOn
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.util.toLocalDate
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import org.threeten.bp.LocalDate
import org.threeten.bp.Month

class ExtendedAddOnMessage(private val context: Context) {
    private val purchases = EntitlementStore.getInstance()
    private val userPrefs = AnalyticsTracker.instance

    fun showIfNeeded(
        addOn: AddOn,
        usedBefore: LocalDate,
    ) {
        // only users whose first start lies before the given date see this message
        val latestInitDate = userPrefs.initTimestamp()?.let { toLocalDate(it) } ?: LocalDate.now()
        if (latestInitDate >= usedBefore) {
            return
        }

        // The add-on must list the all-pack id among its packIds, and that pack must also be
        // purchased.
        if (!addOn.packIds.contains("addon_pack_all")) {
            return
        }

        if (!EntitlementStatus.isPurchased(purchases.getEntitlement("addon_pack_all"))) {
            return
        }

        // The add-on's key is formatted into the flag name, so each add-on gets its own seen flag.
        val seenKey = "extended_addon_message_seen_%s".format(addOn.key)
        if (userPrefs.isFlagSet(seenKey)) {
            return
        }

        with(
            BottomSheetFactory.create(context, R.layout.extended_addon_message_bottom_sheet_layout)
        ) {
            findViewById<TextView>(R.id.addon_title)?.setText(addOn.titleRes)
            show()
        }

        // we don't want this message to be shown more than once
        userPrefs.setFlag(seenKey)
    }

    companion object {
        /**
         * A getter, so a fresh LocalDate is built on every read.
         */
        val cutoffDate: LocalDate
            get() = LocalDate.of(2020, Month.SEPTEMBER, 20)
    }
}
