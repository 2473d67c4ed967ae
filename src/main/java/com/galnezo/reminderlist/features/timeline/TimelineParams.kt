/*
 * Groups the flags that switch optional timeline parts on; every flag defaults to false.
 */
package com.galnezo.reminderlist.features.timeline

data class TimelineParams(val addTodayItem: Boolean = false,
                          val addTaskToday: Boolean = false,
                          val addEmptyState: Boolean = false,
                          val shortDate: Boolean = false,
                          val metadataString: Boolean = false)
