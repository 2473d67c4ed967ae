package com.galnezo.reminderlist.features.user.register

import android.annotation.SuppressLint
import android.os.Parcel
import app.router.Screen
import com.galnezo.reminderlist.features.user.register.fork.UserRegisterForkScreen

/**
 * Provides Parcelable [Screen] entries that start registration and login in the shared router.
 *
 * The factory wraps [UserRegisterFragment] inside a [Screen]; [variant] tells which flow is shown.
 */
@SuppressLint("ParcelCreator")
class RegisterScreen private constructor(
    val variant: Int
) : Screen<UserRegisterFragment>() {
    override fun createController(): UserRegisterFragment {
        return UserRegisterFragment()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // variant is written after the base fields, so a reader must read it back in that same
        // order.
        parcel.writeInt(variant)
    }

    override fun getLaunchFlags(): Int {
        // A fixed launch-flag value that the router receives for this screen.
        return 32
    }

    companion object Factory {
        fun createRegisterScreen(): RegisterScreen {
            // Variant 0 selects registration; createLoginScreen uses 1.
            return RegisterScreen(0)
        }

        fun createLoginScreen(): RegisterScreen {
            return RegisterScreen(1)
        }

        fun createForkScreen(): UserRegisterForkScreen {
            return UserRegisterForkScreen()
        }
    }
}
