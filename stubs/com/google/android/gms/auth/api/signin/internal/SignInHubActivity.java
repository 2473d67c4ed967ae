// Stand-in for Google Sign-In's sign-in activity (play-services-auth); see GoogleSignIn. It signs the one
// local account in and ends at once with RESULT_OK. The manifest declares it, as the library's own
// manifest would.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store that GoogleSignIn.getLastSignedInAccount reads.
        getSharedPreferences("google_sign_in", MODE_PRIVATE).edit().putString("email", "user@example.com").apply();
        setResult(RESULT_OK);
        finish();
    }
}
