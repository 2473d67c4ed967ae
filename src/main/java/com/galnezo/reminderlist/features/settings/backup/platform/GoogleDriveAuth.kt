/*
 * Builds Google sign-in and Drive clients limited to the Drive app-data scope. Each sign-in
 * operation rebuilds its client from the application context. startSignIn launches the sign-in
 * screen through a fragment, and getSignedInAccount returns the cached account. getDriveService
 * turns that account into an OAuth2 credential for a Drive client, so a signed-in account must
 * exist before a Drive service can be built.
 */
package com.galnezo.reminderlist.features.settings.backup.platform

import android.content.Context
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.galnezo.reminderlist.R

internal class GoogleDriveAuth(context: Context) {

    /**
     * Only the application context is kept, so an activity or service passed in is not held by
     * this object.
     */
    private val appContext = context.applicationContext

    /**
     * Default sign-in plus the Drive app-data scope and email; no client is cached, so every call
     * creates a fresh one.
     */
    private fun buildSignInClient(): GoogleSignInClient =
        GoogleSignIn.getClient(appContext, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(Scope(DriveScopes.DRIVE_APPDATA))
            .requestEmail()
            .build())

    fun getDriveService(account: GoogleSignInAccount): Drive {
        val credential = GoogleAccountCredential.usingOAuth2(
            appContext, listOf(DriveScopes.DRIVE_APPDATA)
        )
        credential.selectedAccount = account.account
        return Drive.Builder(
            AndroidHttp.newCompatibleTransport(),
            GsonFactory.getDefaultInstance(),
            credential
        )
            // Drive's address is a setting ("server" preferences, "drive_root_url"), Drive's own by default.
            .setRootUrl(appContext.getSharedPreferences("server", Context.MODE_PRIVATE)
                .getString("drive_root_url", Drive.DEFAULT_ROOT_URL))
            .setApplicationName(appContext.getString(R.string.gdrive_app_name))
            .build()
    }

    /**
     * Returns null when nobody has signed in on this device.
     */
    fun getSignedInAccount(): GoogleSignInAccount? =
        GoogleSignIn.getLastSignedInAccount(appContext)

    // 124 is the request code the sign-in result comes back with
    fun startSignIn(fragment: Fragment) =
        fragment.startActivityForResult(buildSignInClient().signInIntent, 124)

    /**
     * The sign-out task is not observed, so this returns before sign-out has finished.
     */
    fun signOut() {
        buildSignInClient().signOut()
    }
}
