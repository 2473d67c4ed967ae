package com.galnezo.reminderlist.core.model

/** The action type of [com.galnezo.reminderlist.core.UiActions], as the board's deferred actions name it. */
typealias UiAction = com.galnezo.reminderlist.core.UiActions.UiAction
