/*
 * No-op router callback, passed as onMovedTo in BaseActivity.
 */
package com.galnezo.reminderlist.core

import app.router.Controller
import app.router.Screen

object IgnoreScreenChange : (Screen<out Controller>) -> Unit {
    override fun invoke(p1: Screen<out Controller>) {}
}
