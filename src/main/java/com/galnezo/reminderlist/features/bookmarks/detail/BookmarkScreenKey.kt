/*
 * A navigation key for the bookmark screen, with the bookmark menu icon. Each call to
 * createController builds a new BookmarkFragment. The key can be written to and rebuilt from a
 * Parcel through CREATOR.
 */
package com.galnezo.reminderlist.features.bookmarks.detail

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen
import com.galnezo.reminderlist.R

class BookmarkScreenKey(val title: String? = null, val state: BookmarkArgs? = null) : Screen<BookmarkFragment>() {

    override val menuId: Int?
        get() = R.drawable.ic_menu_bookmark_border_theme_24dp

    override fun createController(): BookmarkFragment {
        return BookmarkFragment()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // writeValue is used so a null title can be written and read back.
        parcel.writeValue(title)
    }

    /**
     * The Parcelable.Creator that Android uses to rebuild keys from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<BookmarkScreenKey> {
        override fun createFromParcel(parcel: Parcel): BookmarkScreenKey {
            return BookmarkScreenKey(parcel)
        }

        override fun newArray(size: Int): Array<BookmarkScreenKey?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the title back with readValue. Any value that is not a String becomes null, and state
     * is left at its default.
     */
    constructor(parcel: Parcel) : this(parcel.readValue(String::class.java.classLoader) as? String)
}
