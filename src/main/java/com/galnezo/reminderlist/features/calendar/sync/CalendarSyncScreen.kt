/*
 * Navigation screen that creates a CalendarSyncFragment and can be parcelled; it carries no data,
 * so restoring it only rebuilds an empty screen.
 */
package com.galnezo.reminderlist.features.calendar.sync

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class CalendarSyncScreen() : Screen<CalendarSyncFragment>() {

    /**
     * Nothing is read from the parcel, since the screen has no fields.
     */
    constructor(parcel: Parcel) : this()

    override fun createController() = CalendarSyncFragment()

    object CalendarSyncScreenCreator : Parcelable.Creator<CalendarSyncScreen> {
        override fun createFromParcel(parcel: Parcel): CalendarSyncScreen {
            return CalendarSyncScreen(parcel)
        }

        override fun newArray(size: Int): Array<CalendarSyncScreen?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up when unparcelling
         * this class.
         */
        @JvmField
        val CREATOR = CalendarSyncScreenCreator
    }
}
