package com.galnezo.reminderlist.data.flags

/** Remote Config flags that hold a number, by their Remote Config key. */
enum class FeatureFlag(val key: String) {
    SHOWCASE_FOR_SINGLE_ADDON("showcase_for_single_addon")
}
