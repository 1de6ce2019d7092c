// Stand-in for Auth of Google Play services sign-in: the entry to the sign-in API.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class Auth {
    /** The Google sign-in API. */
    public static final GoogleSignInApi f = new GoogleSignInApi();
}
