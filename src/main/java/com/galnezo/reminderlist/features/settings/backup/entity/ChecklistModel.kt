package com.galnezo.reminderlist.features.settings.backup.entity

/**
 * A checklist with its items, as backups carry it inside a note or bookmark.
 */
typealias ChecklistModel = com.galnezo.reminderlist.core.networking.model.ChecklistModel
