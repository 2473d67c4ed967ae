/*
 * Contract for storing bookmarks and tracking their server sync. It covers lookup, search, batches
 * not yet pushed or changed since sync, soft and hard delete, and recording pushed rows.
 */
package com.galnezo.reminderlist.core.db.dao;

import com.galnezo.reminderlist.core.db.entity.Bookmark;
import com.galnezo.reminderlist.core.db.entity.PushedBookmark;

import java.util.List;

public interface BookmarkDao {
    List<Bookmark> search(String search);
    List<Bookmark> getUnpushed(int limit);
    List<Bookmark> getPendingUpdates(int limit);

    long insert(Bookmark bookmark);
    int update(Bookmark bookmark);
    /**
     * Writes server id and sync times for bookmarks just pushed, returning rows changed.
     */
    int updateSynced(List<PushedBookmark> bookmarks);
    int markDeleted(String bookmarkId, long updatedAt);
    int deleteById(String id);
    Bookmark getById(String bookmarkId);
    List<Bookmark> getByTag(String tag);
    List<String> getIdsByServerIds(List<Integer> ids);

    List<Bookmark> getAll();

    int count();

    void clear();
}
