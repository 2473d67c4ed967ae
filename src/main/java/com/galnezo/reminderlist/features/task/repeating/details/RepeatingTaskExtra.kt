/*
 * Holds one optional flag that travels with the repeating-task screen and is written to a Parcel
 * as a single byte.
 */
package com.galnezo.reminderlist.features.task.repeating.details

import android.os.Parcel
import android.os.Parcelable

data class RepeatingTaskExtra(
        val setBookmarkImportedResult: Boolean = false
) : Parcelable {

    /**
     * Reads the single byte that writeToParcel writes. Any nonzero byte reads as true, and zero
     * reads as false.
     */
    constructor(parcel: Parcel) : this(parcel.readByte() != 0.toByte())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (setBookmarkImportedResult) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * A read-only alias that returns the same value as setBookmarkImportedResult.
     */
    val bookmarkImportedResult: Boolean
        get() = setBookmarkImportedResult

    companion object CREATOR : Parcelable.Creator<RepeatingTaskExtra> {
        override fun createFromParcel(parcel: Parcel): RepeatingTaskExtra = RepeatingTaskExtra(parcel)

        override fun newArray(size: Int): Array<RepeatingTaskExtra?> = arrayOfNulls(size)
    }
}
