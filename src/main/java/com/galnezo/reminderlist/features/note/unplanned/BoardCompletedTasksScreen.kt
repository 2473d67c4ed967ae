/*
 * Describes a navigable screen for one board list's completed tasks, whose controller is a new
 * UnplannedTasksFragment, and carries that list's id and display name. The id leaves the screen
 * through arguments under the "list_id" key, the same key BoardCompletedTasksSource.setParams
 * reads, while the name is shown as the subtitle. Both strings are parceled: writeToParcel appends
 * them after the superclass data, and the Parcel constructor reads them back in the same order, id
 * first.
 */
package com.galnezo.reminderlist.features.note.unplanned

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.router.Screen
import com.galnezo.reminderlist.R

class BoardCompletedTasksScreen(private val listId: String, private val listName: String) :
    Screen<UnplannedTasksFragment>(), UnplannedScreen {

    override val screenKey: String = "board list completed tasks"
    override val type: UnplannedKind = UnplannedKind.BOARD_LIST_COMPLETED_TASKS

    override fun createController(): UnplannedTasksFragment {
        return UnplannedTasksFragment()
    }

    override val arguments: Map<String, Any>
        get() = mapOf("list_id" to listId)

    override fun getTitle(context: Context): String {
        return context.getString(R.string.board_list_completed_items)
    }

    override fun getSubtitle(context: Context): String {
        return listName
    }

    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString() ?: ""
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(listId)
        dest.writeString(listName)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BoardCompletedTasksScreen> =
            object : Parcelable.Creator<BoardCompletedTasksScreen> {
                override fun createFromParcel(source: Parcel): BoardCompletedTasksScreen {
                    return BoardCompletedTasksScreen(source)
                }

                override fun newArray(size: Int): Array<BoardCompletedTasksScreen?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
