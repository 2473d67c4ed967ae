package com.galnezo.reminderlist.core.db.dao;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.galnezo.reminderlist.core.db.ReflogDb;

/**
 * Counts over the whole database.
 */
public abstract class ReflogDaoBase {
    public ReflogDaoBase(ReflogDb db) {
    }

    public abstract int count(SimpleSQLiteQuery query);

    /**
     * Items that were changed here and have not reached the server yet: never pushed, or updated
     * after their last sync.
     */
    public int countUnpushed() {
        int total = 0;
        for (String table : new String[]{"note", "tags", "bookmark", "reminder", "repeating_task", "board_list", "checklist"}) {
            total += count(new SimpleSQLiteQuery("SELECT COUNT(*) FROM " + table
                    + " WHERE server_id IS NULL OR synced_at IS NULL OR updated_at > synced_at"));
        }
        return total;
    }
}
