/*
 * Carries an optional title, description, two flags and a note type through a Parcel, so these
 * extras can travel in a Bundle or Intent.
 */
package com.galnezo.reminderlist.features.note

import android.os.Parcel
import android.os.Parcelable

data class NoteExtras(
    val title: String? = null,
    val description: String? = null,
    val showToastWhenSaved: Boolean = false,
    val setBookmarkImportedResult: Boolean = false,
    val type: NoteType? = null
) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Any nonzero byte reads back
     * as true, and a null or non-Int serializable gives a null type.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        (parcel.readSerializable() as? Int)?.intToItemType()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(description)
        dest.writeByte((if (showToastWhenSaved) 1 else 0).toByte())
        dest.writeByte((if (setBookmarkImportedResult) 1 else 0).toByte())
        // the type travels as its int code
        dest.writeSerializable(type?.typeToDbInt())
    }

    override fun describeContents(): Int = 0

    /**
     * Parcel rebuilds instances through this CREATOR, which delegates to the Parcel constructor
     * above.
     */
    companion object CREATOR : Parcelable.Creator<NoteExtras> {
        override fun createFromParcel(parcel: Parcel): NoteExtras = NoteExtras(parcel)

        override fun newArray(size: Int): Array<NoteExtras?> = arrayOfNulls(size)
    }
}
