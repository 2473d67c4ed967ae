package com.galnezo.reminderlist.features.user.account

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

/**
 * The signed-in account: profile, entitlement, change password and log out. Holds no fields.
 */
class AccountPage() : Screen<AccountPageFragment>() {

    constructor(parcel: Parcel) : this()

    override fun createController(): AccountPageFragment = AccountPageFragment()

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AccountPage> {
        override fun createFromParcel(parcel: Parcel): AccountPage = AccountPage(parcel)

        override fun newArray(size: Int): Array<AccountPage?> = arrayOfNulls(size)
    }
}
