/*
 * Lists the ways notes in a list can be sorted; each constant carries a numeric index, a title
 * string resource, a direction label resource and a string key, all read through plain getters.
 */
package com.galnezo.reminderlist.features.board;

import com.galnezo.reminderlist.R;

/**
 * Sort orders for notes in a list, each with an index, title and label string
 * resources, and a string key.
 */
public enum ListSortOrder {
    /**
     * Indices run 0 to 8 in declaration order, so each equals the constant's ordinal; paired
     * orders share a title and differ only in label and key.
     */
    CREATED_DESC(0, R.string.list_sort_created, R.string.sort_new_old, "created_desc"),
    CREATED_ASC(1, R.string.list_sort_created, R.string.sort_old_new, "created_asc"),
    PRIORITY_DESC(2, R.string.list_sort_priority, R.string.sort_high_low, "priority_desc"),
    PRIORITY_ASC(3, R.string.list_sort_priority, R.string.sort_low_high, "priority_asc"),
    /**
     * MANUAL passes 0 as its label resource, so getLabelRes returns 0 here rather than a string
     * id.
     */
    MANUAL(4, R.string.list_sort_manual, 0, "manual"),
    ALPHABET_ASC(5, R.string.list_sort_order_alphabet, R.string.sort_alphabetical_asc, "alphabet_asc"),
    ALPHABET_DESC(6, R.string.list_sort_order_alphabet, R.string.sort_alphabetical_desc, "alphabet_desc"),
    DUE_DATE_ASC(7, R.string.generic_due_date, R.string.sort_old_new, "due_date_asc"),
    DUE_DATE_DESC(8, R.string.generic_due_date, R.string.sort_new_old, "due_date_desc"),
    ;

    private final int index;
    private final int titleRes;
    private final int labelRes;
    private final String key;

    ListSortOrder(int index, int titleRes, int labelRes, String key) {
        this.index = index;
        this.titleRes = titleRes;
        this.labelRes = labelRes;
        this.key = key;
    }

    public int getIndex() {
        return index;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public String getKey() {
        return key;
    }
}
