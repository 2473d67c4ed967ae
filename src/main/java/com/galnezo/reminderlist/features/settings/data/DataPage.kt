/*
 * Opens the data export screen by creating an ExportDataFragment. It holds no fields, so the
 * Parcel constructor reads nothing and CREATOR just builds a fresh instance.
 */
package com.galnezo.reminderlist.features.settings.data

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

/**
 * The data export screen of the settings. It carries no state.
 */
class DataPage() : Screen<ExportDataFragment>() {

    override fun createController(): ExportDataFragment = ExportDataFragment()

    constructor(parcel: Parcel) : this()

    companion object CREATOR : Parcelable.Creator<DataPage> {
        override fun createFromParcel(parcel: Parcel): DataPage = DataPage(parcel)
        override fun newArray(size: Int): Array<DataPage?> = arrayOfNulls(size)
    }
}
