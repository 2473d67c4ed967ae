package com.galnezo.reminderlist.features.board;

/**
 * Actions on a board note, each with its string value.
 */
public enum BoardItemAction {
    /**
     * Each value is the lowercase constant name; for example, MOVE_LIST gives "move_list".
     */
    MOVE_LIST("move_list"),
    PRIORITY("priority"),
    MARK_AS_DONE("mark_as_done"),
    RESCHEDULE("reschedule"),
    ;

    private final String value;

    BoardItemAction(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
