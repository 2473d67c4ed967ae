/*
 * Shows or hides a premium banner, choosing its title, subtitle and icon from a premium level and
 * an entitlement flag. bind records whether the user counts as premium. The click listener, set
 * once in the constructor, reads that flag and passes its negation to openPremium.
 */
package com.galnezo.reminderlist.features.user.account

import android.content.Context
import android.view.View
import android.widget.TextView
import app.theme.show
import com.galnezo.reminderlist.R

class EntitlementBanner(
    context: Context,
    private val container: View,
    private val openPremium: (Boolean) -> Unit,
) {

    private val titleView: TextView = container.findViewById(R.id.entitlement_title)
    private val subtitleView: TextView = container.findViewById(R.id.entitlement_subtitle)
    private val enabledIcon: View = container.findViewById(R.id.entitlement_enabled_icon)

    private var premium: Boolean = false

    init {
        // With level 1, bind sets premium to true, so a click calls openPremium(false). With level
        // 0 and no entitlement, a click calls openPremium(true).
        container.setOnClickListener {
            openPremium(!premium)
        }
    }

    fun bind(premiumLevel: Int?, hasEntitlement: Boolean) {
        // Reset first so that every branch which doesn't set it, including the hidden cases,
        // leaves premium false.
        premium = false

        if(premiumLevel == null) {
            container.show(false)
            return
        }

        container.show(true)
        subtitleView.show(true)
        // Shown by default for levels 1 and 2. Level 0 hides the icon and can also hide the
        // subtitle.
        enabledIcon.show(true)

        when(premiumLevel) {
            0 -> {
                enabledIcon.show(false)
                if(hasEntitlement) {
                    premium = true
                    titleView.setText(R.string.generic_premium)
                    subtitleView.setText(R.string.orders_not_assigned_banner_title)
                } else {
                    titleView.setText(R.string.upgrade_to_premium)
                    subtitleView.setText("")
                    subtitleView.show(false)
                }
            }
            1 -> {
                premium = true
                titleView.setText(R.string.generic_premium)
                subtitleView.setText(R.string.account_full_premium_info)
            }
            2 -> {
                premium = true
                titleView.setText(R.string.generic_premium)
                subtitleView.setText(R.string.account_partial_premium_info)
            }
            else -> {
                container.show(false)
            }
        }
    }
}
