/*
 * Describes the unplanned tasks screen to the router: its title, key, fragment and back behavior.
 * The root flag decides whether back is intercepted. It is also written into the route entry as
 * is_root, which toUnplannedTasksPath reads back, and it is parcelled as a single byte.
 */
package com.galnezo.reminderlist.features.note.unplanned

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.router.PathEntry
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.FragmentDescriptor
import com.galnezo.reminderlist.core.path.PathKind

class UnplannedTasksDestination(private val root: Boolean = false) : FragmentDescriptor<UnplannedTasksFragment>(), UnplannedScreen {
    override fun blocksRootReturn(): Boolean = false
    private val name: String = "unplanned tasks"
    override val type: UnplannedKind = UnplannedKind.UNPLANNED_TASKS

    override fun getTitle(context: Context): String {
        return context.getString(R.string.unplanned_tasks_screen_name)
    }

    /**
     * The key is the fixed name, so every instance shares it whatever its root flag.
     */
    override val screenKey: String get() = name

    /**
     * Only a root instance intercepts back; a nested one lets it pass.
     */
    override fun shouldInterceptBack(): Boolean = root

    override fun createRouteKey(): PathEntry {
        return PathEntry(PathKind.UNPLANNED_TASKS_PATH.path).apply {
            putBoolean("is_root", root)
        }
    }

    override fun createController(): UnplannedTasksFragment {
        return UnplannedTasksFragment()
    }

    companion object CREATOR : Parcelable.Creator<UnplannedTasksDestination> {
        override fun createFromParcel(parcel: Parcel): UnplannedTasksDestination {
            return UnplannedTasksDestination(parcel)
        }

        override fun newArray(size: Int): Array<UnplannedTasksDestination?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeByte(if (root) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
