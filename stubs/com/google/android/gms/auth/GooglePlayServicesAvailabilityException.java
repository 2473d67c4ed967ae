// Stand-in for Google Sign-In's GooglePlayServicesAvailabilityException (play-services-auth-base), which
// the Drive client's credential catches; see GoogleAuthUtil. The local sign-in never throws it.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
