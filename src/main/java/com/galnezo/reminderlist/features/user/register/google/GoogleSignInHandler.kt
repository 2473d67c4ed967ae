package com.galnezo.reminderlist.features.user.register.google

import android.app.AlertDialog
import android.content.Intent
import android.util.Patterns
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.galnezo.reminderlist.R

/**
 * Google sign-in for the register and login screens. This is a plain stand-in for Google's
 * account picker, which is not available here: the button (id google_sign_in) asks for the
 * account's e-mail, and the e-mail is sent as the account's ID token. The chosen account goes to
 * [eventPublisher] as a [GoogleLogin].
 */
class GoogleSignInHandler(
    private val fragment: Fragment,
    private val isRegistration: Boolean,
    private val eventPublisher: (GoogleLogin) -> Unit
) {

    private var account: String? = null

    init {
        current = this
        fragment.view?.findViewById<android.view.View>(R.id.google_sign_in)?.setOnClickListener { signIn() }
    }

    private fun signIn() {
        val context = fragment.requireContext()
        val input = EditText(context).apply { setText(account.orEmpty()) }
        AlertDialog.Builder(context)
            .setTitle(R.string.user_register_google_account)
            .setView(input)
            .setPositiveButton(R.string.generic_okay) { _, _ ->
                val email = input.text.trim().toString()
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    account = email
                    eventPublisher(GoogleLogin(GoogleLoginData(email, email, fromLogin = !isRegistration)))
                } else {
                    onLoginFailed()
                }
            }
            .setNegativeButton(R.string.generic_cancel, null)
            .show()
    }

    /** No activity is started for a result here, so none is claimed. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    fun onLoginFailed() {
        account = null
        fragment.context?.let { Toast.makeText(it, R.string.user_register_google_failed, Toast.LENGTH_SHORT).show() }
    }

    /** Forgets the chosen account (on logout). */
    fun reset() {
        account = null
    }

    companion object {
        private var current: GoogleSignInHandler? = null

        /** The handler of the screen shown last; on logout there may be none. */
        fun getInstance(): Companion = this

        fun onLoginFailed() {
            current?.onLoginFailed()
        }

        fun reset() {
            current?.reset()
            current = null
        }
    }
}
