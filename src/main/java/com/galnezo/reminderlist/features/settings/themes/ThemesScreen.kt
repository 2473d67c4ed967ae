/*
 * Route to the themes settings screen. It has no arguments, so the parcel constructor reads
 * nothing and each route builds a new ThemesFragment.
 */
package com.galnezo.reminderlist.features.settings.themes

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class ThemesScreen() : Screen<ThemesFragment>() {

    override fun createController(): ThemesFragment = ThemesFragment()

    constructor(parcel: Parcel) : this()

    companion object CREATOR : Parcelable.Creator<ThemesScreen> {
        override fun createFromParcel(parcel: Parcel): ThemesScreen = ThemesScreen(parcel)
        override fun newArray(size: Int): Array<ThemesScreen?> = arrayOfNulls(size)
    }
}
