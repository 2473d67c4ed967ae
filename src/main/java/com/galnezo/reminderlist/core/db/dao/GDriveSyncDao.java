/*
 * Declares GDriveSync lookups by account name, drive id or several account names, a per-account
 * count, and insert and update.
 */
package com.galnezo.reminderlist.core.db.dao;

import com.galnezo.reminderlist.core.db.entity.GDriveSync;

import java.util.List;

public interface GDriveSyncDao {
    GDriveSync findByAccountName(String accountName);

    GDriveSync findByDriveId(String driveId);

    int countByAccount(String accountName);

    List<GDriveSync> findByAccounts(List<String> accountNames);

    long insertSync(GDriveSync entry);

    void updateSync(GDriveSync entry);
}
