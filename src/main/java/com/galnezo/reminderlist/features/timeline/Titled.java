/*
 * Anything that exposes its set of MiniTag tags.
 */
package com.galnezo.reminderlist.features.timeline;

import com.galnezo.reminderlist.core.db.entity.MiniTag;

import java.util.Set;

public interface Titled {
    Set<MiniTag> getTags();
}
