package com.galnezo.reminderlist.core.db.dao;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.galnezo.reminderlist.core.db.entity.SyncedItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the server id and sync time of the rows a query selects.
 */
public abstract class SyncedItemDao {
    public abstract List<SyncedItem> querySyncedItems(SimpleSQLiteQuery query);

    /**
     * server_id to synced_at of the rows of table (one of the synced tables) that hold these
     * server ids; a row never synced reads 0.
     */
    public Map<Integer, Double> findLocalIds(String table, List<Integer> serverIds) {
        Map<Integer, Double> result = new HashMap<>();
        if (serverIds.isEmpty()) return result;
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < serverIds.size(); i++) marks.append(i == 0 ? "?" : ",?");
        SimpleSQLiteQuery query = new SimpleSQLiteQuery("SELECT server_id, synced_at FROM " + table
                + " WHERE server_id IN (" + marks + ")", serverIds.toArray());
        for (SyncedItem item : querySyncedItems(query)) {
            result.put(item.getServerId(), item.getSyncedAt() == null ? 0.0 : item.getSyncedAt());
        }
        return result;
    }
}
