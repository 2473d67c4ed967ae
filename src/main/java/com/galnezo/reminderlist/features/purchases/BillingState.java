/*
 * Billing setup states: preparing, ready, or failed with an error.
 */
package com.galnezo.reminderlist.features.purchases;

public enum BillingState {
    PREPARING,
    READY,
    ERROR
}
