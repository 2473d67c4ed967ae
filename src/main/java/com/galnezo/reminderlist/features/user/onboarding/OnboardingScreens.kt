package com.galnezo.reminderlist.features.user.onboarding

import com.galnezo.reminderlist.core.BaseActivity
import com.galnezo.reminderlist.core.BaseFragment

/**
 * The key of the bottom-bar root the user is on ("timeline", "board", ...), or null outside the
 * main screens.
 */
fun BaseFragment.currentScreen(): String? = (activity as? BaseActivity)?.router?.getCurrentRoot()

/**
 * True while this fragment is alive, shown and resumed, so a sheet opened from it is seen.
 */
fun BaseFragment.isTaskScreenVisible(): Boolean = isAlive() && isResumed && isVisible
