/*
 * Reads a ColorStateList attribute, using AppCompatResources when the attribute holds a resource
 * id and the TypedArray's own lookup otherwise.
 */
package com.galnezo.reminderlist.widgets.topsheet

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import androidx.appcompat.content.res.AppCompatResources

internal object TopSheetColors {
    fun resolveColorStateList(
        context: Context,
        typedArray: TypedArray,
        index: Int
    ): ColorStateList? {
        if (typedArray.hasValue(index)) {
            // Raw colour values have no resource id, so they reach the fallback, which may return
            // null.
            val colorRes = typedArray.getResourceId(index, 0)
            if (colorRes != 0) {
                val appCompatValue = AppCompatResources.getColorStateList(context, colorRes)
                if (appCompatValue != null) {
                    return appCompatValue
                }
            }
        }
        return typedArray.getColorStateList(index)
    }

}
