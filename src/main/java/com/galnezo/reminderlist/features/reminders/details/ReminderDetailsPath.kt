/*
 * Describes the reminder details screen to the router: it creates the fragment that shows the
 * screen, builds a route key carrying the reminder id, and writes itself to a Parcel. Only
 * reminderId goes through the Parcel, so a path rebuilt by CREATOR has null extras.
 */
package com.galnezo.reminderlist.features.reminders.details

import android.os.Parcel
import android.os.Parcelable
import app.router.PathEntry
import app.router.Screen
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.path.PathKind

class ReminderDetailsPath(
        val reminderId: String?,
        val extras: ReminderExtras? = null
) : Screen<ReminderDetailsFragment>() {

    override val menuId: Int? get() = R.drawable.ic_menu_alarm_theme_24dp

    override fun createController(): ReminderDetailsFragment = ReminderDetailsFragment()

    /**
     * The id is stored under reminder_id, the same key toReminderDetailsPath reads back from a
     * Bundle.
     */
    override fun createRouteKey(): PathEntry {
        val entry = PathEntry(PathKind.REMINDER_PATH.path)
        entry.putString("reminder_id", reminderId)
        return entry
    }

    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(reminderId)
    }

    /**
     * The platform rebuilds paths through this Creator, which calls the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<ReminderDetailsPath> {
        override fun createFromParcel(parcel: Parcel) = ReminderDetailsPath(parcel)
        override fun newArray(size: Int): Array<ReminderDetailsPath?> = arrayOfNulls(size)
    }
}
