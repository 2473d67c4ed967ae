/*
 * Keeps a copy of device calendars, a visibility row per calendar, cached event instances and a
 * done status per instance. The concrete methods build replace and update steps out of the
 * abstract deletes, inserts and queries. Every one of them deletes or looks up first and writes
 * afterwards.
 */
package com.galnezo.reminderlist.core.db.dao;

import com.galnezo.reminderlist.core.db.entity.CalendarAccountEntity;
import com.galnezo.reminderlist.core.db.entity.CalendarAccountVisible;
import com.galnezo.reminderlist.core.db.entity.CalendarEventInstanceEntity;
import com.galnezo.reminderlist.core.db.entity.CalendarEventInstanceStatus;

import java.util.Collections;
import java.util.List;

/**
 * The device calendars and event instances copied into the app, and the done state of instances.
 * The replace and update methods are run in one transaction by the implementation.
 */
public abstract class BaseCalendarDao {
    public abstract void deleteAccountVisible(long id);

    public abstract void deleteAllAccounts();

    public abstract void deleteAllInstances();

    public abstract void deleteStatusBefore(long time);

    public abstract List<CalendarAccountEntity> getAllAccounts();

    public abstract List<CalendarAccountVisible> getAllAccountVisibles();

    public abstract CalendarEventInstanceEntity getInstanceById(long id);

    public abstract List<CalendarEventInstanceEntity> getInstancesInRange(List<Long> calendarIds, long start, long end);

    public abstract List<CalendarEventInstanceStatus> getStatusesByInstances(List<Long> instanceIds, long since);

    public abstract void insertAccountVisible(CalendarAccountVisible calendarAccountVisible);

    public abstract void insertAccounts(List<CalendarAccountEntity> accounts);

    public abstract void insertInstances(List<CalendarEventInstanceEntity> instances);

    public abstract long insertStatus(CalendarEventInstanceStatus status);

    public abstract int updateStatus(CalendarEventInstanceStatus status);

    /**
     * The delete runs before the insert so that the new rows are not wiped. An empty list leaves
     * the table empty.
     */
    public void replaceAccounts(List<CalendarAccountEntity> accounts) {
        deleteAllAccounts();
        insertAccounts(accounts);
    }

    public void replaceInstances(List<CalendarEventInstanceEntity> instances) {
        deleteAllInstances();
        insertInstances(instances);
    }

    /**
     * Deleting first means that a calendar ends with exactly one visibility row, whether it had
     * one before or not.
     */
    public void updateAccountVisible(long calendarId, int visible) {
        deleteAccountVisible(calendarId);
        insertAccountVisible(new CalendarAccountVisible(calendarId, visible));
    }

    /**
     * Overwrites the stored status of the same instance, or adds one when it has none.
     */
    public void replaceStatus(CalendarEventInstanceStatus status) {
        List<CalendarEventInstanceStatus> stored = getStatusesByInstances(
                Collections.singletonList(status.getInstanceId()), status.getEventStartsAt());
        // No stored status for this instance means a plain insert.
        if (stored.isEmpty()) {
            insertStatus(status);
        } else {
            // Only the first match is used. The rebuilt status reuses its id, so the stored record
            // is overwritten instead of a second record being added beside it.
            CalendarEventInstanceStatus current = stored.get(0);
            updateStatus(new CalendarEventInstanceStatus(current.getId(), status.getInstanceId(), status.getEventId(),
                    status.getCalendarId(), status.getStatus(), status.getEventStartsAt(), status.getUpdatedAt()));
        }
    }
}
