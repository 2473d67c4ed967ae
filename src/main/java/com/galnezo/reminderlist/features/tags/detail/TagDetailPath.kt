/*
 * Describes the edit screen for one tag. It holds the tag id and a back flag, builds a
 * TagDetailFragment, and round-trips both values through a Parcel.
 */
package com.galnezo.reminderlist.features.tags.detail

import android.os.Parcel
import android.os.Parcelable
import com.galnezo.reminderlist.R
import app.router.Screen

class TagDetailPath(
    val tagId: String,
    val backEnabled: Boolean = true
) : Screen<TagDetailFragment>() {

    /**
     * Reads fields in the order writeToParcel writes them; a null id becomes empty, which the
     * fragment handles by popping the screen.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readByte() == 1.toByte())

    override fun createController(): TagDetailFragment {
        return TagDetailFragment()
    }

    override val menuId: Int
        get() = R.drawable.ic_menu_tag_theme_24dp

    /**
     * Gives each tag its own name; for example, id 42 yields "tag_42".
     */
    override fun getClassName(): String {
        return "tag_$tagId"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(tagId)
        dest.writeByte(if (backEnabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TagDetailPath> {
        override fun createFromParcel(parcel: Parcel): TagDetailPath {
            return TagDetailPath(parcel)
        }

        override fun newArray(size: Int): Array<TagDetailPath?> {
            return arrayOfNulls(size)
        }
    }
}
