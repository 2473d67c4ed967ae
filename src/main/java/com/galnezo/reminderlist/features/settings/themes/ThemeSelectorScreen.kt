/*
 * Routes to the theme picker for one group. It carries a group id and an optional preselected
 * theme id, and it saves both through a Parcel so the screen can be rebuilt.
 */
package com.galnezo.reminderlist.features.settings.themes

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class ThemeSelectorScreen(
    val groupId: Int,
    val themeId: Int?
) : Screen<ThemeSelectorFragment>() {

    override fun createController(): ThemeSelectorFragment = ThemeSelectorFragment()

    /**
     * Reads the fields in the order writeToParcel writes them; if that order changes on only one
     * side, the values get swapped.
     */
    constructor(parcel: Parcel) : this(
        groupId = parcel.readInt(),
        themeId = parcel.readValue(Int::class.java.classLoader) as? Int
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(groupId)
        // writeValue keeps a null themeId, and on reading, as? Int turns anything that is not an
        // Int back into null.
        parcel.writeValue(themeId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ThemeSelectorScreen> {
        override fun createFromParcel(parcel: Parcel): ThemeSelectorScreen = ThemeSelectorScreen(parcel)
        override fun newArray(size: Int): Array<ThemeSelectorScreen?> = arrayOfNulls(size)
    }
}
