/*
 * Router key for the login screen: it creates a UserLoginFragment and writes its screenType int to
 * the parcel after the base class's data.
 */
package com.galnezo.reminderlist.features.user.login

import android.annotation.SuppressLint
import android.os.Parcel
import app.router.Screen

@SuppressLint("ParcelCreator")
class UserLoginScreen private constructor(
    val screenType: Int
) : Screen<UserLoginFragment>() {

    /**
     * Each getter builds a new screen on every access; sign-in, default and sign-up carry types 0,
     * 1 and 2.
     */
    companion object Companion {

        val newSignIn: UserLoginScreen
            get() = UserLoginScreen(0)

        val newSignUp: UserLoginScreen
            get() = UserLoginScreen(2)

        val newDefault: UserLoginScreen
            get() = UserLoginScreen(1)
    }

    override fun createController(): UserLoginFragment {
        return UserLoginFragment()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // Written after the superclass fields, so a reader must consume the base data before this
        // int.
        parcel.writeInt(screenType)
    }

    override fun getLaunchFlags() = 32
}
