// Stand-in for GoogleSignInClient of Google Play services sign-in. Its intent asks for the sign-in
// screen (read back by GoogleSignInApi); signing out forgets the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** The sign-in intent. */
    public Intent z() {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Sign out. */
    public Task<Void> B() {
        GoogleSignIn.account = null;
        return new Task<Void>(null);
    }
}
