/*
 * Describes the date and time settings screen to the router as a parcelable with no state: it
 * creates a fresh DateTimeSettingsFragment, and restoring it from a parcel reads nothing.
 */
package com.galnezo.reminderlist.features.settings.date

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class DateTimeSettingsFragmentInfo() : Screen<DateTimeSettingsFragment>() {

    constructor(parcel: Parcel) : this()

    override fun createController() = DateTimeSettingsFragment()
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<DateTimeSettingsFragmentInfo> {
        override fun createFromParcel(parcel: Parcel) = DateTimeSettingsFragmentInfo(parcel)
        override fun newArray(size: Int) = arrayOfNulls<DateTimeSettingsFragmentInfo>(size)
    }
}
