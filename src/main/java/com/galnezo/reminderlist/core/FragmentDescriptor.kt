package com.galnezo.reminderlist.core

/**
 * The router's screen base under the name some screens extend; it is [app.router.Screen].
 */
typealias FragmentDescriptor<T> = app.router.Screen<T>
