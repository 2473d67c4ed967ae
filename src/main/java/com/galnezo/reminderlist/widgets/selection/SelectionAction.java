/*
 * Lists the actions offered for a multi-item selection, each with a string resource for its title
 * and a drawable resource for its icon.
 */
package com.galnezo.reminderlist.widgets.selection;

import com.galnezo.reminderlist.R;

public enum SelectionAction {
    /**
     * Declaration order sets ordinal() and the order of values(), so moving a constant changes
     * both.
     */
    CHANGE_DATE(R.string.cta_reschedule, R.drawable.ic_calendar_tomorrow_theme_24dp),
    MOVE_BOARD(R.string.move_to_board_cta, R.drawable.ic_arrow_right_thin_circle_outline_theme_24dp),
    DELETE(R.string.cta_delete, R.drawable.ic_delete_outline_black_24dp),
    CHANGE_PRIORITY(R.string.draft_priority_cta, R.drawable.ic_menu_priority_theme_24dp),
    MARK_AS_DONE(R.string.note_mark_as_done_cta, R.drawable.ic_check_bold_black_24dp),
    CHANGE_TO_TASK(R.string.convert_to_task_cta, R.drawable.ic_calendar_check_black_24dp),
    CHANGE_TO_NOTE(R.string.convert_to_note_cta, R.drawable.ic_note_outline_black_24dp);

    /**
     * Both are Android resource ids taken from the constant's declaration and never changed.
     */
    private final int titleRes;
    private final int iconRes;

    SelectionAction(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public final int getTitleRes() {
        return this.titleRes;
    }

    public final int getIconRes() {
        return this.iconRes;
    }
}
