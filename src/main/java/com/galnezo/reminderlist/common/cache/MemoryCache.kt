package com.galnezo.reminderlist.common.cache

/**
 * Keeps one loaded value until [clear], with a [tag] the owner may use to remember what the value
 * was loaded for.
 */
class MemoryCache<T> {

    var value: T? = null

    var tag: Any? = null

    inline fun getOrLoad(loader: () -> T): T = value ?: loader().also { value = it }

    fun clear() {
        value = null
        tag = null
    }
}
