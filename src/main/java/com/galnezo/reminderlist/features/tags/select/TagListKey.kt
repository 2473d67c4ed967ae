/*
 * Navigation key that passes pre-selected tag id strings to a new TagListFragment. It can be
 * written to a Parcel and rebuilt from one through CREATOR.
 */
package com.galnezo.reminderlist.features.tags.select

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class TagListKey(
    val preSelectedTags: List<String>
) : Screen<TagListFragment>() {

    /**
     * The unchecked cast assumes that the Parcel holds a list of strings at this point.
     */
    constructor(parcel: Parcel) : this(
        parcel.readArrayList(String::class.java.classLoader) as List<String>
    )

    override fun createController() = TagListFragment()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // The id list goes after whatever the superclass writes.
        parcel.writeList(preSelectedTags)
    }

    companion object CREATOR : Parcelable.Creator<TagListKey> {
        override fun createFromParcel(parcel: Parcel): TagListKey = TagListKey(parcel)
        override fun newArray(size: Int): Array<TagListKey?> = arrayOfNulls(size)
    }

}
