/*
 * Router screen for the notification customization page that builds a new
 * CustomizeNotificationsFragment each time. It carries no state, so the Parcel constructor reads
 * nothing and CREATOR only recreates an empty screen.
 */
package com.galnezo.reminderlist.features.settings.notifications

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class CustomizeNotificationsScreen() : Screen<CustomizeNotificationsFragment>() {
    override fun createController() = CustomizeNotificationsFragment()

    constructor(parcel: Parcel) : this()

    companion object CREATOR : Parcelable.Creator<CustomizeNotificationsScreen> {
        override fun createFromParcel(parcel: Parcel): CustomizeNotificationsScreen {
            return CustomizeNotificationsScreen(parcel)
        }
        override fun newArray(size: Int): Array<CustomizeNotificationsScreen?> {
            return arrayOfNulls(size)
        }
    }
}
