/*
 * Shortcut that returns this add-on dialog's purchase screen from PurchaseScreenFactory.
 */
package com.galnezo.reminderlist.features.purchases

import app.router.Screen

fun AddOnDialog.purchasePath(): Screen<*> {
    return PurchaseScreenFactory.createAddOnScreen(this)
}
