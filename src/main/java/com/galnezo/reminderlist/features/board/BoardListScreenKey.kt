/*
 * Describes the screen that hosts a new BoardScreenFragment, optionally aimed at one board id.
 * writeToParcel adds boardId after the parent's data, and CREATOR rebuilds a key through the
 * Parcel constructor, which reads boardId with readValue.
 */
package com.galnezo.reminderlist.features.board

import android.os.Parcel
import android.os.Parcelable
import com.galnezo.reminderlist.core.FragmentDescriptor

class BoardListScreenKey
@JvmOverloads constructor(
    /**
     * Optional board id to open on this screen.
     */
    val boardId: String? = null
) : FragmentDescriptor<BoardScreenFragment>() {

    override fun createController() = BoardScreenFragment()

    override fun getLaunchFlags() = 48

    override fun shouldInterceptBack() = true

    override fun blocksRootReturn(): Boolean {
        return false
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeValue(boardId)
    }

    // A value that is not a String, including null, gives a key with no board id.
    constructor(parcel: Parcel) : this(
            parcel.readValue(String::class.java.classLoader) as? String)

    companion object CREATOR : Parcelable.Creator<BoardListScreenKey> {
        override fun createFromParcel(parcel: Parcel): BoardListScreenKey {
            return BoardListScreenKey(parcel)
        }

        override fun newArray(size: Int): Array<BoardListScreenKey?> {
            return arrayOfNulls(size)
        }
    }
}
