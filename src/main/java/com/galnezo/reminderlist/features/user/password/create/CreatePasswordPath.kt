package com.galnezo.reminderlist.features.user.password.create

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

/**
 * The new-password form, opened with the token of a verified PIN; [changePassword] is true when a
 * signed-in account changes its password, false after a reset.
 */
class CreatePasswordPath(
    val token: String,
    val changePassword: Boolean
) : Screen<CreatePasswordFragment>() {

    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readInt() == 1)

    override fun createController(): CreatePasswordFragment = CreatePasswordFragment()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(token)
        parcel.writeInt(if (changePassword) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<CreatePasswordPath> {
        override fun createFromParcel(parcel: Parcel): CreatePasswordPath = CreatePasswordPath(parcel)

        override fun newArray(size: Int): Array<CreatePasswordPath?> = arrayOfNulls(size)
    }
}
