package com.galnezo.reminderlist.config.experiments

/** Remote Config experiments, by their Remote Config key; the value is the variant number. */
enum class ExperimentFlag(val key: String) {
    IN_APP_REVIEW_FLOW("in_app_review_flow")
}
