// Stand-in for Google Sign-In (play-services-auth), a sign-in service this build doesn't reach: it signs
// nobody in, so getLastSignedInAccount is always null and the backup screen shows its signed-out state.
// Only the members the app calls are here, under the library's names.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    /** The account that signed in last on this device: none. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }
}
