/*
 * Extension functions that write a ListProgress into a progress bar and its count labels, hiding
 * each count that is zero, and that reset a bar to empty without animating.
 */
package com.galnezo.reminderlist.features.board.widget

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.widget.TextView
import app.theme.show
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.galnezo.reminderlist.features.board.ListProgress
import com.galnezo.reminderlist.widgets.WarnStateTextView

fun ListProgress.renderProgress(
    bar: RoundCornerProgressBar,
    drafts: TextView,
    rtask: TextView,
    notes: TextView,
    overdue: WarnStateTextView,
    percent: TextView,
) {
    bar.setProgress(progress)
    bar.show(total > 0)
    renderProgressTexts(drafts, rtask, notes, overdue, percent)
}

fun ListProgress.renderProgressTexts(
    drafts: TextView,
    rtask: TextView,
    notes: TextView,
    overdue: WarnStateTextView,
    percent: TextView,
) {
    percent.show(total > 0)
    // Shows completed over total, for example 3/8; this label and the percent label are hidden
    // when total is 0.
    drafts.text = String.format("%d/%d", completed, total)
    drafts.show(total > 0)
    rtask.text = rtasks.toString()
    rtask.show(rtasks > 0)
    notes.text = this.notes.toString()
    notes.show(this.notes > 0)
    overdue.text = this.overdue.toString()
    overdue.show(this.overdue > 0)
    overdue.setWarn(this.overdue > 0)
    val string = SpannableString(progress.toString() + "%")
    // Only the trailing % sign is shrunk to 0.64 of the text size, so in 75% the number stays full
    // size.
    string.setSpan(RelativeSizeSpan(0.64f), string.length - 1, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    percent.text = string
}

fun RoundCornerProgressBar.resetProgressBar() {
    // Animation is off only for the jump to 0 and is turned back on for later updates.
    disableAnimation()
    setProgress(0)
    enableAnimation()
}
