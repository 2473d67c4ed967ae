package com.galnezo.reminderlist.core

/** Holder of the one-shot event type that view models send to their views. */
object TransientEvents {

    /** A one-shot message from a view model (a snackbar, a navigation, a dialog), not state. */
    interface TransientEvent
}
