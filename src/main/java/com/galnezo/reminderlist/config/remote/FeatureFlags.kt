package com.galnezo.reminderlist.config.remote

import com.galnezo.reminderlist.config.experiments.ExperimentFlag
import com.galnezo.reminderlist.data.flags.FeatureFlag
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Feature flags and experiment variants from Remote Config. Until a fetch succeeds they read the
 * in-app defaults (res/xml/remote_config_values), and 0 or false for a key with no default.
 */
class FeatureFlags private constructor(private val remoteConfig: FirebaseRemoteConfig) {

    fun isEnabled(key: String): Boolean = remoteConfig.getBoolean(key)

    fun getLongFlag(flag: FeatureFlag): Long = remoteConfig.getLong(flag.key)

    /** The variant this install is in; 0 when the experiment has no value. */
    fun variant(flag: ExperimentFlag): Long = remoteConfig.getLong(flag.key)

    companion object {
        private val shared by lazy { FeatureFlags(FirebaseRemoteConfig.getInstance()) }

        @JvmStatic
        fun getInstance(): FeatureFlags = shared
    }
}
