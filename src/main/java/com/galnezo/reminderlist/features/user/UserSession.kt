/*
 * Contract for saving the user's id and email, reading and writing keyed strings and ints, and
 * reporting sign-in state.
 */
package com.galnezo.reminderlist.features.user

interface UserSession {
    data class User(
        private val id: String,
        val email: String
    )

    fun saveUser(id: String, email: String)
    fun getUserId(): String?
    fun getString(key: String): String?
    fun putString(key: String, value: String)
    fun putEncrypted(key: String, value: String)
    fun putInt(key: String, value: Int)
    val isSignedIn: Boolean
}
