/*
 * Describes the timeline destination for navigation. It creates a new TimelineFragment each time,
 * intercepts back, blocks root return, colours the navigation bar with the theme's colorPrimary
 * and reports launch flags of 32.
 */
package com.galnezo.reminderlist.features.timeline

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.theme.resolveColor
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.FragmentDescriptor

class TimelineScreen() : FragmentDescriptor<TimelineFragment>() {

    /**
     * Reads nothing from the parcel, so CREATOR always restores a default instance.
     */
    constructor(parcel: Parcel) : this()

    override fun shouldInterceptBack(): Boolean = true

    override fun createController(): TimelineFragment {
        return TimelineFragment()
    }

    override fun getNavigationBarColor(context: Context) = context.resolveColor(R.attr.colorPrimary)

    override fun getLaunchFlags() = 32

    override fun blocksRootReturn(): Boolean {
        return true
    }

    companion object CREATOR : Parcelable.Creator<TimelineScreen> {
        override fun createFromParcel(parcel: Parcel): TimelineScreen {
            return TimelineScreen(parcel)
        }

        override fun newArray(size: Int): Array<TimelineScreen?> {
            return arrayOfNulls(size)
        }
    }
}
