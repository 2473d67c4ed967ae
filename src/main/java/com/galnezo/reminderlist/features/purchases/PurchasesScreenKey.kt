/*
 * Acts as a router Screen key that carries a list of add-ons and an enabled flag and can be saved
 * to and restored from a Parcel. writeToParcel and the Parcel constructor must keep the same
 * order: first the string list of add-on keys, then one byte for the flag.
 */
package com.galnezo.reminderlist.features.purchases

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class PurchasesScreenKey(
    addOns: List<AddOn>,
    enabled: Boolean
) : Screen<PurchasesListFragment>() {
    val addOns: List<AddOn>
    private val enabled: Boolean

    override fun createController(): PurchasesListFragment {
        return PurchasesListFragment()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Add-ons are stored by key. On restore, AddOnParser.fromIds drops any key it does not
        // recognise, so the list can shrink.
        val ids: MutableList<String> = ArrayList<String>(addOns.size)
        for (addOn in addOns) {
            ids.add(addOn.key)
        }
        dest.writeStringList(ids)
        // Written as 1 or 0, and any nonzero byte is read back as true.
        dest.writeByte((if (enabled) 1 else 0).toByte())
    }

    // Restore from Parcel
    constructor(parcel: Parcel) : this(
        addOns = AddOnParser.fromIds(parcel.createStringArrayList()!!),
        enabled = parcel.readByte() != 0.toByte()
    )

    companion object {
        // Use to restore from Parcel
        @JvmField val CREATOR: Parcelable.Creator<PurchasesScreenKey> =
            object : Parcelable.Creator<PurchasesScreenKey> {
                override fun createFromParcel(`in`: Parcel): PurchasesScreenKey {
                    return PurchasesScreenKey(`in`)
                }

                override fun newArray(size: Int): Array<PurchasesScreenKey?> {
                    return arrayOfNulls(size)
                }
            }
    }

    init {
        this.addOns = addOns
        this.enabled = enabled
    }
}
