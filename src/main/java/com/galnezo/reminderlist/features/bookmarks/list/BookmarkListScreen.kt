/*
 * Describes the navigation screen that creates BookmarkListFragment and carries an optional
 * date-time and search query, which the fragment puts into a note opened from a bookmark.
 * writeToParcel appends both after the base state, and the parcel constructor reads them back as a
 * Long of epoch seconds followed by a String.
 */
package com.galnezo.reminderlist.features.bookmarks.list

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen
import app.theme.emptyAsNull
import com.galnezo.reminderlist.util.epochSecondsOrNull
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoField

class BookmarkListScreen(val dateTime: ZonedDateTime?, val query: String? = null) : Screen<BookmarkListFragment>() {

    // A stored zero stands for a missing date and an empty string for a missing query
    constructor(parcel: Parcel) : this(
        parcel.readLong().epochSecondsOrNull?.let { ZonedDateTime.now().with(ChronoField.INSTANT_SECONDS, it.toLong()) },
        parcel.readString()?.emptyAsNull()
    )

    override fun createController(): BookmarkListFragment {
        return BookmarkListFragment()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Only whole epoch seconds are stored, so when the value is read back its zone and
        // nanoseconds come from ZonedDateTime.now() rather than from the original value.
        dest.writeLong(dateTime?.toEpochSecond() ?: 0L)
        dest.writeString(query ?: "")
    }

    /**
     * Parcelable uses this CREATOR to rebuild screens, and it delegates to the parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<BookmarkListScreen> {
        override fun createFromParcel(source: Parcel): BookmarkListScreen {
            return BookmarkListScreen(source)
        }

        override fun newArray(size: Int): Array<BookmarkListScreen?> {
            return arrayOfNulls(size)
        }
    }
}
