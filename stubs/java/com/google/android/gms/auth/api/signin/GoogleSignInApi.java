// Stand-in for Google Sign-In's result reader. The sign-in screen is answered with an Intent whose
// AccountManager.KEY_ACCOUNT_NAME extra names the chosen account; that account is then signed in.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /** No account named (a cancel, or no answer at all) is a failure with no status message. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            return new GoogleSignInResult(null, new Status(null));
        }
        GoogleSignIn.signedIn = new GoogleSignInAccount(name);
        return new GoogleSignInResult(GoogleSignIn.signedIn, new Status(null));
    }
}
