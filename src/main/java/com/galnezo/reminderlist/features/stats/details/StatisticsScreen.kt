/*
 * Opens the statistics screen by creating a StatsDetailsFragment. With no fields to save, the
 * Parcel constructor reads nothing and CREATOR rebuilds a fresh instance, so restoring the screen
 * loses nothing.
 */
package com.galnezo.reminderlist.features.stats.details

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

/**
 * The statistics screen of the workspace page. It carries no state.
 */
class StatisticsScreen() : Screen<StatsDetailsFragment>() {

    override fun createController(): StatsDetailsFragment = StatsDetailsFragment()

    constructor(parcel: Parcel) : this()

    companion object CREATOR : Parcelable.Creator<StatisticsScreen> {
        override fun createFromParcel(parcel: Parcel): StatisticsScreen = StatisticsScreen(parcel)
        override fun newArray(size: Int): Array<StatisticsScreen?> = arrayOfNulls(size)
    }
}
