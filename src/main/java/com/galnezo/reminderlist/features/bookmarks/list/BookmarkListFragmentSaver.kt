/*
 * A stateless router screen like BookmarkListFragmentHolder: createController builds a new
 * BookmarkListFragment each time, and the CREATOR restores an empty instance or a null-filled
 * array.
 */
package com.galnezo.reminderlist.features.bookmarks.list

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class BookmarkListFragmentSaver() : Screen<BookmarkListFragment>() {

    // The screen carries no state, so nothing is read from the parcel
    constructor(parcel: Parcel) : this()

    override fun createController(): BookmarkListFragment {
        return BookmarkListFragment()
    }

    companion object CREATOR : Parcelable.Creator<BookmarkListFragmentSaver> {
        override fun createFromParcel(parcel: Parcel): BookmarkListFragmentSaver {
            return BookmarkListFragmentSaver(parcel)
        }

        override fun newArray(size: Int): Array<BookmarkListFragmentSaver?> {
            return arrayOfNulls(size)
        }
    }

}
