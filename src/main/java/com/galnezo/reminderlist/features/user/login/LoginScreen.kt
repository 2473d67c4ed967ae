package com.galnezo.reminderlist.features.user.login

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

/**
 * The first sync of an existing account, shown right after it logs in.
 */
class LoginScreen() : Screen<LoginSyncFragment>() {

    constructor(parcel: Parcel) : this()

    override fun createController(): LoginSyncFragment = LoginSyncFragment()

    companion object CREATOR : Parcelable.Creator<LoginScreen> {
        override fun createFromParcel(parcel: Parcel): LoginScreen = LoginScreen(parcel)

        override fun newArray(size: Int): Array<LoginScreen?> = arrayOfNulls(size)
    }
}
