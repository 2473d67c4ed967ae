package com.galnezo.reminderlist.common.cache

/** Keeps one loaded value until [clear]; [load] runs its loader only while nothing is kept. */
class Cache<T> {

    @PublishedApi
    internal var value: T? = null

    inline fun load(loader: () -> T): T = value ?: loader().also { value = it }

    fun clear() {
        value = null
    }
}
