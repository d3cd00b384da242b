/*
 * Wraps one GoogleSignInClient per activity that also requests the user's email. signIn opens the
 * sign-in screen for a result, and the activity routes the result task back here. The task is
 * turned into a message to Unity's NativeReceiver object, carrying either the account fields or
 * the failure status code.
 */
package com.renvovia.hooked.chat.books.samsara;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

/**
 * Google sign-in for the activity. The sign-in screen's result comes back to the activity as
 * request 300 and from there to handleSignInResult.
 */
class GoogleSignInHelper
{
    /**
     * The activity must compare incoming request codes with this value to route the sign-in result
     * to handleSignInResult.
     */
    static final int RC_SIGN_IN = 300;

    final Activity activity;
    final GoogleSignInClient client;

    GoogleSignInHelper(Activity activity)
    {
        this.activity = activity;
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        client = GoogleSignIn.getClient(activity, options);
    }

    void signIn()
    {
        activity.startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
    }

    /** Unity hears "<id>_###_<email>_###_<display name>", or the status code of a failed sign-in. */
    void handleSignInResult(Task<GoogleSignInAccount> task)
    {
        try
        {
            // getResult throws ApiException for a failed or cancelled sign-in, and the catch then
            // sends the numeric status instead.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // Fields are joined with _###_. A null email or display name appears as the text null
            // through string concatenation.
            String result = account.getId() + "_###_" + account.getEmail() + "_###_" + account.getDisplayName();
            Log.d("Samsara", "谷歌登陆成功=" + result);
            UnityPlayer.UnitySendMessage("NativeReceiver", "GoogleLoginResult", result);
        }
        catch (ApiException e)
        {
            Log.d("Samsara", "谷歌登陆失败=" + e.getStatusCode());
            UnityPlayer.UnitySendMessage("NativeReceiver", "GoogleLoginFailed", "" + e.getStatusCode());
        }
    }

    void signOut()
    {
        client.signOut();
    }
}
