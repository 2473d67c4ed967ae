/*
 * Describes the unplanned-notes screen, whose controller is a new UnplannedTasksFragment, with
 * kind UNPLANNED_NOTES and a resource title. It carries no arguments or subtitle, but unlike
 * BoardCompletedTasksScreen and UnfinishedTasksScreen it overrides createRouteKey to give a
 * PathEntry built from PathKind.UNPLANNED_NOTES_PATH. It does not override writeToParcel, so
 * parceling is left entirely to Screen.
 */
package com.galnezo.reminderlist.features.note.unplanned

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.router.PathEntry
import app.router.Screen
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.path.PathKind

class UnplannedNotesScreen() : Screen<UnplannedTasksFragment>(), UnplannedScreen {

    override val type: UnplannedKind = UnplannedKind.UNPLANNED_NOTES

    override val screenKey: String = "unplanned notes"

    override fun createController(): UnplannedTasksFragment {
        return UnplannedTasksFragment()
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.unplanned_notes_screen_name)
    }

    override fun createRouteKey() = PathEntry(PathKind.UNPLANNED_NOTES_PATH.path)

    /**
     * The parcel is not read, as the screen has no fields to restore.
     */
    constructor(source: Parcel) : this()
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UnplannedNotesScreen> =
            object : Parcelable.Creator<UnplannedNotesScreen> {
                override fun createFromParcel(source: Parcel): UnplannedNotesScreen {
                    return UnplannedNotesScreen(source)
                }

                override fun newArray(size: Int): Array<UnplannedNotesScreen?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
