/*
 * Abstract base whose subclass supplies a raw count query and an id listing; clearCounts runs
 * count twice and discards both results.
 */
package com.galnezo.reminderlist.core.db.dao;

import java.util.List;

public abstract class SingleReminderDaoBase {
    public abstract int count(androidx.sqlite.db.SimpleSQLiteQuery query);

    public abstract List<String> getIds();

    public void clearCounts() {
        count(new androidx.sqlite.db.SimpleSQLiteQuery(""));
        count(new androidx.sqlite.db.SimpleSQLiteQuery(""));
    }
}
