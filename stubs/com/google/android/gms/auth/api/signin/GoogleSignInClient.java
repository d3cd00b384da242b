/*
 * Stand-in for Google sign-in's client (Google sign-in is a sign-in service, not rebuilt here).
 * The sign-in screen's intent is a plain one; signing out forgets the signed-in account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        // Only the email flag travels in this intent, and no Google sign-in screen answers its
        // action.
        return new Intent(ACTION_SIGN_IN).putExtra("requestEmail", options.requestEmail);
    }

    public Task<Void> signOut() {
        // Only the in-process account is cleared, and the returned task is already complete.
        GoogleSignIn.signedInAccount = null;
        return Tasks.forResult(null);
    }
}
