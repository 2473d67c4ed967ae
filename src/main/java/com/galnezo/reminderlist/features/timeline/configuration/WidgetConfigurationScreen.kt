/*
 * Route that opens the configuration fragment for one specific widget, with widgetId required and
 * carried through parcelling.
 */
package com.galnezo.reminderlist.features.timeline.configuration

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class WidgetConfigurationScreen(val widgetId: Int) : Screen<ConfigurationFragment>(){
    override fun createController(): ConfigurationFragment = ConfigurationFragment()

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // The parcel constructor restores widgetId with a single readInt.
        parcel.writeInt(widgetId)
    }

    constructor(parcel: Parcel) : this(parcel.readInt()) {
    }

    companion object CREATOR : Parcelable.Creator<WidgetConfigurationScreen> {
        /**
         * Recreates the screen from a Parcel, so a restored screen keeps its widget id.
         */
        override fun createFromParcel(parcel: Parcel) = WidgetConfigurationScreen(parcel)
        override fun newArray(size: Int) = arrayOfNulls<WidgetConfigurationScreen>(size)
    }
}
