/*
 * Lets every key and every position be selected, with no condition checked.
 */
package com.galnezo.reminderlist.widgets.selection

class AlwaysSelectablePredicate: ConditionalSelectionPredicate<String>() {
    override fun canSelectItem(key: String) = true
    override fun canSelectPosition(position: Int) = true
}
