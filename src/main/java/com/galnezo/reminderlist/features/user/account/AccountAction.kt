package com.galnezo.reminderlist.features.user.account

/**
 * An account action that needs the user's identity checked (by PIN or password) first. [code] is
 * how it is parcelled; [tag] names it in the /pin/generate and /pin/verify paths.
 */
enum class AccountAction(val code: Int, private val tag: String) {
    UNKNOWN(0, "unknown"),
    CHANGE_PASSWORD(1, "change_password");

    fun tag(): String = tag
}

/** The action parcelled as [code]; unknown codes give [AccountAction.UNKNOWN]. */
fun fromCode(code: Int): AccountAction = AccountAction.values().firstOrNull { it.code == code } ?: AccountAction.UNKNOWN
