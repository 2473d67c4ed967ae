/*
 * Two purchase flows: an upgrade or a free trial.
 */
package com.galnezo.reminderlist.features.purchases;

public enum PurchaseMode {
    UPGRADE,
    FREE_TRIAL
}
