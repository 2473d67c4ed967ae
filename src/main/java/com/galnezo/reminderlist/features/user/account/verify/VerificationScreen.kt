/*
 * Router screen that opens a VerificationFragment for one account action and keeps that action in
 * a Parcel as its integer code.
 */
package com.galnezo.reminderlist.features.user.account.verify

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen
import com.galnezo.reminderlist.features.user.account.AccountAction
import com.galnezo.reminderlist.features.user.account.fromCode

class VerificationScreen(
    val action: AccountAction
) : Screen<VerificationFragment>() {

    constructor(parcel: Parcel) : this(fromCode(parcel.readInt())) {

    }

    override fun createController(): VerificationFragment {
        return VerificationFragment()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // Only the action's code is written; when the parcel is read back, fromCode rebuilds the
        // action from it.
        parcel.writeInt(action.code)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable needs this CREATOR to rebuild screens from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<VerificationScreen> {
        override fun createFromParcel(parcel: Parcel): VerificationScreen {
            return VerificationScreen(parcel)
        }

        override fun newArray(size: Int): Array<VerificationScreen?> {
            return arrayOfNulls(size)
        }
    }
}
