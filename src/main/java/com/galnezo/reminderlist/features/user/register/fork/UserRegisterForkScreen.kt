/*
 * Router entry that creates UserRegisterForkFragment. It has no fields of its own, so
 * writeToParcel adds nothing beyond the base Screen data. CREATOR restores the screen by building
 * a new instance through the Parcel constructor.
 */
package com.galnezo.reminderlist.features.user.register.fork

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

/**
 * Router entry for the account fork screen, wrapping [UserRegisterForkFragment] in a [Screen].
 */
class UserRegisterForkScreen() : Screen<UserRegisterForkFragment>() {
    override fun createController(): UserRegisterForkFragment {
        return UserRegisterForkFragment()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    /**
     * Reads nothing from the parcel; it only calls the empty primary constructor.
     */
    constructor(parcel: Parcel) : this()

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserRegisterForkScreen> {
        override fun createFromParcel(parcel: Parcel): UserRegisterForkScreen {
            return UserRegisterForkScreen(parcel)
        }

        override fun newArray(size: Int): Array<UserRegisterForkScreen?> {
            return arrayOfNulls(size)
        }
    }
}
