/*
 * Router entry for the reset screen. It carries no arguments, so the Parcel constructor reads
 * nothing and CREATOR just builds a fresh instance, whose controller is a new
 * ResetPasswordFragment.
 */
package com.galnezo.reminderlist.features.user.password.reset

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class ResetPasswordScreen() : Screen<ResetPasswordFragment>() {

    constructor(parcel: Parcel) : this()

    override fun createController(): ResetPasswordFragment = ResetPasswordFragment()

    companion object CREATOR : Parcelable.Creator<ResetPasswordScreen> {
        override fun createFromParcel(parcel: Parcel): ResetPasswordScreen = ResetPasswordScreen(parcel)

        override fun newArray(size: Int): Array<ResetPasswordScreen?> = arrayOfNulls(size)
    }
}
