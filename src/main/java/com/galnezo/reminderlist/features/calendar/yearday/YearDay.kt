/*
 * Holds one month and day pair and makes it Parcelable by writing and reading the two ints in a
 * fixed order.
 */
package com.galnezo.reminderlist.features.calendar.yearday

import android.os.Parcel
import android.os.Parcelable

data class YearDay(
        val month: Int,
        val day: Int
) : Parcelable {

    /**
     * Reads month and then day, the same order writeToParcel writes them, so the two sides must
     * change together.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(month)
        parcel.writeInt(day)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<YearDay> {
        override fun createFromParcel(parcel: Parcel): YearDay = YearDay(parcel)

        override fun newArray(size: Int): Array<YearDay?> = arrayOfNulls(size)
    }
}
