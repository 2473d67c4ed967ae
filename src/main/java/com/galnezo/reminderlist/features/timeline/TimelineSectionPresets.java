/*
 * Builds four fixed section lists once, when the class first loads, and hands them out through
 * getters on the INSTANCE singleton. Each getter returns the same stored list on every call, so
 * all callers share one list object.
 */
package com.galnezo.reminderlist.features.timeline;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class TimelineSectionPresets {
    public static final TimelineSectionPresets INSTANCE = new TimelineSectionPresets();
    private static final List<TimelineSection> allSections;
    private static final List<TimelineSection> defaultSections;
    private static final List<TimelineSection> fallbackSections;
    private static final List<TimelineSection> compactSections;

    static {
        // Puts REPEATING_TASK and REMINDER right after TIME, an order that differs from
        // TimelineSection's declaration order.
        List listOf = CollectionsKt.listOf(new TimelineSection[]{TimelineSection.TIME, TimelineSection.REPEATING_TASK, TimelineSection.REMINDER, TimelineSection.PRIORITY, TimelineSection.PROGRESS, TimelineSection.BOARD});
        allSections = listOf;
        CollectionsKt.listOf(new TimelineSection[]{TimelineSection.TIME, TimelineSection.REPEATING_TASK, TimelineSection.REMINDER, TimelineSection.PRIORITY, TimelineSection.PROGRESS, TimelineSection.BOARD});
        // The fallback and default lists both hold TIME alone, but they are built by separate
        // calls.
        fallbackSections = CollectionsKt.listOf(TimelineSection.TIME);
        defaultSections = CollectionsKt.listOf(TimelineSection.TIME);
        // Takes four of the six sections, leaving out REPEATING_TASK and BOARD.
        compactSections = CollectionsKt.listOf(new TimelineSection[]{TimelineSection.TIME, TimelineSection.REMINDER, TimelineSection.PRIORITY, TimelineSection.PROGRESS});
    }

    private TimelineSectionPresets() {
    }

    public final List<TimelineSection> getDefaultSections() {
        return defaultSections;
    }

    public final List<TimelineSection> getAllSections() {
        return allSections;
    }

    public final List<TimelineSection> getFallbackSections() {
        return fallbackSections;
    }

    public final List<TimelineSection> getCompactSections() {
        return compactSections;
    }
}
