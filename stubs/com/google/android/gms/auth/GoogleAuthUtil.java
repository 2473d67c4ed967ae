// Stand-in for Google Sign-In's token source (play-services-auth-base), which the Drive client's
// credential (GoogleAccountCredential) asks for an access token: the account signed in by the sign-in
// stand-in (see api/signin/GoogleSignIn) gets a local token; the Drive stand-in (stubs/drive-server)
// does not check it. Only the members the Drive client calls are here, under the library's names.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || !account.getEmail().equals(accountName)) {
            throw new GoogleAuthException("Not signed in: " + accountName);
        }
        return "local-token-" + accountName;
    }

    public static void clearToken(Context context, String token) {
    }
}
