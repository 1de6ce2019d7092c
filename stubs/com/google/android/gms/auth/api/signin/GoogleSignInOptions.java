// Stand-in for GoogleSignInOptions of Google Play services sign-in. The stand-in client signs in
// the same way whatever is asked, so the options hold nothing.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /** The default options for Play Games sign-in. */
    public static final GoogleSignInOptions r = new GoogleSignInOptions();

    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        /** Asks for a server auth code for this client id. */
        public Builder e(String serverClientId) {
            return this;
        }

        /** Build. */
        public GoogleSignInOptions a() {
            return new GoogleSignInOptions();
        }
    }
}
