package com.galnezo.reminderlist.core.store

/** The action type of [com.galnezo.reminderlist.core.UiActions], as the board's list controller names it. */
typealias UiAction = com.galnezo.reminderlist.core.UiActions.UiAction
