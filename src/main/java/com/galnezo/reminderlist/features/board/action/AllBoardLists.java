/*
 * Immutable value holding one flag for whether all board lists are selected; equality, hash and
 * text form all depend on that flag alone.
 */
package com.galnezo.reminderlist.features.board.action;

public final class AllBoardLists {
    private final boolean selected;

    public AllBoardLists(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AllBoardLists)) {
            return false;
        }
        AllBoardLists other = (AllBoardLists) o;
        return selected == other.selected;
    }

    @Override
    public int hashCode() {
        // Maps true to 1 and false to 0, so equal objects, which must share the flag, always hash
        // alike.
        return selected ? 1 : 0;
    }

    @Override
    public String toString() {
        return "AllBoardLists(selected=" + selected + ")";
    }
}
