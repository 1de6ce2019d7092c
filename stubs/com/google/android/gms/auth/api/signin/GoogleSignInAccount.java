// Stand-in for GoogleSignInAccount of Google Play services sign-in: a signed-in Google account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    /** The account's e-mail. */
    public String c2() {
        return email;
    }
}
