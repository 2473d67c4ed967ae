/*
 * Describes the timeline widget configuration screen as a parcelable fragment descriptor that
 * carries the widget id. It can be written into a Parcel and rebuilt through CREATOR, and it
 * produces a new TimelineWidgetConfigurationFragment each time createController is called.
 */
package com.galnezo.reminderlist.features.appwidgets.configure

import android.os.Parcel
import android.os.Parcelable
import com.galnezo.reminderlist.core.FragmentDescriptor

class TimelineWidgetConfigurationItem(val widgetId: Int) : FragmentDescriptor<TimelineWidgetConfigurationFragment>() {
    override fun blocksRootReturn(): Boolean
        = true

    constructor(parcel: Parcel) : this(parcel.readInt())

    override fun createController(): TimelineWidgetConfigurationFragment {
        return TimelineWidgetConfigurationFragment()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(widgetId)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static CREATOR field to rebuild parcelables, so the companion object must
     * keep this name.
     */
    companion object CREATOR : Parcelable.Creator<TimelineWidgetConfigurationItem> {
        override fun createFromParcel(parcel: Parcel): TimelineWidgetConfigurationItem {
            return TimelineWidgetConfigurationItem(parcel)
        }

        override fun newArray(size: Int): Array<TimelineWidgetConfigurationItem?> {
            return arrayOfNulls(size)
        }
    }
}
