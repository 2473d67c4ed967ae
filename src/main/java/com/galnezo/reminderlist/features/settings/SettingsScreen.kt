/*
 * Describes the settings destination for the router. It creates a new SettingsFragment each time
 * its controller is requested, never intercepts back, and carries one expanded flag that survives
 * parceling as a single byte.
 */
package com.galnezo.reminderlist.features.settings

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class SettingsScreen(
    private val expanded: Boolean = false
) : Screen<SettingsFragment>() {

    override fun createController(): SettingsFragment {
        return SettingsFragment()
    }

    override fun shouldInterceptBack(): Boolean = false

    fun isExpanded(): Boolean = expanded


    /* Parcelable implementation */

    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // Stores expanded as 1 or 0; the parcel constructor reads any non-zero byte back as true.
        parcel.writeByte(if (expanded) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SettingsScreen> {

        override fun createFromParcel(parcel: Parcel): SettingsScreen {
            return SettingsScreen(parcel)
        }

        override fun newArray(size: Int): Array<SettingsScreen?> {
            return arrayOfNulls(size)
        }

    }
}
