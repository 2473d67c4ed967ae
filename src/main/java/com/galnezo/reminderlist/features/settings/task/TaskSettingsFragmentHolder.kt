/*
 * Router screen that builds a new TaskSettingsFragment on demand. The holder carries no state, so
 * the Parcel constructor reads nothing. CREATOR rebuilds an empty holder from any parcel and
 * allocates null-filled arrays.
 */
package com.galnezo.reminderlist.features.settings.task

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class TaskSettingsFragmentHolder() : Screen<TaskSettingsFragment>() {

    override fun createController(): TaskSettingsFragment {
        return TaskSettingsFragment()
    }

    constructor(parcel: Parcel) : this() {
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TaskSettingsFragmentHolder> {
        override fun createFromParcel(parcel: Parcel): TaskSettingsFragmentHolder {
            return TaskSettingsFragmentHolder(parcel)
        }

        override fun newArray(size: Int): Array<TaskSettingsFragmentHolder?> {
            return arrayOfNulls(size)
        }
    }
}
