/*
 * No-op router callback, passed as onRemoved in BaseActivity.
 */
package com.galnezo.reminderlist.core

import app.router.Controller
import app.router.Screen

object IgnoreScreenPop : (Screen<out Controller>) -> Unit {
    override fun invoke(p1: Screen<out Controller>) {}
}
