/*
 * Describes a navigation destination that builds a RepeatingTaskFragment. It carries an optional
 * task id, bookmark id, regular-task id and extra through a Parcel. All four values default to
 * null.
 */
package com.galnezo.reminderlist.features.task.repeating.details

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import app.router.Screen
import com.galnezo.reminderlist.R

class RepeatingTaskScreen(
        val taskId: String? = null,
        val bookmarkId: String? = null,
        val regularTaskId: String? = null,
        val extra: RepeatingTaskExtra? = null
) : Screen<RepeatingTaskFragment>() {

    /**
     * Reads taskId, bookmarkId and regularTaskId in that order, then the extra, using the class
     * loader of RepeatingTaskExtra.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(RepeatingTaskExtra::class.java.classLoader)
    )

    /**
     * Supplies the repeat icon as this screen's menu drawable. The property type is nullable, but
     * this getter always returns a value.
     */
    @get:DrawableRes
    override val menuId: Int?
        get() = R.drawable.ic_menu_repeat_theme_24dp

    override fun createController() = RepeatingTaskFragment()

    /**
     * Writes the superclass data first, then the three ids and the extra. Null ids and a null
     * extra are written as nulls.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(taskId)
        parcel.writeString(bookmarkId)
        parcel.writeString(regularTaskId)
        parcel.writeParcelable(extra, 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RepeatingTaskScreen> {
        override fun createFromParcel(parcel: Parcel): RepeatingTaskScreen = RepeatingTaskScreen(parcel)

        override fun newArray(size: Int): Array<RepeatingTaskScreen?> = arrayOfNulls(size)
    }
}
