// Stand-in for Google Sign-In's options (play-services-auth); see GoogleSignIn. It keeps what was asked
// for (scopes, e-mail) and nothing else.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(Collections.<Scope>emptyList(), false);

    private final List<Scope> scopes;
    private final boolean email;

    GoogleSignInOptions(List<Scope> scopes, boolean email) {
        this.scopes = scopes;
        this.email = email;
    }

    public static final class Builder {
        private final List<Scope> scopes;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            scopes = new ArrayList<>(options.scopes);
            email = options.email;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            Collections.addAll(scopes, more);
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, email);
        }
    }
}
