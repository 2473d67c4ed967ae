// Stand-in for Google Sign-In's UserRecoverableAuthException (play-services-auth-base), which the Drive
// client's credential catches; see GoogleAuthUtil. The local sign-in never throws it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
