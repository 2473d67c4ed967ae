// Stand-in for Google Sign-In (play-services-auth), a sign-in service this build doesn't reach: it signs in
// one local account on this device (SignInHubActivity), kept in the stand-in's own preferences until signed
// out, so that the Drive backup runs. Only the members the app calls are here, under the library's names.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    /** The account that signed in last on this device, or null when none is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = store(context).getString("email", null);
        return email == null ? null : new GoogleSignInAccount(new Account(email, "com.google"), email);
    }
}
