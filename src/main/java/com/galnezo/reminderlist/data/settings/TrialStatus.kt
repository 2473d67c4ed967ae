package com.galnezo.reminderlist.data.settings

/** The state of the app's one free trial of the add-ons. */
interface TrialStatus {

    /** A trial was started and its days have not run out. */
    fun isTrialActive(): Boolean

    /** No trial has been started yet, so one can be. */
    fun isTrialAvailable(): Boolean

    /** A trial was started and has ended. */
    fun hasFreeTrialUsed(): Boolean
}
