/*
 * A screen key with no fields of its own: it makes a TagListFragment as its controller, and its
 * parcel constructor reads nothing from the parcel.
 */
package com.galnezo.reminderlist.features.tags.select

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class TagListKey2() : Screen<TagListFragment>() {
    override fun createController(): TagListFragment {
        return TagListFragment()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TagListKey2> {
            override fun createFromParcel(parcel: Parcel): TagListKey2 {
                // Delegates to the parcel constructor, which ignores the parcel, so a restored key
                // is built the same way as a new one.
                return TagListKey2(parcel)
            }

            override fun newArray(size: Int): Array<TagListKey2?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(parcel: Parcel) : this()
}
