/*
 * Router key that creates SplashScreenFragment; it holds no data, so the Parcel constructor and
 * CREATOR rebuild an empty key without reading the parcel.
 */
package com.galnezo.reminderlist.features.user.onboarding

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class SplashScreenKey() : Screen<SplashScreenFragment>() {

    constructor(parcel: Parcel) : this()

    override fun createController(): SplashScreenFragment {
        return SplashScreenFragment()
    }

    companion object CREATOR : Parcelable.Creator<SplashScreenKey> {
        override fun createFromParcel(parcel: Parcel) = SplashScreenKey(parcel)

        override fun newArray(size: Int) = arrayOfNulls<SplashScreenKey?>(size)
    }
}
