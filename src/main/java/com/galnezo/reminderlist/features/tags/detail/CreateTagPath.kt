/*
 * Describes the create-tag screen for the router. It builds a TagDetailFragment, carries an
 * optional starting title, and saves that title into a Parcel so the screen can be rebuilt.
 */
package com.galnezo.reminderlist.features.tags.detail

import android.os.Parcel
import android.os.Parcelable
import com.galnezo.reminderlist.R
import app.router.Screen

class CreateTagPath(
    val title: String = ""
) : Screen<TagDetailFragment>() {

    // Restores with the title written to the parcel.
    constructor(parcel: Parcel) : this(parcel.readString() ?: "")

    override fun createController(): TagDetailFragment {
        return TagDetailFragment()
    }

    override val menuId: Int
        get() = R.drawable.ic_menu_tag_theme_24dp

    /**
     * Appends the title after the base Screen's data; createFromParcel goes through the Parcel
     * constructor, which reads it back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreateTagPath> {
        override fun createFromParcel(parcel: Parcel): CreateTagPath {
            return CreateTagPath(parcel)
        }

        override fun newArray(size: Int): Array<CreateTagPath?> {
            return arrayOfNulls(size)
        }
    }
}
