// Stand-in for GoogleSignInApi of Google Play services sign-in. The result of the sign-in screen
// names the chosen account by its e-mail in the extra AccountManager.KEY_ACCOUNT_NAME; a result
// without one is a failed sign-in. A successful one becomes the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null)
            return new GoogleSignInResult(null);
        GoogleSignIn.account = new GoogleSignInAccount(email);
        return new GoogleSignInResult(GoogleSignIn.account);
    }
}
