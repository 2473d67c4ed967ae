// Stand-in for Google Sign-In's signed-in account (play-services-auth); see GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final Account account;
    private final String email;

    GoogleSignInAccount(Account account, String email) {
        this.account = account;
        this.email = email;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Unlike the library, not tied to requestEmail.
     */
    public String getEmail() {
        return email;
    }
}
