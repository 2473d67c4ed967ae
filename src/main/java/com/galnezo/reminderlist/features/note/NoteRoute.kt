/*
 * Navigation screen for the note editor. It holds an optional note id, body, title, timestamp and
 * extras, builds a NoteFragment as its controller, and derives a path key from the id, extra type
 * and timestamp. It also round-trips through a Parcel, writing and reading the fields in one fixed
 * order with the timestamp stored as epoch seconds.
 */
package com.galnezo.reminderlist.features.note

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import app.router.PathEntry
import app.router.Screen
import com.galnezo.reminderlist.core.path.PathKind
import com.galnezo.reminderlist.util.toNullableSeconds
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoField

@SuppressLint("ParcelCreator")
class NoteRoute(
    val noteId: String? = null,
    val body: String? = null,
    val title: String? = null,
    val timestamp: ZonedDateTime? = null,
    val extra: NoteExtras? = null,
    private val tag: String? = null
) : Screen<NoteFragment>() {

    /**
     * Fields must be read in exactly the order writeToParcel writes them. The instant is rebuilt
     * onto ZonedDateTime.now(), so it comes back in the current default zone, not the zone it was
     * created in.
     */
    constructor(parcel: Parcel) : this(
        noteId = parcel.readString(),
        body = parcel.readString(),
        title = parcel.readString(),
        timestamp = parcel.readLong().toNullableSeconds()?.let { ZonedDateTime.now().with(ChronoField.INSTANT_SECONDS, it.toLong()) },
        extra = parcel.readParcelable(NoteExtras::class.java.classLoader),
        tag = parcel.readString()
    )

    override fun createController(): NoteFragment = NoteFragment()

    /**
     * Only the id, extra type and timestamp go into the key; body, title and tag are left out.
     */
    override fun createRouteKey(): PathEntry {
        return PathEntry(PathKind.NOTE_PATH.path).also {
            it.putString("note_id", noteId)
            it.putInt("extra_type", extra?.type?.typeToDbInt())
            it.putLong("timestamp", timestamp?.toEpochSecond())
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(noteId)
        parcel.writeString(body)
        parcel.writeString(title)
        // A null timestamp is stored as 0 seconds.
        parcel.writeLong(timestamp?.toEpochSecond() ?: 0)
        parcel.writeParcelable(extra, 0)
        parcel.writeString(tag)
    }

    companion object CREATOR : Parcelable.Creator<NoteRoute> {
        override fun createFromParcel(parcel: Parcel): NoteRoute = NoteRoute(parcel)

        override fun newArray(size: Int): Array<NoteRoute?> = arrayOfNulls(size)
    }
}
