/*
 * Maps a RepeatingTask2 to the RTaskListItem the list shows: the repeat metadata becomes display
 * text for its repeat mode, the board id is looked up in boardMap, and the reminder is reduced to
 * a yes/no flag.
 */
package com.galnezo.reminderlist.features.task.repeating.list

import android.content.Context
import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.reminders.getDisplayText
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2

fun RepeatingTask2.toListItem(context: Context, boardMap: Map<String, BoardListName>): RTaskListItem {
    return RTaskListItem(
        id = this.taskId,
        title = this.title,
        repetition = this.metadata.getDisplayText(
            context,
            this.repeatMode
        ),
        time = this.secondsOfDay,
        priority = this.priority,
        boardList = this.boardList?.let { boardMap[it] },
        checklist = this.checklist,
        hasReminder = this.reminder != null,
        tags = this.tags,
        endTimestamp = this.endTimestamp
    )
}
