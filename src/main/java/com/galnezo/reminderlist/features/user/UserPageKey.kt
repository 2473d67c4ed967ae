/*
 * Parcelable navigation descriptor for the user page: it creates a UserPageFragment, intercepts
 * back presses and does not block returning to the root.
 */
package com.galnezo.reminderlist.features.user

import android.os.Parcel
import android.os.Parcelable
import com.galnezo.reminderlist.core.FragmentDescriptor

class UserPageKey() : FragmentDescriptor<UserPageFragment>() {
    override fun blocksRootReturn() = false
    override fun createController() = UserPageFragment()
    override fun shouldInterceptBack() = true

    companion object CREATOR : Parcelable.Creator<UserPageKey> {
        override fun createFromParcel(parcel: Parcel) = UserPageKey(parcel)
        override fun newArray(size: Int) = arrayOfNulls<UserPageKey>(size)
    }

    /**
     * No fields are read, so every parcel restores an equivalent stateless key.
     */
    constructor(parcel: Parcel) : this()
}
