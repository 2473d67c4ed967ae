/*
 * Sort choices, each holding a numeric code, a string id naming the sorted field and a string id
 * for the direction. Callers read these three values through the getters.
 */
package com.galnezo.reminderlist.features.note.unplanned;

import com.galnezo.reminderlist.R;

public enum SortOrder {
    /**
     * Each field appears twice, once per direction. Both constants share nameRes and differ only
     * in descriptionRes, so the name alone does not tell the two apart.
     */
    CREATED_DESC(0, R.string.list_sort_created, R.string.sort_new_old, "created_desc"),
    CREATED_ASC(1, R.string.list_sort_created, R.string.sort_old_new, "created_asc"),
    PRIORITY_DESC(2, R.string.list_sort_priority, R.string.sort_high_low, "priority_desc"),
    PRIORITY_ASC(3, R.string.list_sort_priority, R.string.sort_low_high, "priority_asc"),
    ALPHABET_ASC(5, R.string.list_sort_order_alphabet, R.string.sort_alphabetical_asc, "alphabet_asc"),
    ALPHABET_DESC(6, R.string.list_sort_order_alphabet, R.string.sort_alphabetical_desc, "alphabet_desc"),
    /**
     * The due-date pair reuses the same old/new direction strings as the creation-date pair.
     */
    DUE_DATE_ASC(7, R.string.generic_due_date, R.string.sort_old_new, "due_date_asc"),
    DUE_DATE_DESC(8, R.string.generic_due_date, R.string.sort_new_old, "due_date_desc");

    private final int descriptionRes;
    private final int nameRes;
    /**
     * sortCode is not the ordinal: the codes run 0 to 3, then 5 to 8. Look constants up by their
     * code, never by position.
     */
    private final int sortCode;

    SortOrder(int sortCode, int nameRes, int descriptionRes, String key) {
        this.sortCode = sortCode;
        this.nameRes = nameRes;
        this.descriptionRes = descriptionRes;
    }

    public final int getDescriptionRes() {
        return this.descriptionRes;
    }

    public final int getNameRes() {
        return this.nameRes;
    }

    public final int getSortCode() {
        return this.sortCode;
    }
}
