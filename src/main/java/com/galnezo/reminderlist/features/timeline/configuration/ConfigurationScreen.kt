/*
 * Route that opens the configuration fragment with an optional widget id. When parcelled, it
 * writes only the superclass data, and its parcel constructor calls the no-argument constructor.
 */
package com.galnezo.reminderlist.features.timeline.configuration

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class ConfigurationScreen(val widgetId: Int? = null) : Screen<ConfigurationFragment>(){
    var initialized = false

    /**
     * Each call creates a new fragment instance.
     */
    override fun createController(): ConfigurationFragment = ConfigurationFragment()

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) { super.writeToParcel(parcel, flags) }

    constructor(parcel: Parcel) : this() {
    }

    /**
     * Rebuilds screens from a Parcel through the parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<ConfigurationScreen> {
        override fun createFromParcel(parcel: Parcel) = ConfigurationScreen(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ConfigurationScreen>(size)
    }
}
