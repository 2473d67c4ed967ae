/*
 * Describes the repeating-task list screen for the router. It creates a new fragment on each call
 * and is Parcelable with no fields, so restoring it from a Parcel reads nothing.
 */
package com.galnezo.reminderlist.features.task.repeating.list

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class RepeatingTaskListFragmentKey() : Screen<RepeatingTaskListFragment>() {

    /**
     * Nothing is read from the parcel because the key carries no state.
     */
    constructor(parcel: Parcel) : this()

    override fun createController(): RepeatingTaskListFragment {
        return RepeatingTaskListFragment()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR is the creator that Parcelable requires; newArray returns arrays filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<RepeatingTaskListFragmentKey> {
        override fun createFromParcel(parcel: Parcel): RepeatingTaskListFragmentKey {
            return RepeatingTaskListFragmentKey(parcel)
        }

        override fun newArray(size: Int): Array<RepeatingTaskListFragmentKey?> {
            return arrayOfNulls(size)
        }
    }
}
