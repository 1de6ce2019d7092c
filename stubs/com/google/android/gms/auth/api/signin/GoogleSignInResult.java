// Stand-in for GoogleSignInResult of Google Play services sign-in: the outcome of the sign-in screen.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    /** Whether sign-in succeeded. */
    public boolean o() {
        return account != null;
    }

    /** The signed-in account, or null. */
    public GoogleSignInAccount m() {
        return account;
    }
}
