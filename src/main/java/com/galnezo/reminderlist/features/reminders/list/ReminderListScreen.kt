/*
 * Defines the navigation screen for the reminder list. createController builds a fresh
 * ReminderListFragment, and the Parcelable CREATOR rebuilds the screen from a parcel.
 */
package com.galnezo.reminderlist.features.reminders.list

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class ReminderListScreen() : Screen<ReminderListFragment>() {

    /**
     * Reads nothing from the parcel, because the screen has no fields to restore.
     */
    constructor(parcel: Parcel) : this()

    override fun createController(): ReminderListFragment {
        return ReminderListFragment()
    }

    companion object CREATOR : Parcelable.Creator<ReminderListScreen> {
        override fun createFromParcel(parcel: Parcel): ReminderListScreen {
            return ReminderListScreen(parcel)
        }

        override fun newArray(size: Int): Array<ReminderListScreen?> {
            return arrayOfNulls(size)
        }
    }
}
