/*
 * Navigation route for the pin screen that carries a token and creates a VerifyPinFragment as its
 * controller. It is Parcelable, so the token is written after the superclass data and read back
 * through CREATOR.
 */
package com.galnezo.reminderlist.features.user.password.verify

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class VerifyPinPath(
    val token: String
) : Screen<VerifyPinFragment>() {

    /**
     * A null string read from the parcel falls back to an empty token.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "")

    override fun createController(): VerifyPinFragment {
        return VerifyPinFragment()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(token)
    }

    companion object CREATOR : Parcelable.Creator<VerifyPinPath> {
        override fun createFromParcel(parcel: Parcel): VerifyPinPath {
            return VerifyPinPath(parcel)
        }

        override fun newArray(size: Int): Array<VerifyPinPath?> {
            return arrayOfNulls(size)
        }
    }
}
