// Stand-in for the Google Sign-In client: silent sign-in, the sign-in screen's Intent, sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    /** The sign-in screen; see GoogleSignInApi for its answer. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    /** Succeeds only for the last signed-in account. */
    public Task<GoogleSignInAccount> silentSignIn() {
        return new Task<>(GoogleSignIn.signedIn != null, GoogleSignIn.signedIn);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedIn = null;
        return new Task<>(true, null);
    }
}
