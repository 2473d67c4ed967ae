/*
 * Describes the overdue-tasks screen, whose controller is a new UnplannedTasksFragment, titled
 * from a string resource and keyed "unfinished tasks". It holds no state, so it keeps the default
 * null subtitle and empty arguments; writeToParcel only defers to the superclass and the Parcel
 * constructor reads nothing from its source.
 */
package com.galnezo.reminderlist.features.note.unplanned

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.router.Screen
import com.galnezo.reminderlist.R

class UnfinishedTasksScreen() : Screen<UnplannedTasksFragment>(), UnplannedScreen {

    override val screenKey: String = "unfinished tasks"
    override val type: UnplannedKind = UnplannedKind.OVERDUE_TASKS

    override fun createController(): UnplannedTasksFragment {
        return UnplannedTasksFragment()
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.unfinished_tasks_screen_title)
    }

    /**
     * Restoring ignores the parcel contents, since writeToParcel adds no fields of its own.
     */
    constructor(source: Parcel) : this()
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UnfinishedTasksScreen> =
            object : Parcelable.Creator<UnfinishedTasksScreen> {
                override fun createFromParcel(source: Parcel): UnfinishedTasksScreen {
                    return UnfinishedTasksScreen(source)
                }

                override fun newArray(size: Int): Array<UnfinishedTasksScreen?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
