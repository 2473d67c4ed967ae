/*
 * Two product kinds: one-off in-app items and subscriptions.
 */
package com.galnezo.reminderlist.features.purchases;

public enum ProductType {
    INAPP,
    SUBS
}
