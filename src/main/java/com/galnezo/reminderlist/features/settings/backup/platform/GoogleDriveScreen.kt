package com.galnezo.reminderlist.features.settings.backup.platform

import android.os.Parcel
import android.os.Parcelable
import app.router.i_2

/**
 * Router screen for Drive backup. It carries no state, so each h() call builds a new fragment.
 */
class GoogleDriveScreen() : i_2<GoogleDriveFragment>() {
    override fun h(): GoogleDriveFragment {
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
