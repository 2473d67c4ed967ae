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
import k.b.a.f_2
import k.b.a.t

class RepetitionSelectorKey(
    var mode: Recurrence,
    var metadata: ReminderMetadata,
    var startTime: f_2,
    var endTimestamp: t?,
) : Screen<TaskRepetitionSelectorFragment>() {

    override fun createController(): TaskRepetitionSelectorFragment = TaskRepetitionSelectorFragment()

    /**
     * Overwrites all four fields from the selector state, so a later writeToParcel stores the
     * edited values.
     */
    fun applyState(state: RepetitionState) {
        mode = state.mode
        metadata = state.metadata
        startTime = state.startTime
        endTimestamp = state.endTime
    }

    /**
     * Reads in the exact order writeToParcel writes. A missing mode falls back to WEEKLY, missing
     * metadata to the default, and a start value rejected by parseEpochOrNull to f_2.c0().
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()?.let { parseRepeatMode(it) } ?: Recurrence.WEEKLY,
        parcel.readString()?.let { ReminderMetadata.parse(it) } ?: ReminderMetadata.createDefault(),
        parcel.readLong().parseEpochOrNull()?.let { f_2.g0(it) } ?: f_2.c0(),
        parcel.readLong().parseEpochOrNull()?.toDateTime(),
    )

    /**
     * Field order here must stay in step with the parcel constructor. Reordering silently mixes up
     * the values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(mode.label)
            writeString(metadata.serialize())
            writeLong(startTime.B())
            // 0 stands for a missing end timestamp
            writeLong(endTimestamp?.x() ?: 0L)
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
