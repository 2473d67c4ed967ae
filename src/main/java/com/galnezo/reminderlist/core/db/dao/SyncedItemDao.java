package com.galnezo.reminderlist.core.db.dao;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.galnezo.reminderlist.core.db.entity.SyncedItem;

import java.util.List;

/**
 * Reads the server id and sync time of the rows a query selects.
 */
public abstract class SyncedItemDao {
    public abstract List<SyncedItem> querySyncedItems(SimpleSQLiteQuery query);
}
