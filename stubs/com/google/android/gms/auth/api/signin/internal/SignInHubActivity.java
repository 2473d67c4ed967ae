// Stand-in for Google Sign-In's sign-in activity (play-services-auth); see GoogleSignIn. It signs nobody
// in: it ends at once with RESULT_CANCELED. The manifest declares it, as the library's own manifest would.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
