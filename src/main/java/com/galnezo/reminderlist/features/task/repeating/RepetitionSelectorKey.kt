/*
 * Navigation key for the task repetition selector screen, carrying the recurrence being edited:
 * mode, metadata, start date and an optional end. The screen's choices come back through
 * applyState, which overwrites the mutable fields in place. The key is Parcelable, so
 * writeToParcel and the Parcel constructor must keep the same field order. CREATOR links the
 * Android framework to that constructor.
 */
package com.galnezo.reminderlist.features.task.repeating

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen
import com.galnezo.reminderlist.features.reminders.Recurrence
import com.galnezo.reminderlist.features.reminders.ReminderMetadata
import com.galnezo.reminderlist.features.reminders.datefields.RepetitionState
import com.galnezo.reminderlist.features.reminders.parseRepeatMode
import com.galnezo.reminderlist.util.parseEpochOrNull
import com.galnezo.reminderlist.util.toDateTime
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

class RepetitionSelectorKey(
    var mode: Recurrence,
    var metadata: ReminderMetadata,
    var startTime: LocalDate,
    var endTimestamp: ZonedDateTime?,
) : Screen<TaskRepetitionSelectorFragment>() {

    /**
     * Returns a new fragment instance on each call.
     */
    override fun createController(): TaskRepetitionSelectorFragment = TaskRepetitionSelectorFragment()

    /**
     * Copies all four fields from state, so a later writeToParcel saves the latest selection.
     * state.endTime may be null.
     */
    fun applyState(state: RepetitionState) {
        mode = state.mode
        metadata = state.metadata
        startTime = state.startTime
        endTimestamp = state.endTime
    }

    /**
     * Reads in the exact order writeToParcel writes. A missing mode falls back to WEEKLY, missing
     * metadata to the default, and a start value rejected by parseEpochOrNull to LocalDate.now().
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()?.let { parseRepeatMode(it) } ?: Recurrence.WEEKLY,
        parcel.readString()?.let { ReminderMetadata.fromJson(it) } ?: ReminderMetadata.defaultFor(),
        parcel.readLong().parseEpochOrNull()?.let { LocalDate.ofEpochDay(it) } ?: LocalDate.now(),
        parcel.readLong().parseEpochOrNull()?.toDateTime(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(mode.label)
            writeString(metadata.toJson())
            // Start is stored as a day count and read back with LocalDate.ofEpochDay. For example,
            // 1970-01-11 writes 10.
            writeLong(startTime.toEpochDay())
            // 0 stands for a missing end timestamp
            writeLong(endTimestamp?.toEpochSecond() ?: 0L)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RepetitionSelectorKey> =
            object : Parcelable.Creator<RepetitionSelectorKey> {
                override fun createFromParcel(parcel: Parcel) = RepetitionSelectorKey(parcel)

                override fun newArray(size: Int) = arrayOfNulls<RepetitionSelectorKey>(size)
            }
    }
}
