/*
 * Builds a string map from a sync item's timestamp, sync id (empty when null), type name and item
 * id. The schema version is taken from the type, not from the item.
 */
package com.galnezo.reminderlist.features.settings.backup.entity

fun SyncItem.toAppProperties(): HashMap<String, String> {
    val hashMap = HashMap<String, String>()
    hashMap["synced_at"] = getSyncTimestamp().toString()
    hashMap["sync_id"] = getSyncIdOrNull().orEmpty()
    hashMap["type"] = getType().typeName
    hashMap["item_id"] = getItemId()
    hashMap["schema_version"] = getType().version.toString()
    return hashMap
}
