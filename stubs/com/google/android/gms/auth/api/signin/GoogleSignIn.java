/*
 * Stand-in for Google sign-in's entry point (Google sign-in is a sign-in service, not rebuilt here).
 * The sign-in screen puts the account into its result intent as the extras "id", "email" and
 * "displayName"; a result without them is a cancelled sign-in. Tasks are the real ones.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** Google sign-in's status code for a sign-in the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Kept only in a static field for this process, unlike Google sign-in, which remembers the
     * last account across app restarts.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Any intent without an "id" extra fails with the cancelled status, whatever else it
        // carries.
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        signedInAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("displayName"));
        return Tasks.forResult(signedInAccount);
    }
}
