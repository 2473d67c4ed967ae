/*
 * Limits a MaterialDatePicker to days whose UTC millisecond value lies from startMillis inclusive
 * up to endMillis exclusive, and can be written to and read back from a Parcel together with the
 * picker's constraints.
 */
package com.galnezo.reminderlist.widgets.pickers

import android.os.Parcel
import android.os.Parcelable
import com.google.android.material.datepicker.CalendarConstraints

class DateRange(private val startMillis: Long, private val endMillis: Long) : CalendarConstraints.DateValidator {
    override fun isValid(date: Long): Boolean {
        return date >= startMillis && date < endMillis
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(startMillis)
        parcel.writeLong(endMillis)
    }

    companion object CREATOR : Parcelable.Creator<DateRange> {
        override fun createFromParcel(parcel: Parcel): DateRange {
            return DateRange(parcel)
        }

        override fun newArray(size: Int): Array<DateRange?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the two longs in the order that writeToParcel writes them: start, then end.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong()
    )
}
