package com.galnezo.reminderlist.features.settings.backup.platform

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

/**
 * Router screen for Drive backup. It carries no state, so each createController() call builds a new fragment.
 */
class GoogleDriveScreen() : Screen<GoogleDriveFragment>() {
    override fun createController(): GoogleDriveFragment {
        return GoogleDriveFragment()
    }

    /**
     * Nothing is read because nothing is written.
     */
    constructor(parcel: Parcel) : this() {
    }

    companion object CREATOR : Parcelable.Creator<GoogleDriveScreen> {
        override fun createFromParcel(parcel: Parcel): GoogleDriveScreen {
            return GoogleDriveScreen(parcel)
        }

        override fun newArray(size: Int): Array<GoogleDriveScreen?> {
            return arrayOfNulls(size)
        }
    }
}
