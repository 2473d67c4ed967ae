/*
 * Router key for the showcase screen, where createController returns a new ShowcaseScreenFragment.
 * The key has no fields of its own. writeToParcel writes only what the superclass writes, and the
 * Parcel constructor reads nothing back, so every restored key is equivalent.
 */
package com.galnezo.reminderlist.features.purchases.showcase

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class ShowcaseScreenKey() : Screen<ShowcaseScreenFragment>() {
    override fun createController(): ShowcaseScreenFragment = ShowcaseScreenFragment()

    constructor(parcel: Parcel) : this() {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShowcaseScreenKey> = object : Parcelable.Creator<ShowcaseScreenKey> {
            override fun createFromParcel(parcel: Parcel): ShowcaseScreenKey? = ShowcaseScreenKey(parcel)

            override fun newArray(size: Int): Array<ShowcaseScreenKey?>? = arrayOfNulls(size)
        }
    }
}
