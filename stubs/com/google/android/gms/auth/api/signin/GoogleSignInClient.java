// Stand-in for Google Sign-In's client (play-services-auth); see GoogleSignIn. Its sign-in intent opens
// SignInHubActivity, which signs the local account in; signOut forgets it.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class);
    }

    public void signOut() {
        GoogleSignIn.store(context).edit().remove("email").apply();
    }
}
