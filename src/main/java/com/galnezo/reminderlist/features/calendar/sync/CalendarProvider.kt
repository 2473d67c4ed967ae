/*
 * Reads calendars and event instances from the Android Calendar content provider and maps each
 * cursor row into database entities. Both query methods use the application context and read
 * columns by their index in the projection array. Both close the cursor after the loop and return
 * an empty list when the resolver gives no cursor. Instance rows go through mapInstanceCursor,
 * which corrects all-day times, and then through a filter that drops and logs untitled rows that
 * are not private.
 */
package com.galnezo.reminderlist.features.calendar.sync

import android.content.Context
import android.database.Cursor
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Instances
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.db.entity.CalendarAccountEntity
import com.galnezo.reminderlist.core.db.entity.CalendarEventInstanceEntity
import com.galnezo.reminderlist.core.db.entity.isPrivate
import com.galnezo.reminderlist.database.getIntOrNull
import com.galnezo.reminderlist.database.getStringOrNull
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.zonedDateTimeFromInstant
import org.threeten.bp.DateTimeException
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime

class CalendarProvider(context: Context) {

    /**
     * The application context is kept rather than the passed one, so this object does not keep an
     * Activity alive.
     */
    private val appContext = context.applicationContext
    /**
     * Despite the name, this holds the app's dependencies object; it receives the onMessage and
     * onError reports below.
     */
    private val logger = ReflogApp.requireInstance().dependencies

    fun queryCalendarAccounts(): List<CalendarAccountEntity> {
        // The projection order fixes the column indexes read in the loop: 0 id, 1 account name, 2
        // display name, 3 owner, 4 color, 5 visible.
        val cursor = appContext.contentResolver.query(
            Calendars.CONTENT_URI,
            arrayOf(
                Calendars._ID,
                Calendars.ACCOUNT_NAME,
                Calendars.CALENDAR_DISPLAY_NAME,
                Calendars.OWNER_ACCOUNT,
                Calendars.CALENDAR_COLOR,
                Calendars.VISIBLE,
                Calendars.CALENDAR_ACCESS_LEVEL
            ),
            null, null, null)

        cursor?.let {
            val accounts = ArrayList<CalendarAccountEntity>()
            if (cursor.moveToFirst()) {
                do {
                    val id = cursor.getLong(0)
                    val name = cursor.getString(1)
                    val displayName = cursor.getString(2)
                    // The provider may give a null owner; it is stored as an empty string instead.
                    val owner = cursor.getStringOrNull(3) ?: ""
                    // The color int is written as eight uppercase hex digits in ARGB order, so
                    // 0xFF0000FF (-16776961) becomes "#FF0000FF"; a null color stays null.
                    val color = cursor.getIntOrNull(4)?.let { String.format("#%08X", it) }
                    // Visible is passed on as the raw int from the provider.
                    val visible = cursor.getInt(5)

                    val account = CalendarAccountEntity(
                        id, name, displayName, owner, color, visible)
                    accounts.add(account)

                } while (cursor.moveToNext())
            }
            cursor.close()
            return accounts
        } ?: return emptyList()
    }

    /**
     * Queries Android Calendar content provider for event specific instances
     * (single event of repeated event)
     */
    fun queryInstances(beginDate: Long, endDate: Long): List<CalendarEventInstanceEntity> {
        // Instances.query expands recurring events into single occurrences between beginDate and
        // endDate, both in epoch milliseconds. The projection order fixes the indexes 0 to 11 that
        // mapInstanceCursor reads.
        val cursor = Instances.query(
            appContext.contentResolver,
            arrayOf(
                Instances._ID,
                Instances.EVENT_ID,
                Instances.CALENDAR_ID,
                Instances.TITLE,
                Instances.BEGIN, // always UTC0
                Instances.END, // always UTC0
                Instances.EVENT_COLOR,
                Instances.START_MINUTE,
                Instances.END_MINUTE,
                Instances.EVENT_TIMEZONE,
                Instances.ACCESS_LEVEL,
                Instances.AVAILABILITY
            ),
            beginDate, endDate
        )

        // Taken once from the current system zone before the loop and passed to every row mapping.
        val offsetInMinutes = ZoneOffset.from(ZonedDateTime.now())

        cursor?.let {
            val instances = ArrayList<CalendarEventInstanceEntity>()
            if (cursor.moveToFirst()) {
                do {
                    try {
                        // The per-row try lets one bad row be logged and skipped while the loop
                        // moves on to the next.
                        val instance = mapInstanceCursor(cursor, offsetInMinutes)
                        // An untitled instance is kept only when it is private; any other untitled
                        // row is dropped and reported both as a message and as an error.
                        if (instance.title.isNotEmpty() || instance.isPrivate()) {
                            instances.add(instance)
                        } else {
                            logDebug {"instance is skipped: $instance"}
                            logger.onMessage("Calendar event instance title is empty")
                            logger.onError(RuntimeException("Calendar event instance title is empty"))
                        }
                    } catch (e: DateTimeException) {
                        logger.onError(e)
                    } catch (e: IllegalStateException) {
                        logger.onError(e)
                    }
                } while (cursor.moveToNext())
            }
            cursor.close()
            return instances
        } ?: return emptyList()
    }

    /**
     * Map instance cursor to [CalendarEventInstanceEntity]
     */
    private fun mapInstanceCursor(cursor: Cursor, offsetInMinutes: ZoneOffset): CalendarEventInstanceEntity {
        // Provider times are in milliseconds; dividing by 1000 gives epoch seconds and drops any
        // sub-second part.
        var actualStart = cursor.getLong(4) / 1000
        var actualEnd = cursor.getLong(5) / 1000

        // Start and end minute count minutes from local midnight, so 0 and 1440 mark an instance
        // that spans a whole day.
        val start = cursor.getInt(7).toLong()
        val end = cursor.getInt(8).toLong()

        if (start == 0L && end == 1440L) {
            // For all-day instances Calendar API stores local date and time as UTC timestamp.
            // To fix this instances timestamp needs to be corrected.
            val instanceTimezoneId = cursor.getStringOrNull(9)
            // A missing zone id falls back to UTC.
            val instanceTimeZone =
                ZoneId.of(instanceTimezoneId ?: "UTC")
            val zonedStart = actualStart.zonedDateTimeFromInstant(instanceTimeZone)
            val zonedEnd = actualEnd.zonedDateTimeFromInstant(instanceTimeZone)

            // Only startTime and endTime get the corrected values; actualStart and actualEnd below
            // keep the raw provider times.
            actualStart = zonedStart.toLocalDateTime().atZone(ZoneId.systemDefault()).toEpochSecond()
            // The local date-time read in the instance zone is re-anchored in the device zone. For
            // example, midnight UTC read in a UTC zone gives 00:00 local, and on a device at UTC+2
            // that 00:00 lies 7200 seconds earlier as an epoch second.
            actualEnd = zonedEnd.toLocalDateTime().atZone(ZoneId.systemDefault()).toEpochSecond()
        }

        // A null title becomes an empty string, which the caller's filter then checks. Description
        // is always empty, and color uses the same eight-digit hex format as calendars.
        return CalendarEventInstanceEntity(
            id = cursor.getLong(0),
            eventId = cursor.getLong(1),
            calendarId = cursor.getLong(2),
            title = cursor.getStringOrNull(3) ?: "",
            description = "",
            startTime = actualStart, // instance has actual (for UI) start/end date filled correctly
            endTime = actualEnd, // instance has actual (for UI) start/end date filled correctly
            actualStartTime = cursor.getLong(4) / 1000, // NOTE: this is actual UTC time
            actualEndTime = cursor.getLong(5) / 1000, // NOTE: this is actual UTC time
            color = cursor.getIntOrNull(6)?.let { String.format("#%08X", it) },
            access = cursor.getIntOrNull(10),
            availability = cursor.getIntOrNull(11)
        )
    }
}
