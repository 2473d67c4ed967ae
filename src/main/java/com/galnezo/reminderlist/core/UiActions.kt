package com.galnezo.reminderlist.core

/** Holder of the action type that screens dispatch to their view models. */
object UiActions {

    /** Anything a view dispatches to a view model's handleAction. */
    interface UiAction

    /** An action that asks for nothing, for mappers that must always return one. */
    object EmptyResult : UiAction
}
